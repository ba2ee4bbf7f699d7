/*
 * Opens, copies and deletes files on disk and keeps the device media index in step by removing or
 * adding rows in MediaStore's external files table. deleteFile and copyFile recurse through
 * directories. For each plain file, deleteFile removes the index row found by getFileId before
 * deleting the file, while copyFile writes the bytes and then inserts a row for the target path.
 * openFile hands a file to another app through a view intent and reports any failure with a toast.
 */
package com.garvinex.application;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class FileUtils {
    static String TAG = "FileUtils";

    /**
     * Looks up the media index id of the row whose _data column matches path, taking the first row
     * when several match. Any exception, such as a failed query, is printed and leaves the result
     * at -1, which deleteFile treats as no row.
     */
    private static long getFileId(String path, ContentResolver contentResolver) {
        long id = -1;
        try {
            Uri contentUri = MediaStore.Files.getContentUri("external");
            String[] projection = new String[]{"_id"};
            try (Cursor cursor = contentResolver.query(contentUri, projection, "_data LIKE ?", new String[]{path}, null)) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Whether no app handles the intent or building the URI throws, the user sees the same toast
     * message.
     */
    public static void openFile(Activity activity, File file) {
        try {
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String name = file.getName();
            // The extension is everything after the last dot, so "a.tar.gz" gives "gz". A name
            // with no dot gives lastIndexOf -1 and substring(0), which is the whole name.
            String mimeType = mimeTypeMap.getMimeTypeFromExtension(name.substring(name.lastIndexOf(".")+1));
            Uri uri;
            // On API 22 and later the file is shared through the app's FileProvider, whose
            // authority is the package name plus ".fileprovider"; older versions use a plain file
            // URI.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                uri = FileProvider.getUriForFile(activity.getApplicationContext(),activity.getPackageName() + ".fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, mimeType);
            // setFlags replaces earlier flags, so the read grant is added afterwards with addFlags
            // to keep it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, activity.getResources().getString(R.string.activity_not_found_exception_msg), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(activity, activity.getResources().getString(R.string.activity_not_found_exception_msg), Toast.LENGTH_LONG).show();
        }
    }

    public static void deleteFile(File file, Context context) {
        // Children are deleted first so the directory is empty when its own delete runs;
        // directories get no media index lookup.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            for (int i = 0; i < children.length; i++) {
                deleteFile(children[i], context);
            }
            file.delete();
            return;
        }
        try {
            ContentResolver contentResolver = context.getContentResolver();
            long fileId = getFileId(file.getAbsolutePath(), contentResolver);
            // The index row is removed before the file, and a missing row or a failed index delete
            // still lets the file delete go ahead.
            if (fileId > -1) {
                contentResolver.delete(ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), fileId), null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        file.delete();
    }

    public static void copyFile(File source, File target, Context context) throws IOException {
        // Directories are recreated under target and filled name by name, so copying a/ to b/
        // gives b/x for each a/x.
        if (source.isDirectory()) {
            if (!target.exists()) {
                target.mkdirs();
            }
            String[] names = source.list();
            for (String name : names) {
                copyFile(new File(source, name), new File(target, name), context);
            }
            return;
        }
        try (InputStream fileInputStream = new FileInputStream(source);
             OutputStream fileOutputStream = new FileOutputStream(target)) {
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read <= 0) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
        }
        // Errors while copying propagate as IOException, but a failure to register the new file in
        // the index is only printed.
        try {
            ContentValues contentValues = new ContentValues(2);
            contentValues.put("_data", target.getAbsolutePath());
            Uri contentUri = MediaStore.Files.getContentUri("external");
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.insert(contentUri, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes each file or directory in list order through deleteFile.
     */
    public static void deleteFiles(List<File> files, Context context) {
        for (File file : files) {
            deleteFile(file, context);
        }
    }
}
