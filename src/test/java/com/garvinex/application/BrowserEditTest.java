/*
 * Drives MainActivity's file browser through editing: creating files and folders from the floating
 * button, selecting rows, copying, cutting and pasting, deleting with confirmation, and the row
 * popup's rename, properties, share and copy. Each test writes files under Phone's storage root,
 * starts the app, opens the internal memory browser and then checks both the disk and what the
 * list, title and menu show. Phone.idle lets queued UI work finish after each action, and
 * background tasks run in place so their results are on disk before the next assertion.
 */
package com.garvinex.application;

import static com.garvinex.application.BrowserTest.input;
import static com.garvinex.application.BrowserTest.longPress;
import static com.garvinex.application.BrowserTest.popup;
import static com.garvinex.application.Phone.dialog;
import static com.garvinex.application.Phone.mediaRows;
import static com.garvinex.application.Phone.menu;
import static com.garvinex.application.Phone.names;
import static com.garvinex.application.Phone.open;
import static com.garvinex.application.Phone.select;
import static com.garvinex.application.Phone.shown;
import static com.garvinex.application.Phone.sorted;
import static com.garvinex.application.Phone.tap;
import static com.garvinex.application.Phone.text;
import static com.garvinex.application.Phone.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The browser's editing jobs: create, select, copy and cut, delete, item popup (JOBS.md 19-23). */
@RunWith(RobolectricTestRunner.class)
public class BrowserEditTest {
    /** Each test is a fresh start of the app's process; its tasks run as soon as they start. */
    @Before
    public void freshProcess() {
        // The selection singleton lives across tests in the same JVM, so its mode and picked files
        // are cleared before each one.
        SelectionManager.instance.reset();
        // AsyncTask bodies run synchronously on the calling thread, so a paste or delete finishes
        // inside the click that starts it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void floatingButtonCreatesAFileAndOpensANewFolder() throws Exception {
        Phone.file("a.txt", "a");
        Phone.mediaStore();
        Phone.grant();
        // Launched through a controller so the test can later stop and restore the same activity.
        ActivityController<MainActivity> controller = Phone.launch();
        MainActivity activity = open(controller.get(), R.id.internalMemory);
        activity.findViewById(R.id.fab).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llFabClick).getVisibility());
        activity.findViewById(R.id.createNewFile).performClick();
        Phone.idle();
        Dialog create = dialog(activity, "CreateFolderFileDialogFragment");
        create.findViewById(R.id.ok).performClick();
        // Pressing OK with no name sets the empty-name error and keeps the dialog open.
        assertEquals(activity.getString(R.string.rename_empty_msg), String.valueOf(input(create).getError()));
        assertTrue(create.isShowing());
        // An existing name is not refused: the new file is created as "a.txt_copy" beside the
        // original.
        input(create).setText("a.txt");
        create.findViewById(R.id.ok).performClick();
        Phone.idle();
        assertTrue(new File(Phone.root(), "a.txt_copy").isFile());
        assertTrue(names(activity).contains("a.txt_copy"));
        // A successful create also folds away the floating button's menu.
        assertEquals(View.GONE, activity.findViewById(R.id.llFabClick).getVisibility());

        activity.findViewById(R.id.fab).performClick();
        activity.findViewById(R.id.createNewFolder).performClick();
        Phone.idle();
        // The screen made again by the system while the dialog is open: the name reaches the new browser.
        activity = Phone.restored(controller, Phone.stopped(controller));
        // The dialog is looked up again because the restore built a new one on the new activity.
        input(dialog(activity, "CreateFolderFileDialogFragment")).setText("Docs");
        dialog(activity, "CreateFolderFileDialogFragment").findViewById(R.id.ok).performClick();
        Phone.idle();
        assertTrue(new File(Phone.root(), "Docs").isDirectory());
        // The new folder is opened at once, so the toolbar title becomes its name.
        assertEquals("Docs", title(activity));
    }

    @Test
    public void longPressSelectsTapsToggleAndBackLeaves() throws Exception {
        Phone.file("a.txt", "a");
        Phone.file("b.txt", "b");
        new File(Phone.root(), "Dir").mkdirs();
        MainActivity activity = Phone.start();
        open(activity, R.id.internalMemory);
        Menu menu = menu(activity);
        longPress(activity, "a.txt");
        // A long press starts selection mode with the pressed row picked; the title counts the
        // picks.
        assertEquals("1 selected", title(activity));
        assertTrue(menu.findItem(R.id.share).isVisible());
        tap(activity, "Dir");
        assertEquals("2 selected", title(activity));
        // Share is offered only while every pick is a file: adding the folder hides it and
        // removing it again brings it back.
        assertFalse(menu.findItem(R.id.share).isVisible());
        tap(activity, "Dir");
        tap(activity, "b.txt");
        assertEquals("2 selected", title(activity));
        assertTrue(menu.findItem(R.id.share).isVisible());
        select(activity, R.id.share);
        // Share starts a chooser, so the send intent is read from its EXTRA_INTENT; the two
        // streams come back in the order the rows were picked.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(Phone.read(activity, streams.get(0)), Phone.read(activity, streams.get(1))));
        // Sharing ends selection mode, so the title returns to the folder's label.
        assertEquals("Internal", title(activity));

        longPress(activity, "a.txt");
        // Back as a key down and up pair leaves selection mode but keeps the same browser fragment
        // on screen.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Phone.idle();
        assertEquals("Internal", title(activity));
        assertFalse(menu.findItem(R.id.copy).isVisible());
        assertTrue(shown(activity) instanceof FileBrowserFragment);
    }

    @Test
    public void copyAndCutPasteIntoAnotherFolder() throws Exception {
        Phone.file("a.txt", "new");
        Phone.file("b.txt", "b");
        Phone.file("Dst/a.txt", "old");
        MainActivity activity = Phone.start();
        open(activity, R.id.internalMemory);
        longPress(activity, "a.txt");
        tap(activity, "b.txt");
        select(activity, R.id.copy);
        // Choosing copy turns the title into the mode and the number of picked items.
        assertEquals("Copy(2)", title(activity));
        // Tapping a folder while copying opens it instead of picking it, and the paste item is
        // offered there.
        tap(activity, "Dst");
        assertTrue(menu(activity).findItem(R.id.paste).isVisible());
        select(activity, R.id.paste);
        // The name clash with Dst/a.txt keeps both files by adding a1.txt.
        assertEquals(Arrays.asList("a.txt", "a1.txt", "b.txt"), sorted(new File(Phone.root(), "Dst").list()));
        assertEquals(3, names(activity).size());
        assertEquals("Dst", title(activity));

        activity.onBackPressed();
        Phone.idle();
        // Cut from the row popup acts on that row alone, giving Cut(1) without a long press.
        popup(activity, "a.txt").findViewById(R.id.txtCut).performClick();
        assertEquals("Cut(1)", title(activity));
        tap(activity, "Dst");
        select(activity, R.id.paste);
        // The next clash takes the next free number, a2.txt, and the cut removes the source.
        assertEquals(Arrays.asList("a.txt", "a1.txt", "a2.txt", "b.txt"), sorted(new File(Phone.root(), "Dst").list()));
        assertFalse(new File(Phone.root(), "a.txt").exists());
        // a2.txt holds the root file's text, so the moved file is the one that got the numbered
        // name.
        assertEquals("new", new String(java.nio.file.Files.readAllBytes(new File(Phone.root(), "Dst/a2.txt").toPath())));
        // The media rows follow the disk: the moved and copied files appear under Dst and the root
        // a.txt row is gone.
        assertEquals(Arrays.asList("Dst/a.txt", "Dst/a1.txt", "Dst/a2.txt", "Dst/b.txt", "b.txt"), mediaRows(activity));
    }

    @Test
    public void deleteAsksAndRemovesFilesFoldersAndTheirRows() throws Exception {
        Phone.file("a.txt", "a");
        Phone.file("Dir/x.txt", "x");
        Phone.file("b.txt", "b");
        MainActivity activity = Phone.start();
        open(activity, R.id.internalMemory);
        longPress(activity, "a.txt");
        tap(activity, "Dir");
        select(activity, R.id.delete);
        // Cancel in the confirmation leaves every file in place and ends selection mode.
        dialog(activity, "FileDeleteConfirmation").findViewById(R.id.cancel).performClick();
        Phone.idle();
        assertEquals(Arrays.asList("Dir", "a.txt", "b.txt"), sorted(Phone.root().list()));
        assertEquals("Internal", title(activity));

        longPress(activity, "a.txt");
        tap(activity, "Dir");
        select(activity, R.id.delete);
        dialog(activity, "FileDeleteConfirmation").findViewById(R.id.ok).performClick();
        Phone.idle();
        // Confirming removes the folder together with the x.txt inside it.
        assertEquals(Arrays.asList("b.txt"), Arrays.asList(Phone.root().list()));
        assertEquals(Arrays.asList("b.txt"), names(activity));
        // The media row for each deleted file is removed too.
        assertEquals(Arrays.asList("b.txt"), mediaRows(activity));
    }

    @Test
    public void itemPopupRenamesShowsPropertiesSharesAndCopies() throws Exception {
        Phone.file("b.txt", "bb");
        MainActivity activity = Phone.start();
        open(activity, R.id.internalMemory);
        popup(activity, "b.txt").findViewById(R.id.txtRename).performClick();
        Phone.idle();
        Dialog rename = dialog(activity, "RenameFile");
        assertEquals("b.txt", input(rename).getText().toString());
        // A single space is trimmed to an empty name, which is refused with the dialog left open.
        input(rename).setText(" ");
        rename.findViewById(R.id.ok).performClick();
        assertNotNull(input(rename).getError());
        assertTrue(rename.isShowing());
        input(rename).setText("c.txt");
        rename.findViewById(R.id.ok).performClick();
        Phone.idle();
        // The file is renamed on disk and the list reloads with the new name.
        assertEquals(Arrays.asList("c.txt"), Arrays.asList(Phone.root().list()));
        assertEquals(Arrays.asList("c.txt"), names(activity));

        popup(activity, "c.txt").findViewById(R.id.txtProperties).performClick();
        Phone.idle();
        Dialog properties = dialog(activity, "FileProperties");
        assertEquals("Name: c.txt", text(properties, R.id.propName));
        // The type is the MIME type found from the txt extension, and two bytes format as "2 B".
        assertEquals("Type: text/plain", text(properties, R.id.propType));
        assertEquals("Size: 2 B", text(properties, R.id.propSize));
        properties.findViewById(R.id.ok).performClick();

        // Sharing one file from the popup still sends the stream inside an EXTRA_STREAM list.
        popup(activity, "c.txt").findViewById(R.id.txtShare).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("bb", Phone.read(activity, streams.get(0)));

        popup(activity, "c.txt").findViewById(R.id.txtCopy).performClick();
        assertEquals("Copy(1)", title(activity));
        assertTrue(menu(activity).findItem(R.id.paste).isVisible());
        // Cancel in the menu drops the copy and returns the selection to browse mode.
        select(activity, R.id.cancel);
        assertEquals("Internal", title(activity));
        assertEquals("BROWSE", SelectionManager.instance.getMode());
    }
}
