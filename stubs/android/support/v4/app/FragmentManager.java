// Stand-in for the support library's FragmentManager: wraps the framework's.
package android.support.v4.app;

/**
 * Every call is passed on to the wrapped framework fragment manager.
 */
public class FragmentManager {
    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) { this.manager = manager; }

    public FragmentTransaction beginTransaction() { return new FragmentTransaction(manager.beginTransaction()); }

    public void popBackStack() { manager.popBackStack(); }

    public int getBackStackEntryCount() { return manager.getBackStackEntryCount(); }

    /**
     * Unlike the support library, a tagged framework fragment that does not extend this stub's
     * Fragment throws ClassCastException here.
     */
    public Fragment findFragmentByTag(String tag) { return (Fragment) manager.findFragmentByTag(tag); }
}
