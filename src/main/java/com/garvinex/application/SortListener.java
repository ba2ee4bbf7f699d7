package com.garvinex.application;

/**
 * MediaFolderFragment implements this; the sort dialog reports to it as its target fragment.
 */
public interface SortListener
{
    // Called with the chosen sort type and order
    void onSortChanged(String sortType, String order);
}
