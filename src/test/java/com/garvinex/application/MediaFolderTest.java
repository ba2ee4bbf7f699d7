/*
 * Checks the app's Images and Videos tiles against files written under the emulated storage root.
 * Each test writes pictures or small placeholder files with chosen modified times and, where order
 * matters, sets the folder times after them. It then starts the app through Phone.start, which
 * registers the media store over the storage as it is then and grants storage, and taps a tile.
 * The helpers below read back what the grid or list draws (names with counts, thumbnails and
 * dates) for comparison with expected text. Files made after start reach the media store only
 * through scanned.
 */
package com.garvinex.application;

import static com.garvinex.application.Phone.dialog;
import static com.garvinex.application.Phone.list;
import static com.garvinex.application.Phone.listed;
import static com.garvinex.application.Phone.menu;
import static com.garvinex.application.Phone.open;
import static com.garvinex.application.Phone.select;
import static com.garvinex.application.Phone.tap;
import static com.garvinex.application.Phone.toolbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

/** Jobs 13-15: the media folders of the Images and Videos tiles. */
@RunWith(RobolectricTestRunner.class)
public class MediaFolderTest {
    /** A real picture of the given width, taken at the given time. */
    private static File picture(String path, int width, long taken) throws Exception {
        File file = new File(Phone.root(), path);
        file.getParentFile().mkdirs();
        // The height is three quarters of the width, so pictures of different widths differ in
        // size, and that alone makes sameAs in shows false; newest (48) and older (40) are told
        // apart that way.
        BufferedImage image = new BufferedImage(width, width * 3 / 4, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) image.setRGB(x, x * 3 / 4, 0xffffff * x / width);
        ImageIO.write(image, path.endsWith(".png") ? "png" : "jpg", file);
        // Set after writing, because the write stamps the file with the current time; the file's
        // modified time stands for when the picture was taken.
        file.setLastModified(taken);
        return file;
    }

    private static void modified(String folder, long time) {
        // Folder times set the default order of the folders, newest first, as the tests show;
        // writing a file into a folder changes its time, so this is called after that folder's
        // files are made.
        new File(Phone.root(), folder).setLastModified(time);
    }

    /** A file the phone's media scanner records after the app started. */
    private static void scanned(MainActivity activity, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        // The media store registered at start holds the storage as it was then, so a later file
        // reaches it only through this insert.
        activity.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
    }

    /** "name count" of each entry the shown view draws, e.g. "Camera 2, Shots 1". */
    private static String entries(MainActivity activity) {
        AdapterView<?> view = list(activity);
        // Grid cells and list rows keep the count in views with different ids, so the id follows
        // the kind of view shown.
        int count = view instanceof GridView ? R.id.childCount : R.id.noOfChildFile;
        StringBuilder text = new StringBuilder();
        // Walks the drawn child views rather than the adapter, so the text is what the item
        // layouts show; an item that is not laid out would be missing.
        for (int i = 0; i < view.getChildCount(); i++) {
            View item = view.getChildAt(i);
            text.append(i > 0 ? ", " : "").append(((TextView) item.findViewById(R.id.folderName)).getText())
                    .append(' ').append(((TextView) item.findViewById(count)).getText());
        }
        return text.toString();
    }

