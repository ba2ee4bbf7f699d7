// Stand-in for the support library's AppCompatActivity: the toolbar becomes the framework's
// action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {
    public void setSupportActionBar(Toolbar toolbar) { setActionBar(toolbar); }

    public a f() { return new a(getActionBar()); }
}
