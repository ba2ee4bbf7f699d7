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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Class creates new folder or new file
 */
public class CreateFileFolderDialog extends android.support.v4.app.DialogFragment {

    int dialogWidth;
    EditText nameInput;
    /**
     * The caller, read back from the target fragment when the view is made, so a dialog recreated
     * with its screen reports to the recreated caller.
     */
    NameInputListener listener;
    private boolean isFolder = false;

    public interface NameInputListener {
        //isOkPressed-Indicates whether the user pressed Ok or cancel
        //isFolder-Indicates whether folder name is entered or file name is entered
        //Name-The folder or file name entered by the user.
        void onNameEntered(boolean isOkPressed, boolean isFolder, String name);

    }

    /**
     * @param listener The instance of the caller. It is used for the callback
     */
    public static CreateFileFolderDialog newInstance(NameInputListener listener) {
        Bundle args = new Bundle();
        CreateFileFolderDialog fragment = new CreateFileFolderDialog();
        fragment.setTargetFragment((android.app.Fragment) listener, 0);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Initialize the controls and add events
     *
     * @param dialogView The instance of the dialogView
     */
    private void initViews(View dialogView) {
        TextView titleView = (TextView) dialogView.findViewById(R.id.title);
        nameInput = (EditText) dialogView.findViewById(R.id.folderOrFileName);
        Button okBtn = (Button) dialogView.findViewById(R.id.ok);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancel);

        //Title text is changed based on whether the user choose to create the new folder or
        //new file.
        if (isFolder)
            titleView.setText(getResources().getString(R.string.new_folder_name));
        else titleView.setText(getResources().getString(R.string.new_file_name));

        //OnClick event of Cancel
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Cancel reports false with an empty name.
                if (listener != null)
                    listener.onNameEntered(false, isFolder, "");
                getDialog().dismiss();
            }
        });

        //OnClick event of Ok
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //check if the name is empty or not
                if (nameInput.getText().toString().trim().isEmpty()) {
                    // The dialog stays open until a non-empty name is entered.
                    nameInput.setError(getString(R.string.rename_empty_msg));
                } else {
                    // Dismissed before the callback, so the listener runs while the dialog is
                    // already closing.
                    getDialog().dismiss();
                    //If the listener is set then call it. Return both Flag-Ok and
                    //the value entered by the user.
                    if (listener != null)
                        listener.onNameEntered(true, isFolder, nameInput.getText().toString().trim());
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View dialogView = inflater.inflate(R.layout.dialog_create_file_folder, container, false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // In landscape the width is the screen less a third, so 1920 px gives 1280. In portrait it
        // is 50 px less than the screen, so 1080 gives 1030.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        //If orientation is in landscape mode, then make the width of the dialog box 2/3 of the device screen.
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                dialogWidth = displayMetrics.widthPixels - (displayMetrics.widthPixels / 3);
            else
                dialogWidth = displayMetrics.widthPixels - 50;

        //Check the name entered by the user is a folder name or file name.
        isFolder = getArguments().getBoolean("isFolder");
        listener = (NameInputListener) getTargetFragment();
        // isFolder must be read before initViews, which picks the title and the callback flag from
        // it.
        initViews(dialogView);

        return dialogView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // FEATURE_NO_TITLE must be requested before the dialog content is set, so it is requested
        // here, before the view is attached.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        //Request a window without title.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Applies the width computed in onCreateView, with the height following the content.
            dialog.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }
}
