// Stand-in for the support library's MenuItemCompat: the framework's MenuItem does the work.
package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

public class MenuItemCompat {
    public static void setShowAsAction(MenuItem item, int actionEnum) { item.setShowAsAction(actionEnum); }

    public static void setActionView(MenuItem item, View view) { item.setActionView(view); }

    public static View getActionView(MenuItem item) { return item.getActionView(); }
}
