/*
 * Drives MainActivity's browsing features end to end under Robolectric: folder listing and hidden
 * files, category tiles and media buckets, opening files, app entries, sorting, search, list or
 * grid view, and keeping edit mode and a running paste across recreation. Tests seed files and
 * apps through Phone, pick screens by tile id, and check the list names, toolbar title, path line
 * and started intents. The static helpers at the bottom find a row by its name's index in the list
 * and press it, open its popup or read a dialog's name field; BrowserEditTest reuses them.
 */
package com.garvinex.application;

import static com.garvinex.application.Phone.app;
import static com.garvinex.application.Phone.dialog;
import static com.garvinex.application.Phone.list;
import static com.garvinex.application.Phone.menu;
import static com.garvinex.application.Phone.names;
import static com.garvinex.application.Phone.open;
import static com.garvinex.application.Phone.packages;
import static com.garvinex.application.Phone.select;
import static com.garvinex.application.Phone.shown;
import static com.garvinex.application.Phone.sorted;
import static com.garvinex.application.Phone.tap;
import static com.garvinex.application.Phone.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The browser's jobs: browse, categories, open, sort, search, views, apps (JOBS.md 16-18, 24-27). */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /** Each test is a fresh start of the app's process; its tasks run as soon as they start. */
    @Before
    public void freshProcess() {
        // Clears the selection singleton, which would otherwise carry mode and picks over from an
        // earlier test in the same JVM.
        SelectionManager.instance.reset();
        // Background tasks then complete inside the click that starts them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void browseListsFoldersFirstHidesDotFilesAndOpensFolders() throws Exception {
        age(Phone.file("B/x.txt", "x"), 1);
        age(Phone.file("a.txt", "a"), 2);
        age(Phone.file(".hid", "h"), 3);
        // B is aged only after x.txt is written inside it, since adding the file updates the
        // folder's modification time.
        age(new File(Phone.root(), "B"), 4);
        new File(Phone.root(), "C").mkdirs();
        age(new File(Phone.root(), "C"), 5);
        Phone.mediaStore();
        Phone.grant();
        ActivityController<MainActivity> controller = Phone.launch();
        MainActivity activity = controller.get();
        open(activity, R.id.internalMemory);
        assertEquals("Internal", title(activity));
        assertEquals(Phone.root().getPath(), Phone.text(activity, R.id.txtPath));
        // Folders come first and, inside each group, the later modification time first: C (5)
        // before B (4); .hid is left out as a dot file.
        assertEquals(Arrays.asList("C", "B", "a.txt"), names(activity));

        settings().putBoolean(activity.getString(R.string.prefKeyShowHiddenFiles), true).commit();
        // Pausing and resuming makes the browser read the setting again, so .hid appears between
        // the folders and the older a.txt.
        controller.pause().resume();
        Phone.idle();
        assertEquals(Arrays.asList("C", "B", ".hid", "a.txt"), names(activity));

        // Tapping a folder opens it, and its name becomes the title.
        tap(activity, "B");
        assertEquals("B", title(activity));
        assertEquals(Arrays.asList("x.txt"), names(activity));
    }

    @Test
    public void categoryTilesListTheirFiles() throws Exception {
        Phone.file("Music/s.mp3", "s");
        Phone.file("Documents/r.pdf", "r");
        Phone.file("Download/n.txt", "n");
        Phone.file("Download/x.zip", "x");
        Phone.file("DCIM/Camera/a.jpg", "a");
        Phone.file("Movies/m.mp4", "m");
        MainActivity activity = Phone.start();
        int[] tiles = {R.id.music, R.id.documents, R.id.compressed, R.id.recent};
        // Each expected row is the title followed by the sorted names; Documents takes n.txt from
        // Download as well as the PDF, and Recent lists all six files.
        String[][] expected = {{"Audio", "s.mp3"}, {"Documents", "n.txt", "r.pdf"}, {"Compressed", "x.zip"},
                {"Recent", "a.jpg", "m.mp4", "n.txt", "r.pdf", "s.mp3", "x.zip"}};
        for (int i = 0; i < tiles.length; i++) {
            open(activity, tiles[i]);
            List<String> names = names(activity);
            names.sort(null);
            names.add(0, title(activity));
            assertEquals(Arrays.asList(expected[i]), names);
            activity.onBackPressed();
            Phone.idle();
        }
        int[] mediaTiles = {R.id.images, R.id.videos};
        String[][] media = {{"Images", "a.jpg", "Camera"}, {"Video", "m.mp4", "Movies"}};
        for (int i = 0; i < mediaTiles.length; i++) {
            open(activity, mediaTiles[i]);
            AbsListView buckets = list(activity);
            // The media tiles first show folder buckets; clicking the first opens its files, with
            // the path line showing the bucket's name.
            buckets.performItemClick(buckets.getChildAt(0), 0, 0);
            Phone.idle();
            assertEquals(Arrays.asList(media[i]), Arrays.asList(title(activity), names(activity).get(0),
                    Phone.text(activity, R.id.txtPath)));
            // Two backs: one out of the bucket, one out of the tile.
            activity.onBackPressed();
            activity.onBackPressed();
            Phone.idle();
        }
    }

    @Test
    public void audioListsDotFilesWhenTheSettingIsOn() throws Exception {
        Phone.file("Music/s.mp3", "s");
        Phone.file("Music/.t.mp3", "t");
        // The setting is committed before start so the audio list is built with it already on.
        settings().putBoolean(RuntimeEnvironment.getApplication().getString(R.string.prefKeyShowHiddenFiles), true).commit();
        MainActivity activity = Phone.start();
        open(activity, R.id.music);
        List<String> names = names(activity);
        names.sort(null);
        assertEquals(Arrays.asList(".t.mp3", "s.mp3"), names);
    }

    @Test
    public void openingFilesShowsTheImageTheOpenDialogOrAViewIntent() throws Exception {
        Phone.file("a.jpg", "a");
        Phone.file("README", "r");
        Phone.file("c.pdf", "c");
        MainActivity activity = Phone.start();
        open(activity, R.id.internalMemory);
        tap(activity, "a.jpg");
        // An image opens in the app's own full-screen viewer.
        assertTrue(shown(activity) instanceof FullscreenImageFragment);
        activity.onBackPressed();
        Phone.idle();
        // A file with no extension gets the FileOpen dialog instead of an intent.
        tap(activity, "README");
        assertNotNull(dialog(activity, "FileOpen"));
        dialog(activity, "FileOpen").dismiss();
        Phone.idle();
        tap(activity, "c.pdf");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The PDF is offered through the app's file provider as a content URI with its MIME type
        // and a read grant.
        assertEquals("content://com.garvinex.application.fileprovider/external/c.pdf", intent.getData().toString());
        assertEquals("application/pdf", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // With activity checking on, Robolectric throws ActivityNotFoundException for intents
        // nothing handles, and the tap has to end in the not-found toast rather than a crash.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(activity, "c.pdf");
        assertEquals(activity.getString(R.string.activity_not_found_exception_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appEntriesLaunchShowInfoAndUninstall() throws Exception {
        // The user app's launcher intent is kept so its launcher entry can be removed later, as an
        // uninstall would.
        Intent launcher = app("com.x.user", false);
        app("com.x.sys", true);
        MainActivity activity = Phone.start();
        open(activity, R.id.userApps);
        // App entries are listed as package name plus ".apk"; the user list leaves out the system
        // package.
        assertTrue(names(activity).contains("com.x.user.apk"));
        assertFalse(names(activity).contains("com.x.sys.apk"));
        tap(activity, "com.x.user.apk");
        assertEquals("com.x.user", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        popup(activity, "com.x.user.apk").findViewById(R.id.txtAppInfo).performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.x.user", info.getData().toString());
        popup(activity, "com.x.user.apk").findViewById(R.id.txtUninstall).performClick();
        ShadowActivity.IntentForResult uninstall = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, uninstall.intent.getAction());
        assertEquals("package:com.x.user", uninstall.intent.getData().toString());
        // The launcher entry is removed before the result arrives, so the reload after RESULT_OK
        // no longer finds the package.
        packages().removeResolveInfosForIntent(launcher, "com.x.user");
        shadowOf(activity).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        Phone.idle();
        assertFalse(names(activity).contains("com.x.user.apk"));

        activity.onBackPressed();
        Phone.idle();
        open(activity, R.id.systemApps);
        assertEquals(Arrays.asList("com.x.sys.apk"), names(activity));
        View systemPopup = popup(activity, "com.x.sys.apk");
        // System apps offer no uninstall entry but can still be launched from the popup.
        assertEquals(View.GONE, systemPopup.findViewById(R.id.txtUninstall).getVisibility());
        systemPopup.findViewById(R.id.txtLaunch).performClick();
        assertEquals("com.x.sys", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void sortDialogOrdersByEachKeyAndTheChoiceIsKept() throws Exception {
        // Sizes of 6, 4 and 1 bytes and ages of 2, 1 and 3 minutes give each key a different
        // ascending order.
        age(Phone.file("b.pdf", "bbbbbb"), 2);
        age(Phone.file("a.txt", "aaaa"), 1);
        age(Phone.file("c.doc", "c"), 3);
        MainActivity activity = Phone.start();
        open(activity, R.id.internalMemory);
        int[] keys = {R.id.rdbName, R.id.rdbLastModified, R.id.rdbSize, R.id.rdbType};
        // Ascending orders per key: name a, b, c; age a (1), b (2), c (3); size c (1), a (4), b
        // (6); type by extension doc, pdf, txt. Descending is the reverse.
        String[] ascending = {"a.txt b.pdf c.doc", "a.txt b.pdf c.doc", "c.doc a.txt b.pdf", "c.doc b.pdf a.txt"};
        for (int i = 0; i < keys.length; i++) {
            for (int button : new int[]{R.id.ascending, R.id.descending}) {
                select(activity, R.id.sort);
                Dialog sort = dialog(activity, "SortBy");
                ((RadioButton) sort.findViewById(keys[i])).setChecked(true);
                sort.findViewById(button).performClick();
                Phone.idle();
                List<String> expected = new ArrayList<>(Arrays.asList(ascending[i].split(" ")));
                if (button == R.id.descending) {
                    java.util.Collections.reverse(expected);
                }
                assertEquals(expected, names(activity));
            }
        }
        // The last choice, type descending, outlives leaving: reopening lists a.txt, b.pdf, c.doc
        // and the dialog comes up with type checked.
        activity.onBackPressed();
        Phone.idle();
        open(activity, R.id.internalMemory);
        assertEquals(Arrays.asList("a.txt", "b.pdf", "c.doc"), names(activity));
        select(activity, R.id.sort);
        RadioGroup group = dialog(activity, "SortBy").findViewById(R.id.rdgSort);
        assertEquals(R.id.rdbType, group.getCheckedRadioButtonId());
    }

    @Test
    public void searchFiltersRecentByNameAndAnEmptyQueryRestores() throws Exception {
        Phone.file("Documents/report.pdf", "r");
        Phone.file("Download/notes.txt", "n");
        Phone.file("Download/x.zip", "x");
        MainActivity activity = Phone.start();
        open(activity, R.id.recent);
        select(activity, R.id.action_search);
        SearchView search = (SearchView) menu(activity).findItem(R.id.action_search).getActionView();
        // "RE" matches report.pdf regardless of case, while notes.txt and x.zip do not contain it.
        search.setQuery("RE", false);
        Phone.idle();
        assertEquals(Arrays.asList("report.pdf"), names(activity));
        // Clearing the query brings back all three recent files.
        search.setQuery("", false);
        Phone.idle();
        assertEquals(3, names(activity).size());
    }

    @Test
    public void listViewIsKeptAndRefreshShowsNewFiles() throws Exception {
        Phone.file("a.txt", "a");
        MainActivity activity = Phone.start();
        open(activity, R.id.internalMemory);
        select(activity, R.id.action_listView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.listFiles).getVisibility());
        // The list view choice outlives leaving and reopening the browser; the menu then offers
        // the grid view.
        activity.onBackPressed();
        Phone.idle();
        open(activity, R.id.internalMemory);
        assertEquals(View.GONE, activity.findViewById(R.id.gridFiles).getVisibility());
        assertTrue(menu(activity).findItem(R.id.action_gridView).isVisible());
        // Written after the list was loaded, so only the refresh can show it.
        Phone.file("b.txt", "b");
        select(activity, R.id.action_refresh);
        assertEquals(2, names(activity).size());
    }

    @Test
    public void recreationKeepsEditModeTheSelectionAndARunningPaste() throws Exception {
        Phone.file("a.txt", "a");
        Phone.file("b.txt", "b");
        new File(Phone.root(), "Dst").mkdirs();
        Phone.mediaStore();
        Phone.grant();
        ActivityController<MainActivity> controller = Phone.launch();
        open(controller.get(), R.id.internalMemory);
        longPress(controller.get(), "a.txt");
        // Recreation keeps selection mode and the one pick, and further taps add to it.
        controller.recreate();
        Phone.idle();
        MainActivity activity = controller.get();
        assertEquals("1 selected", title(activity));
        assertTrue(menu(activity).findItem(R.id.copy).isVisible());
        tap(activity, "b.txt");
        assertEquals("2 selected", title(activity));

        List<Runnable> held = new ArrayList<>();
        // From here tasks are queued in held instead of run, so the paste is still in flight when
        // the activity is recreated.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        select(activity, R.id.copy);
        tap(activity, "Dst");
        select(activity, R.id.paste);
        controller.recreate();
        Phone.idle();
        // The progress dialog is shown again on the new activity while the paste waits.
        Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Running the queued paste finishes it, and the recreated dialog closes.
        held.get(0).run();
        Phone.idle();
        assertFalse(progress.isShowing());
        assertEquals(Arrays.asList("a.txt", "b.txt"), sorted(new File(Phone.root(), "Dst").list()));

        // A paste that ends while the screen is stopped, which the system then makes again from
        // the state saved at the stop: no dialog is left blocking it.
        activity = controller.get();
        // The browser is still in Dst after the first paste, so copying a.txt into the same folder
        // numbers the copy a1.txt.
        longPress(activity, "a.txt");
        select(activity, R.id.copy);
        select(activity, R.id.paste);
        android.os.Bundle state = Phone.stopped(controller);
        // The second held task is the second paste, run while the activity is stopped and before
        // it is restored.
        held.get(1).run();
        Phone.idle();
        activity = Phone.restored(controller, state);
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new File(Phone.root(), "Dst/a1.txt").isFile());
    }

    static android.content.SharedPreferences.Editor settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    static void age(File file, int minutes) {
        // Gives each file a time a whole number of minutes after a fixed base, so age 3 is one
        // minute newer than age 2.
        file.setLastModified(1_600_000_000_000L + minutes * 60_000L);
    }

    static View row(Activity activity, String name) {
        Phone.idle();
        // The row is the list child at the name's position in names(), so it must be among the
        // children currently laid out; idling first lets pending reloads finish.
        return list(activity).getChildAt(names(activity).indexOf(name));
    }

    static void longPress(Activity activity, String name) {
        // Fails the test if no long-click listener handled the press.
        assertTrue(row(activity, name).performLongClick());
        Phone.idle();
    }

    /** Opens the row's item popup and returns its content. */
    static View popup(Activity activity, String name) {
        row(activity, name).findViewById(R.id.moreOption).performClick();
        Phone.idle();
        // The popup is not among the activity's views, so its content comes from Robolectric's
        // record of the latest popup window.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static EditText input(Dialog dialog) {
        // Both the create and the rename dialogs use this field id for the name.
        return dialog.findViewById(R.id.folderOrFileName);
    }
}
