// Stand-in for the support library's ActionBar: wraps the framework's.
package android.support.v7.app;

import android.content.Context;

public class ActionBar {
    final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) { this.bar = bar; }

    public void a(boolean showHomeAsUp) { bar.setDisplayHomeAsUpEnabled(showHomeAsUp); }

    public void a(CharSequence title) { bar.setTitle(title); }

    public void a(int titleId) { bar.setTitle(titleId); }

    public Context b() { return bar.getThemedContext(); }
}
