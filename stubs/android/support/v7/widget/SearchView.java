// Stand-in for the support library's SearchView: the framework's.
package android.support.v7.widget;

import android.content.Context;

public class SearchView extends android.widget.SearchView {
    public SearchView(Context context) { super(context); }
}
