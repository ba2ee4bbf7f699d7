// Stand-in for the support library's AppCompatActivity: the toolbar becomes the framework's
// action bar, with the theme's up arrow as its home-as-up indicator.
package android.support.v7.app;

import android.content.res.TypedArray;
import android.support.v4.app.FragmentActivity;
import android.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
        TypedArray theme = obtainStyledAttributes(new int[]{android.R.attr.homeAsUpIndicator});
        getActionBar().setHomeAsUpIndicator(theme.getDrawable(0));
        theme.recycle();
    }

    public ActionBar getSupportActionBar() { return new ActionBar(getActionBar()); }
}
