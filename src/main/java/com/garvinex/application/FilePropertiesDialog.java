/*
 * Fills a no-title dialog with a file's name, path, type, size, modification date and rwx
 * permissions. onCreateView reads the path from the "selFile" argument, builds a FileInfo through
 * readInfo, which walks folders with sizeOf to total their size, and writes each field into the
 * layout. It also stores a width 50 pixels under the screen width, which onStart applies to the
 * window, so the view has to be made before the dialog starts, as the fragment lifecycle does.
 */
package com.garvinex.application;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * Shows the name, path, type, size, date and permissions of the file at "selFile".
 */
public class FilePropertiesDialog extends android.support.v4.app.DialogFragment {
    /**
     * Set in onCreateView and read in onStart to size the window.
     */
    int dialogWidth;

    /**
     * A folder's type is "Folder" and its size the sum of its files; a file's type is its MIME type,
     * or its extension when none is known.
     */
    static FileInfo readInfo(File file) {
        String name = file.getName();
        // The extension is taken only when a dot appears after the first character, so "c.txt"
        // gives "txt" while ".hid" and "README" give an empty one.
        String extension = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.') + 1) : "";
        // Lowercased so "PHOTO.JPG" finds the same MIME type as "photo.jpg"; an unknown extension
        // leaves type null and the raw extension is shown instead.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        if (file.isDirectory()) {
            extension = "Folder";
        } else if (type != null) {
            extension = type;
        }
        // Three characters for this app's access, e.g. "rw-" for a readable, writable,
        // non-executable file.
        String permissions = (file.canRead() ? "r" : "-") + (file.canWrite() ? "w" : "-") + (file.canExecute() ? "x" : "-");
        String date = new SimpleDateFormat("dd MMM yyyy HH:mm").format(file.lastModified());
        // The third argument is 1 for a folder and 0 otherwise.
        return new FileInfo(name, file.getAbsolutePath(), file.isDirectory() ? 1 : 0, sizeOf(file), date, extension, permissions);
    }

    static long sizeOf(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file and also for a folder it cannot list, so both fall
        // back to length(); an empty folder totals 0.
        if (children == null) return file.length();
        long size = 0;
        for (File child : children) size += sizeOf(child);
        return size;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_file_properties, container, false);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // A 1080-pixel-wide screen gives 1030.
        dialogWidth = metrics.widthPixels - 50;

        FileInfo info = readInfo(new File(getArguments().getString("selFile")));
        ((TextView) view.findViewById(R.id.propName)).setText("Name: " + info.getName());
        ((TextView) view.findViewById(R.id.propPath)).setText("Path: " + info.getPath());
        ((TextView) view.findViewById(R.id.propType)).setText("Type: " + info.extension);
        ((TextView) view.findViewById(R.id.propSize)).setText("Size: " + Formatter.formatFileSize(getActivity(), info.getSize()));
        ((TextView) view.findViewById(R.id.propDate)).setText("Modified: " + info.getDate());
        ((TextView) view.findViewById(R.id.propPermissions)).setText("Permissions: " + info.getPermissions());
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The feature has to be requested before the window gets content, which is why it happens
        // here, before the fragment attaches its view.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is shown embedded rather than as a dialog.
        if (dialog != null) {
            dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }
}
