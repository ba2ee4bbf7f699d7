/*
 * Robolectric tests for the home screen. They check the launch (toolbar, drawer rows, ad view and
 * the stored launch count) and how the storage permission decides whether tile counts and storage
 * stats are filled. They also check that each count matches files written under Phone.root and
 * apps registered with the package manager, and which fragment and arguments each tile opens.
 * KeptCursors replaces the media provider so that the counts test can check that every cursor the
 * home queried was closed.
 */
package com.garvinex.application;

import static com.garvinex.application.Phone.app;
import static com.garvinex.application.Phone.open;
import static com.garvinex.application.Phone.shown;
import static com.garvinex.application.Phone.toolbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import phone.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /** The MediaStore stand-in, keeping each cursor that it hands out. */
    public static class KeptCursors extends MediaStoreProvider {
        /**
         * Static, so it is shared by every provider instance; the counts test clears it before
         * registering the provider.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    @Test
    public void startShowsToolbarDrawerBannerAndHomeAndStoresTheLaunch() {
        MainActivity activity = Phone.start();
        Toolbar toolbar = toolbar(activity);
        assertEquals("File Manager", toolbar.getTitle());
        // The toolbar's button opens the drawer; with one volume it offers no memory card.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Clicks every ImageButton child of the toolbar, which opens the drawer.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        NavigationView nav = activity.findViewById(R.id.nav_view);
        StringBuilder rows = new StringBuilder();
        // Joins the row titles with ';' so the whole drawer is checked in order in a single
        // comparison.
        for (int i = 0; i < nav.getChildCount(); i++) rows.append(((TextView) nav.getChildAt(i)).getText()).append(';');
        assertEquals("Share app;Rate app;Other apps;Help;About;Settings;Internal memory;Category;", rows.toString());
        assertNotNull(activity.findViewById(R.id.adView));
        assertTrue(shown(activity) instanceof CategoryFragment);
        // A single start leaves 2 in the stored launch counter.
        assertEquals(2, prefs(activity).getInt("noOfLaunch", 0));
    }

    @Test
    @Config(shadows = StorageVolumes.class)
    public void withoutStorageTheHomeAsksAndOnlyAGrantFillsCounts() throws Exception {
        // A second volume is created so that the second stats line can be checked too.
        StorageVolumes.card();
        Phone.file("DCIM/Camera/a.jpg", "a");
        Phone.mediaStore();
        MainActivity activity = Phone.launch().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The home asks for storage access at launch with request code 101, and leaves the counts
        // empty until it is answered.
        assertEquals(101, request.requestCode);
        assertEquals("", Phone.text(activity, R.id.imgCnt));
        // A denial leaves the counts and both stats lines empty.
        activity.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("", Phone.text(activity, R.id.imgCnt));
        assertEquals("", Phone.text(activity, R.id.storage1MemStats1));
        assertEquals("", Phone.text(activity, R.id.storage1MemStats2));
        Phone.grant();
        // Only after the grant are the counts and both stats lines filled.
        activity.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("1", Phone.text(activity, R.id.imgCnt));
        assertEquals("1", Phone.text(activity, R.id.recentCnt));
        assertTrue(Phone.text(activity, R.id.storage1MemStats1).startsWith("Total:"));
        assertTrue(Phone.text(activity, R.id.storage1MemStats2).startsWith(" Total:"));
    }

    @Test
    public void countsMatchTheFilesAndAppsOnThePhone() throws Exception {
        Phone.file("DCIM/Camera/a.jpg", "a");
        Phone.file("Movies/m.mp4", "m");
        Phone.file("Movies/n.mp4", "n");
        Phone.file("Music/s.mp3", "s");
        Phone.file("Documents/r.pdf", "r");
        Phone.file("Documents/t.docx", "t");
        Phone.file("Download/x.zip", "x");
        Phone.file("Download/y.rar", "y");
        Phone.file("Download/z.apk", "z");
        // The flag marks clock as a system app: notes and chess give two user apps, and clock is
        // the one system app.
        app("org.example.notes", false);
        app("org.example.chess", false);
        app("org.example.clock", true);
        KeptCursors.cursors.clear();
        // KeptCursors is registered under the "media" authority, which MediaStore queries use.
        Robolectric.setupContentProvider(KeptCursors.class, "media");
        Phone.grant();
        MainActivity activity = Phone.launch().get();
        // A configuration change that the screen takes in place lays the home out afresh.
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        assertEquals("1", Phone.text(activity, R.id.imgCnt));
        assertEquals("2", Phone.text(activity, R.id.videoCnt));
        assertEquals("1", Phone.text(activity, R.id.musicCnt));
        // The app itself is a user app with a launcher entry too.
        assertEquals("3", Phone.text(activity, R.id.userAppsCnt));
        assertEquals("1", Phone.text(activity, R.id.systemAppsCnt));
        // Documents counts the pdf and the docx; compressed counts the zip and the rar but not the
        // apk; downloads counts all three files in Download.
        assertEquals("2", Phone.text(activity, R.id.documentsCnt));
        assertEquals("2", Phone.text(activity, R.id.compressedCnt));
        assertEquals("3", Phone.text(activity, R.id.downloadsCnt));
        // Recent counts all nine files written above.
        assertEquals("9", Phone.text(activity, R.id.recentCnt));
        assertTrue(Phone.text(activity, R.id.storage1MemStats1).startsWith("Total:"));
        // Every count's cursor is closed, on each of the two fills.
        assertEquals(12, KeptCursors.cursors.size());
        for (Cursor cursor : KeptCursors.cursors) assertTrue(cursor.isClosed());
        // One volume: no external storage.
        assertEquals(View.GONE, activity.findViewById(R.id.externalMemory).getVisibility());
    }

    @Test
    @Config(shadows = StorageVolumes.class)
    public void aSecondVolumeShowsItsStatsAndOpensItsRoot() {
        File card = StorageVolumes.card();
        MainActivity activity = Phone.start();
        // Sizes are shown in GB of 1024^3 bytes with up to two decimals, so for example 10.5 GB
        // shows as "10.5GB".
        DecimalFormat df = new DecimalFormat("#.##");
        double gb = 1024.0 * 1024 * 1024;
        assertTrue(Phone.text(activity, R.id.storage1MemStats2).startsWith(" Total:" + df.format(card.getTotalSpace() / gb) + "GB\n Free:"));
        assertTrue(Phone.text(activity, R.id.storage1MemStats1).startsWith("Total:" + df.format(Phone.root().getTotalSpace() / gb) + "GB\n Free:"));
        assertNotNull(((ImageView) activity.findViewById(R.id.storage2)).getDrawable());
        assertNotNull(((ImageView) activity.findViewById(R.id.storage1)).getDrawable());
        // The external tile opens the card's root, and the toolbar title is the card folder's
        // name.
        open(activity, R.id.externalMemory);
        assertEquals(card.getAbsolutePath(), shown(activity).getArguments().getString("homeDir"));
        assertEquals(card.getName(), toolbar(activity).getTitle());
    }

    @Test
    public void eachTileOpensItsScreenWithItsArguments() throws Exception {
        Phone.file("Download/x.zip", "x");
        MainActivity activity = Phone.start();
        String root = Phone.root().getAbsolutePath();
        int[] tiles = {R.id.internalMemory, R.id.downloads, R.id.images, R.id.videos, R.id.music, R.id.userApps,
                R.id.systemApps, R.id.compressed, R.id.documents, R.id.recent};
        // A null dir means a MediaFolderFragment, used for images and videos. "" means a browser
        // with an empty homeDir for a category list. Only the first two tiles browse real folders.
        String[] dirs = {root, root + "/Download", null, null, "", "", "", "", "", ""};
        String[] categories = {null, null, "Images", "Video", "Audio", "User Apps", "System Apps", "Compressed",
                "Documents", "Recent"};
        String[] titles = {"Internal", "Download", null, null, "Audio", "User Apps", "System Apps", "Compressed",
                "Documents", "Recent"};
        for (int i = 0; i < tiles.length; i++) {
            open(activity, tiles[i]);
            Fragment shown = shown(activity);
            Bundle args = shown.getArguments();
            assertEquals(dirs[i] == null ? MediaFolderFragment.class : FileBrowserFragment.class, shown.getClass());
            assertEquals(dirs[i], args.getString("homeDir"));
            assertEquals(categories[i], args.getString("category"));
            // SelMedia is 1 for images and 2 for videos.
            if (dirs[i] == null) assertEquals(i == 2 ? 1 : 2, args.getInt("SelMedia"));
            // A null title means the title is not checked for that tile.
            if (titles[i] != null) assertEquals(titles[i], toolbar(activity).getTitle());
            // Back returns to the home after each tile, so each tile is opened from the same
            // screen.
            activity.onBackPressed();
            Phone.idle();
            assertTrue(shown(activity) instanceof CategoryFragment);
        }
    }

    private static android.content.SharedPreferences prefs(MainActivity activity) {
        // The preferences file is named after app_name; it holds the launch counter that launches
        // in DrawerTest writes.
        return activity.getSharedPreferences(activity.getString(R.string.app_name), Context.MODE_PRIVATE);
    }
}
