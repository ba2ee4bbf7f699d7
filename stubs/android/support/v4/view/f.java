// Stand-in for the support library's MenuItemCompat under its short name: the framework's
// MenuItem does the work.
package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

public class f {
    public static void a(MenuItem item, int showAsAction) { item.setShowAsAction(showAsAction); }

    public static void a(MenuItem item, View view) { item.setActionView(view); }

    public static View a(MenuItem item) { return item.getActionView(); }
}
