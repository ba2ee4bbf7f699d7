package com.garvinex.application;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import phone.MediaStoreProvider;

/**
 * The phone's part, for the start and the tests: files on the device's storage, the MediaStore
 * stand-in in place of Robolectric's empty one, and the storage grant a user gives.
 */
final class Phone {
    private Phone() {
    }

    static File root() {
        return Environment.getExternalStorageDirectory();
    }

    /** Writes a file under the storage root, making its folders. */
    static File file(String path, String content) throws IOException {
        File file = new File(root(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Registers the MediaStore stand-in, which scans the storage as it is now. */
    static void mediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the app as a user whose phone holds the files made so far and who granted storage. */
    static MainActivity start() {
        mediaStore();
        grant();
        return launch().get();
    }

    static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
