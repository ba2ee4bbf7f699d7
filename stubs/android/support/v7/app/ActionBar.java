// Stand-in for the support library's ActionBar: wraps the framework's.
package android.support.v7.app;

import android.content.Context;

public class ActionBar {
    private final android.app.ActionBar bar;

    /**
     * Even a null bar is wrapped, so its calls throw, while the support library gives no
     * ActionBar.
     */
    ActionBar(android.app.ActionBar bar) { this.bar = bar; }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) { bar.setDisplayHomeAsUpEnabled(showHomeAsUp); }

    public void setTitle(CharSequence title) { bar.setTitle(title); }

    public void setTitle(int resId) { bar.setTitle(resId); }

    public Context getThemedContext() { return bar.getThemedContext(); }
}
