package com.garvinex.application;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;

/**
 * Asks for a new name for the file at "selFile", renames it in its folder and reports the result
 * to the listener.
 */
public class RenameDialog extends android.support.v4.app.DialogFragment {
    /**
     * The caller, read back from the target fragment when the view is made, so a dialog recreated
     * with its screen reports to the recreated caller.
     */
    RenameListener listener;
    int dialogWidth;

    public interface RenameListener {
        /**
         * True when the file was renamed, false when the user cancelled.
         */
        void onRenamed(boolean isConfirmed);
    }

    public static RenameDialog newInstance(RenameListener renameListener) {
        RenameDialog fragment = new RenameDialog();
        fragment.setTargetFragment((android.app.Fragment) renameListener, 0);
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_rename, container, false);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        dialogWidth = metrics.widthPixels - 50;

        listener = (RenameListener) getTargetFragment();
        final File file = new File(getArguments().getString("selFile"));
        final EditText nameInput = view.findViewById(R.id.folderOrFileName);
        nameInput.setText(file.getName());
        Button ok = view.findViewById(R.id.ok);
        Button cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                if (listener != null) listener.onRenamed(false);
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString().trim();
                File target = new File(file.getParentFile(), name);
                // The dialog stays open until a free, non-empty name is entered.
                if (name.isEmpty()) {
                    nameInput.setError(getString(R.string.rename_empty_msg));
                } else if (target.exists()) {
                    nameInput.setError(getString(R.string.rename_exists_msg));
                } else {
                    getDialog().dismiss();
                    if (listener != null) listener.onRenamed(file.renameTo(target));
                }
            }
        });
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }
}
