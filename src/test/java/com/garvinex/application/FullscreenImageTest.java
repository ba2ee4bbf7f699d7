/*
 * Robolectric tests for the full-screen picture screen, reached through the Images tile, a bucket
 * and a picture. A real image file is written under Phone.root and opened. Its menu items are then
 * chosen, and the test reads the intent that was started, the properties dialog, the files on disk
 * or the list the screen returns to. picture writes the file and its date, view does the three
 * taps, select picks an item and returns the intent it started, and back presses back with an idle
 * after each press.
 */
package com.garvinex.application;

import static com.garvinex.application.Phone.dialog;
import static com.garvinex.application.Phone.list;
import static com.garvinex.application.Phone.listed;
import static com.garvinex.application.Phone.menu;
import static com.garvinex.application.Phone.open;
import static com.garvinex.application.Phone.tap;
import static com.garvinex.application.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

/** Job 28: a picture opened from a media folder's browser, and its menu. */
@RunWith(RobolectricTestRunner.class)
public class FullscreenImageTest {
    /**
     * Writes a blank 40 by 30 image, PNG when the path ends in .png and JPEG otherwise, and sets
     * its modified time to the given value.
     */
    private static File picture(String path, long taken) throws Exception {
        File file = new File(Phone.root(), path);
        file.getParentFile().mkdirs();
        // ImageIO writes real image bytes, so BitmapFactory can later decode the same file for
        // comparison.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), path.endsWith(".png") ? "png" : "jpg", file);
        file.setLastModified(taken);
        return file;
    }

    /** Images tile, the bucket, then the picture: the full-screen view. */
    private static MainActivity view(MainActivity activity, String bucket, String picture) {
        open(activity, R.id.images);
        tap(activity, bucket);
        tap(activity, picture);
        return activity;
    }

    /**
     * Returns null when the item started no activity.
     */
    private static Intent select(MainActivity activity, int item) {
        Phone.select(activity, item);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void back(MainActivity activity, int times) {
        for (int i = 0; i < times; i++) {
            activity.onBackPressed();
            Phone.idle();
        }
    }

    @Test
    public void showsThePictureAndHandsItToOtherApps() throws Exception {
        File picture = picture("DCIM/Camera/b.jpg", 3000000L);
        MainActivity activity = view(Phone.start(), "Camera", "b.jpg");
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.pageImage)).getDrawable();
        // The shown drawable must hold the same pixels as the file decoded directly.
        assertTrue(BitmapFactory.decodeFile(picture.getPath()).sameAs(shown.getBitmap()));

        for (int item : new int[]{R.id.action_edit, R.id.action_openWith}) {
            Intent open = select(activity, item);
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("image/jpeg", open.getType());
            // Only the authority is compared: the regex drops everything after "provider", so each
            // file path gives the same string.
            assertEquals("content://com.garvinex.application.fileprovider", open.getData().toString().replaceAll("(provider)/.*", "$1"));
        }
        Intent setAs = select(activity, R.id.action_setAs);
        assertEquals(Intent.ACTION_CHOOSER, setAs.getAction());
        Intent attach = setAs.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The other app gets a content URI that it may read, and reads the picture from it.
        String bytes = new String(Files.readAllBytes(picture.toPath()), StandardCharsets.UTF_8);
        assertEquals(bytes, Phone.read(activity, attach.getData()));
        assertTrue((attach.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Share wraps a SEND_MULTIPLE intent in a chooser; a single picture gives exactly one
        // stream.
        Intent share = select(activity, R.id.nav_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        assertEquals(bytes, Phone.read(activity, streams.get(0)));

        select(activity, R.id.action_properties);
        // The properties dialog is found by its tag.
        Dialog properties = dialog(activity, "FileProperties");
        assertEquals("Name: b.jpg", text(properties, R.id.propName));
        assertEquals("Path: " + picture.getPath(), text(properties, R.id.propPath));
        assertEquals("Type: image/jpeg", text(properties, R.id.propType));
        assertEquals("Size: " + picture.length() + " B", text(properties, R.id.propSize));
    }

    @Test
    public void copyAndMoveGoBackToPasteIntoAnotherFolder() throws Exception {
        // SelectionManager.instance is shared, so it is reset first to clear any mode left over
        // from an earlier test.
        SelectionManager.instance.reset();
        File picture = picture("DCIM/Camera/b.jpg", 3000000L);
        File shots = picture("Pictures/Shots/c.png", 2000000L).getParentFile();
        MainActivity activity = Phone.start();
        int[] items = {R.id.action_copy, R.id.action_move};
        // Copy leaves b.jpg beside c.png in Shots. The move runs second, finds b.jpg already there
        // and so lands as b1.jpg, while the original leaves Camera.
        String[] after = {"b.jpg c.png", "b.jpg b1.jpg c.png"};
        for (int i = 0; i < items.length; i++) {
            view(activity, "Camera", "b.jpg");
            select(activity, items[i]);
            // Copy or move closes the full-screen view and returns to the bucket list, which shows
            // only b.jpg and offers paste.
            assertNull(activity.findViewById(R.id.pageImage));
            assertEquals("b.jpg", listed(activity));
            MenuItem paste = menu(activity).findItem(R.id.paste);
            assertTrue(paste.isVisible());
            // One back leaves the bucket for the bucket list, where Shots can be tapped.
            back(activity, 1);
            tap(activity, "Shots");
            assertTrue(menu(activity).findItem(R.id.paste).isVisible());
            menu(activity).performIdentifierAction(R.id.paste, 0);
            // Paste finishes off the main thread; the loop idles and sleeps up to 200 times, about
            // two seconds, until the mode returns to BROWSE.
            for (int wait = 0; wait < 200 && !"BROWSE".equals(SelectionManager.instance.getMode()); wait++) {
                Phone.idle();
                Thread.sleep(10);
            }
            Phone.idle();
            String[] names = shots.list();
            Arrays.sort(names);
            assertEquals(after[i], String.join(" ", names));
            assertEquals(i == 0, picture.exists());
            // The open list is refreshed to show every file now in Shots.
            assertEquals(names.length, list(activity).getCount());
            // Two backs return to the home, so the next pass can open Images again.
            back(activity, 2);
        }
    }

    @Test
    public void deleteAsksFirstThenRemovesThePictureAndGoesBack() throws Exception {
        File picture = picture("DCIM/Camera/b.jpg", 3000000L);
        picture("DCIM/Camera/a.jpg", 2000000L);
        MainActivity activity = view(Phone.start(), "Camera", "b.jpg");
        select(activity, R.id.delete);
        // Cancelling the confirmation keeps both the file and the full-screen view.
        dialog(activity, "FileDeleteConfirmation").findViewById(R.id.cancel).performClick();
        Phone.idle();
        assertTrue(picture.exists());
        assertTrue(activity.findViewById(R.id.pageImage) != null);

        select(activity, R.id.delete);
        Dialog confirm = dialog(activity, "FileDeleteConfirmation");
        // OK deletes the file, closes the dialog and the full-screen view, and the bucket list
        // then shows only a.jpg.
        confirm.findViewById(R.id.ok).performClick();
        Phone.idle();
        assertFalse(confirm.isShowing());
        assertFalse(picture.exists());
        assertNull(activity.findViewById(R.id.pageImage));
        assertEquals("a.jpg", listed(activity));
    }
}
