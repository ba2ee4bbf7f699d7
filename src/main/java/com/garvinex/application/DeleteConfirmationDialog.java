/*
 * Shows a confirmation dialog with no title bar for deleting a set of paths, and hands the user's
 * choice back to the fragment that opened it. newInstance records the caller as the target
 * fragment. onCreateView then sizes the dialog, reads the paths from the "selFilePath" argument,
 * fetches the listener from the target and wires the buttons. onStart applies the computed width
 * and a white background to the window. Paths reach the dialog only through that argument, so the
 * caller sets it before show.
 */
package com.garvinex.application;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

/**
 * Asks the user to confirm deleting a list of paths. Either button reports that list to the
 * listener and then dismisses.
 */
public class DeleteConfirmationDialog extends android.support.v4.app.DialogFragment {
    /**
     * The caller, read back from the target fragment when the view is made, so a dialog recreated
     * with its screen reports to the recreated caller.
     */
    DeleteConfirmListener listener = null;
    /**
     * Pixel width computed in onCreateView and applied to the dialog window in onStart, which runs
     * after it.
     */
    int dialogWidth;
    /**
     * Empty until onCreateView replaces it with the "selFilePath" argument list; both buttons pass
     * this same list object to the listener.
     */
    private java.util.List<String> selectedPaths = new java.util.ArrayList();

    public DeleteConfirmationDialog(){
        super();
    }

    /**
     * The listener must be a fragment, because it is cast and stored as the target; the argument
     * bundle starts empty and request code 0 is not read in this class.
     */
    public static DeleteConfirmationDialog newInstance(DeleteConfirmListener listener) {
        Bundle bundle = new Bundle();
        DeleteConfirmationDialog fragment = new DeleteConfirmationDialog();
        fragment.setTargetFragment((android.app.Fragment) listener, 0);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Cancel reports false and OK reports true. Each click dismisses the dialog afterwards,
     * whether or not a listener was found.
     */
    private void bindButtons(View view) {
        Button btnOk = view.findViewById(R.id.ok);
        Button cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clicked) {
                if (listener != null) {
                    listener.onConfirm(false, selectedPaths);
                }
                DeleteConfirmationDialog.this.getDialog().dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(true, selectedPaths);
                }
                DeleteConfirmationDialog.this.getDialog().dismiss();
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View dialogView = inflater.inflate(R.layout.dialog_delete_confirmation, container, false);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Worked example for a display 1200 pixels wide: landscape gives 1200 - 400 = 800 pixels,
        // and portrait gives 1200 - 50 = 1150.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialogWidth = metrics.widthPixels - metrics.widthPixels / 3;
        } else {
            dialogWidth = metrics.widthPixels - 50;
        }

        if (getArguments() != null) {
            selectedPaths = getArguments().getStringArrayList("selFilePath");
        }
        // A missing target leaves listener null, and then the buttons only dismiss.
        listener = (DeleteConfirmListener) getTargetFragment();
        bindButtons(dialogView);

        return dialogView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A feature such as dropping the title bar must be requested before the window gets its
        // content, which is why it is done here on the new dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog can be null, for example when the fragment is not shown as a dialog, and then
        // the window is left untouched.
        if (dialog != null) {
            dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    /**
     * Implemented by the fragment passed to newInstance.
     */
    public interface DeleteConfirmListener {
        /**
         * isOk is true for OK and false for Cancel; paths holds the paths read from "selFilePath".
         */
        void onConfirm(boolean isOk, java.util.List<String> paths);
    }
}
