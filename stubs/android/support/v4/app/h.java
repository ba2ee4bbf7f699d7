// Stand-in: the support library's Fragment under its short name.
package android.support.v4.app;

public class h extends Fragment {
}
