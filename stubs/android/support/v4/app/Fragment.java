// Stand-in for the support library's Fragment: the framework's android.app.Fragment, through its
// DialogFragment, which acts as a plain fragment when it is added to a container.
package android.support.v4.app;

public class Fragment extends android.app.DialogFragment {
}
