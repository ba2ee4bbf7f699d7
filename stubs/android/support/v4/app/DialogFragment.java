// Stand-in for the support library's DialogFragment: short names hand on to the framework's
// android.app.DialogFragment, and its callbacks call the short names.
package android.support.v4.app;

import android.app.Dialog;
import android.os.Bundle;

public class DialogFragment extends Fragment {

    public Dialog a() { return getDialog(); }

    public void a(m manager, String tag) { show(manager.manager, tag); }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) { return c(savedInstanceState); }

    public Dialog c(Bundle savedInstanceState) { return super.onCreateDialog(savedInstanceState); }

    @Override
    public void onStart() { d(); }

    public void d() { super.onStart(); }
}
