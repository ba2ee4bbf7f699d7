// Stand-in: the support library's FragmentManager under its short name.
package android.support.v4.app;

public class m extends FragmentManager {
    m(android.app.FragmentManager manager) { super(manager); }
}
