/*
 * Copies or moves a list of files into one directory on a background thread, then runs a
 * completion callback on the UI thread. Each source keeps its name unless a file of that name
 * already exists in the target, in which case a counter is appended before the extension until a
 * free name is found. When deleteAfterCopy is set, each source is deleted after its copy, which
 * turns the copy into a move.
 */
package com.garvinex.application;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FileCopyTask extends AsyncTask<Void, Integer, Void> {

    String selectedDir;
    Activity activity;
    boolean deleteAfterCopy;
    ArrayList<String> paths;
    Runnable onComplete;
    Context context;

    public FileCopyTask(Activity activity, String selDir, ArrayList<String> paths, boolean deleteAfterCopy, DialogCallback callback, Runnable onComplete, Context context) {
        selectedDir = selDir;
        this.activity = activity;
        this.paths = paths;
        this.onComplete = onComplete;
        this.deleteAfterCopy = deleteAfterCopy;
        this.context = context;
    }


    protected Void doInBackground(Void... voids) {
        String newName;
        File src, target;

        // Each path is handled on its own; an IOException is printed and the loop goes on with the
        // next path.
        for (int index = 0; index < paths.size(); index++) {
            try {
                src = new File(paths.get(index));
                target = new File(selectedDir, src.getName());
                // The counter restarts at 1 for every source file.
                int count = 1;

                //Check if file exits in the target location
                //If it exists, then rename the target.
                if (target.exists()) {
                    // For "a.txt" with "a.txt" and "a1.txt" already present, this tries "a1.txt"
                    // and then settles on "a2.txt".
                    do {
                        String name = src.getName();
                        String ext = "";
                        int extDotIndex = name.lastIndexOf('.');
                        // Requiring an index above 0 keeps a leading dot as part of the name
                        // instead of treating it as the extension separator.
                        if (extDotIndex > 0) {
                            ext = name.substring(extDotIndex + 1);
                            name = name.substring(0, extDotIndex);
                        }
                        newName = name + "" + (count++) + "." + ext;
                        target = new File(selectedDir, newName);
                    } while (target.exists());
                }

                FileUtils.copyFile(src, target, context);
                //If cut operation is chosen, delete the source.
                if (deleteAfterCopy)
                    FileUtils.deleteFile(src, context);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs once, after every path has been tried, including any whose copy failed.
        onComplete.run();
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

}