    /** Whether the item's image view shows the picture file's own pixels. */
    private static boolean shows(File picture, View item, int id) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) item.findViewById(id)).getDrawable();
        // Compares with the file decoded again rather than the image written, so JPEG's lossy
        // encoding doesn't matter; sameAs also fails when the sizes differ.
        return BitmapFactory.decodeFile(picture.getPath()).sameAs(drawable.getBitmap());
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void imagesShowEachFolderWithNameCountNewestThumbnailAndDate() throws Exception {
        File older = picture("DCIM/Camera/a.jpg", 40, 1615700000000L);
        File newest = picture("DCIM/Camera/b.jpg", 48, 1615809600000L);
        File shot = picture("Pictures/Shots/c.png", 56, 1599998400000L);
        File download = picture("Download/d.jpg", 64, 1500000000000L);
        // A text file and a video sit beside the pictures; the counts Camera 2 and Download 1 show
        // that neither is counted as an image.
        Phone.file("Download/notes.txt", "n");
        Phone.file("DCIM/Camera/clip.mp4", "v");
        // Folder times of 9, 8 and 7 million ms give the order Camera, Shots, Download.
        modified("DCIM/Camera", 9000000L);
        modified("Pictures/Shots", 8000000L);
        modified("Download", 7000000L);
        MainActivity activity = open(Phone.start(), R.id.images);
        assertEquals("Images", toolbar(activity).getTitle());
        assertEquals("Camera 2, Shots 1, Download 1", entries(activity));
        GridView grid = activity.findViewById(R.id.gridFiles);
        // Camera's grid thumbnail is its newest picture, b.jpg, not the older a.jpg.
        assertTrue(shows(newest, grid.getChildAt(0), R.id.image));
        assertFalse(shows(older, grid.getChildAt(0), R.id.image));
        assertTrue(shows(shot, grid.getChildAt(1), R.id.image));
        assertTrue(shows(download, grid.getChildAt(2), R.id.image));

        select(activity, R.id.action_listView);
        AdapterView<?> list = list(activity);
        assertEquals(R.id.listFiles, list.getId());
        assertEquals("Camera 2, Shots 1, Download 1", entries(activity));
        assertTrue(shows(newest, list.getChildAt(0), R.id.folderImage));
        // Each expected date matches the time of the newest picture in its folder, not the folder
        // times set above.
        assertEquals("15 Mar 2021", text(list.getChildAt(0), R.id.folderCreationDate));
        assertEquals("13 Sep 2020", text(list.getChildAt(1), R.id.folderCreationDate));
    }

    @Test
    public void videosShowEachFolderWithItsCount() throws Exception {
        // v1.mp4 is the only video in Camera, since p.jpg is not counted; Movies counts only
        // m.mp4, not the two clips in its subfolder.
        Phone.file("DCIM/Camera/v1.mp4", "1").setLastModified(1000000L);
        Phone.file("DCIM/Camera/p.jpg", "p");
        Phone.file("Movies/Clips/v2.mp4", "2").setLastModified(2000000L);
        File newest = Phone.file("Movies/Clips/v3.mp4", "3");
        newest.setLastModified(3000000L);
        Phone.file("Movies/m.mp4", "m");
        modified("DCIM/Camera", 9000000L);
        modified("Movies/Clips", 8000000L);
        // Set after Movies/Clips is filled, because making that subfolder changes the time of
        // Movies.
        modified("Movies", 7000000L);
        MainActivity activity = open(Phone.start(), R.id.videos);
        assertEquals("Video", toolbar(activity).getTitle());
        assertEquals("Camera 1, Clips 2, Movies 1", entries(activity));
        // Position 1 is Clips; its thumbnail is v3.mp4, whose time of 3000000 is later than v2's
        // 2000000.
        assertEquals(newest.getPath(), ((FileInfo) list(activity).getItemAtPosition(1)).getThumbnailPath());
    }

    @Test
    public void viewTypeIsKeptAndRefreshFromMenuOrSwipePicksUpNewPictures() throws Exception {
        picture("DCIM/Camera/a.jpg", 40, 1000000L);
        modified("DCIM/Camera", 9000000L);
        MainActivity activity = open(Phone.start(), R.id.images);
        assertEquals(R.id.gridFiles, list(activity).getId());
        // The grid button is hidden while the grid shows, and the list button while the list
        // shows.
        assertFalse(menu(activity).findItem(R.id.action_gridView).isVisible());
        select(activity, R.id.action_listView);
        assertEquals(R.id.listFiles, list(activity).getId());
        // Leaving the folders and opening the tile again keeps the list view chosen before.
        activity.onBackPressed();
        Phone.idle();
        open(activity, R.id.images);
        assertEquals(R.id.listFiles, list(activity).getId());
        assertTrue(menu(activity).findItem(R.id.action_gridView).isVisible());
        assertFalse(menu(activity).findItem(R.id.action_listView).isVisible());

        // Pictures/New appears only after a refresh; its folder time of 8000000 puts it after
        // Camera at 9000000.
        scanned(activity, picture("Pictures/New/n.jpg", 40, 2000000L));
        modified("Pictures/New", 8000000L);
        select(activity, R.id.action_refresh);
        assertEquals("Camera 1, New 1", entries(activity));

        scanned(activity, picture("Pictures/New/o.jpg", 40, 3000000L));
        modified("Pictures/New", 8000000L);
        View swipe = activity.findViewById(R.id.swipe_refresh_layout);
        long t = SystemClock.uptimeMillis();
        // A downward drag at x 50 from y 20 to y 400, with events 10 ms apart sharing one down
        // time, and the last move and the release at the same point.
        float[] ys = {20, 200, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 50, ys[i], 0));
        }
        Phone.idle();
        assertEquals("Camera 1, New 2", entries(activity));
    }

    @Test
    public void sortDialogOrdersByNameDateAndSizeBothWaysAndIsKept() throws Exception {
        // The pictures share one time, so only the folder times and file sizes differ; widths 900,
        // 30 and 300 give the size order the test expects, Alpha largest and beta smallest.
        picture("Pics/Alpha/a.png", 900, 1000000L);
        picture("Pics/beta/b.png", 30, 1000000L);
        picture("Pics/Gamma/g.png", 300, 1000000L);
        modified("Pics/Alpha", 3000000L);
        modified("Pics/beta", 1000000L);
        modified("Pics/Gamma", 2000000L);
        MainActivity activity = open(Phone.start(), R.id.images);
        // The default order is by folder time, newest first: Alpha 3000000, Gamma 2000000, beta
        // 1000000.
        assertEquals("Alpha 1, Gamma 1, beta 1", entries(activity));
        // The three arrays run in step: round i picks radios[i], then buttons[i], and expects
        // orders[i]; name order puts lowercase beta between Alpha and Gamma, so case is ignored.
        int[] radios = {R.id.rdbName, R.id.rdbName, R.id.rdbLastModified, R.id.rdbSize, R.id.rdbSize, R.id.rdbLastModified};
        int[] buttons = {R.id.ascending, R.id.descending, R.id.ascending, R.id.ascending, R.id.descending, R.id.descending};
        String[] orders = {"Alpha beta Gamma", "Gamma beta Alpha", "beta Gamma Alpha", "beta Gamma Alpha", "Alpha Gamma beta", "Alpha Gamma beta"};
        // The dialog opens with the last applied choice checked, starting from last modified.
        int checked = R.id.rdbLastModified;
        for (int i = 0; i < radios.length; i++) {
            select(activity, R.id.sort);
            Dialog dialog = dialog(activity, "SortBy");
            assertTrue(((RadioButton) dialog.findViewById(checked)).isChecked());
            dialog.findViewById(radios[i]).performClick();
            dialog.findViewById(buttons[i]).performClick();
            Phone.idle();
            assertFalse(dialog.isShowing());
            // Drops the counts, which are all 1, and the commas, leaving only the names.
            assertEquals(orders[i], entries(activity).replace(" 1", "").replace(",", ""));
            checked = radios[i];
        }
        select(activity, R.id.sort);
        Dialog dialog = dialog(activity, "SortBy");
        // Picking Name and then cancelling applies nothing, so after leaving and reopening, the
        // order is still the last one applied, by date descending.
        dialog.findViewById(R.id.rdbName).performClick();
        dialog.cancel();
        Phone.idle();
        activity.onBackPressed();
        Phone.idle();
        open(activity, R.id.images);
        assertEquals("Alpha, Gamma, beta", entries(activity).replace(" 1", ""));
    }

    @Test
    public void tappingABucketListsExactlyItsFilesInGridAndListView() throws Exception {
        picture("DCIM/Camera/a.jpg", 40, 1000000L);
        picture("DCIM/Camera/b.jpg", 40, 2000000L);
        Phone.file("DCIM/Camera/clip.mp4", "v");
        picture("Pictures/Shots/c.png", 40, 3000000L);
        // Old is a subfolder of Shots, so its picture must not appear when Shots is tapped.
        picture("Pictures/Shots/Old/o.png", 40, 3000000L);
        MainActivity activity = open(Phone.start(), R.id.images);
        tap(activity, "Camera");
        assertEquals("Images", toolbar(activity).getTitle());
        assertEquals("Camera", Phone.text(activity, R.id.txtPath));
        // Camera lists its pictures newest first, b.jpg at 2000000 before a.jpg, and leaves out
        // clip.mp4.
        assertEquals("b.jpg a.jpg", listed(activity));
        activity.onBackPressed();
        Phone.idle();
        select(activity, R.id.action_listView);
        tap(activity, "Shots");
        assertEquals("Shots", Phone.text(activity, R.id.txtPath));
        assertEquals("c.png", listed(activity));
    }
}
