package com.garvinex.application;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toolbar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import phone.MediaStoreProvider;

/**
 * The phone's part, for the start and the tests: files on the device's storage, the MediaStore
 * stand-in in place of Robolectric's empty one, the storage grant a user gives and installed apps;
 * and the user's part: what the screen shows, and taps on it.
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

    /** The MediaStore's files, as paths under the storage root, sorted. */
    static List<String> mediaRows(Activity activity) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"_data"}, null, null, null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0).substring(root().getPath().length() + 1));
            }
        }
        rows.sort(null);
        return rows;
    }

    static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Installs an app with a launcher activity, whose archive the system reads. */
    static Intent app(String name, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.publicSourceDir = "/data/app/" + name + ".apk";
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        packages().installPackage(info);
        packages().setPackageArchiveInfo(info.applicationInfo.publicSourceDir, info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = name;
        resolve.activityInfo.name = name + ".Main";
        resolve.activityInfo.applicationInfo = info.applicationInfo;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        packages().addResolveInfoForIntent(launcher, resolve);
        packages().addResolveInfoForIntent(new Intent(launcher).setPackage(name), resolve);
        return launcher;
    }

    static ShadowPackageManager packages() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /** Starts the app as a user whose phone holds the files made so far and who granted storage. */
    static MainActivity start() {
        mediaStore();
        grant();
        return launch().get();
    }

    static ActivityController<MainActivity> launch() {
        // As Android 7 and later do for an app that targets them: a file URI handed to another app throws.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** The screen stopped, with the state that the system saves then. */
    static Bundle stopped(ActivityController<MainActivity> controller) {
        Bundle state = new Bundle();
        controller.pause().saveInstanceState(state).stop();
        return state;
    }

    /** The stopped screen destroyed by the system, not for a configuration change, and made again from its state. */
    static MainActivity restored(ActivityController<MainActivity> controller, Bundle state) {
        controller.destroy();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        idle();
        return activity;
    }

    /** What an app that is handed the URI reads from it, as text. */
    static String read(Activity activity, Uri uri) throws IOException {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return ((TextView) view).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static List<String> sorted(String[] names) {
        List<String> list = new ArrayList<>(Arrays.asList(names));
        list.sort(null);
        return list;
    }

    /** Taps a tile of the home screen. */
    static MainActivity open(MainActivity activity, int tile) {
        activity.findViewById(tile).performClick();
        idle();
        return activity;
    }

    /** The fragment the container shows: the home, a browser, a page. */
    static Fragment shown(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    static Toolbar toolbar(Activity activity) {
        return activity.findViewById(R.id.toolbar);
    }

    static String title(Activity activity) {
        return String.valueOf(toolbar(activity).getTitle());
    }

    static Menu menu(Activity activity) {
        return toolbar(activity).getMenu();
    }

    /** Selects the item of the toolbar's menu. */
    static void select(Activity activity, int item) {
        menu(activity).performIdentifierAction(item, 0);
        idle();
    }

    /** The dialog of the dialog fragment with that tag. */
    static Dialog dialog(Activity activity, String tag) {
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The visible grid or list of files or media folders. */
    static AbsListView list(Activity activity) {
        View grid = activity.findViewById(R.id.gridFiles);
        return (AbsListView) (grid.getVisibility() == View.VISIBLE ? grid : activity.findViewById(R.id.listFiles));
    }

    /** The names of the files the grid or list holds, in its order. */
    static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        AbsListView list = list(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((File) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** The names, as one line. */
    static String listed(Activity activity) {
        return String.join(" ", names(activity));
    }

    /** Taps the file or the media folder of that name in the grid or list. */
    static void tap(Activity activity, String name) {
        AbsListView view = list(activity);
        for (int i = 0; i < view.getCount(); i++) {
            Object item = view.getItemAtPosition(i);
            if (name.equals(item instanceof File ? ((File) item).getName() : ((FileInfo) item).getBucketName())) {
                view.performItemClick(view.getChildAt(i - view.getFirstVisiblePosition()), i, 0);
                idle();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
