// Stand-in for the support library's SearchView: the framework's, with the listener under its
// short names (a_ submit, b text changed).
package android.support.v7.widget;

import android.content.Context;

public class SearchView extends android.widget.SearchView {
    public SearchView(Context context) { super(context); }

    public void setOnQueryTextListener(final c listener) {
        super.setOnQueryTextListener(new OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) { return listener.a_(query); }

            @Override
            public boolean onQueryTextChange(String newText) { return listener.b(newText); }
        });
    }

    public interface c {
        boolean a_(String query);

        boolean b(String newText);
    }
}
