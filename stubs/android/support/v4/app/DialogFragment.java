// Stand-in for the support library's DialogFragment: the framework's android.app.DialogFragment.
package android.support.v4.app;

public class DialogFragment extends Fragment {
}
