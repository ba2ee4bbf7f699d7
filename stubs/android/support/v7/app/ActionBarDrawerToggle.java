// Stand-in for the support library's ActionBarDrawerToggle: while the drawer indicator is on, the
// toolbar's navigation icon opens the drawer; while it is off, it calls the listener set with
// setToolbarNavigationClickListener (the action bar then shows its up arrow).
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.Toolbar;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final DrawerLayout drawer;
    private final Toolbar toolbar;
    private final int openDescription;
    private boolean indicatorEnabled = true;
    private View.OnClickListener navigationListener;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawer, Toolbar toolbar, int openRes, int closeRes) {
        this.drawer = drawer;
        this.toolbar = toolbar;
        this.openDescription = openRes;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (indicatorEnabled) {
                    ActionBarDrawerToggle.this.drawer.openDrawer(Gravity.START);
                } else if (navigationListener != null) {
                    navigationListener.onClick(v);
                }
            }
        });
    }

    /** Shows the drawer icon while the indicator is on. */
    public void syncState() {
        if (indicatorEnabled) {
            toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
            toolbar.setNavigationContentDescription(openDescription);
        }
    }

    public void setDrawerIndicatorEnabled(boolean enabled) {
        indicatorEnabled = enabled;
        syncState();
    }

    public void setToolbarNavigationClickListener(View.OnClickListener listener) {
        navigationListener = listener;
    }
}
