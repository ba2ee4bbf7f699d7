package com.garvinex.application;

/**
 * MediaFolderFragment implements this; the sort dialog keeps one static listener.
 */
public interface SortListener
{
    // Called with the chosen sort type and order
    void onSortChanged(String sortType, String order);
}
