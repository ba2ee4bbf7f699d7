// Stand-in: the support library's ActionBar under its short name.
package android.support.v7.app;

public class a extends ActionBar {
    a(android.app.ActionBar bar) { super(bar); }
}
