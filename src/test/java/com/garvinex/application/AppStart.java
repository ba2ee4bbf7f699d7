/*
 * Runs the app's start-up once under Robolectric with native graphics and prints the home screen's
 * state to standard output. It points external storage at the optional "storage" property,
 * launches MainActivity through Phone, prints the storage root, toolbar title, each category
 * tile's count and the memory figures, then draws the window into a PNG.
 */
package com.garvinex.application;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

/**
 * The app's start under Robolectric: mvn -q test -Dtest=AppStart [-Dstorage=DIR]. It does the
 * phone's part (the storage folder, the MediaStore stand-in, the user's storage grant), starts
 * MainActivity and prints what the home screen shows; it saves a screenshot to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        String storage = System.getProperty("storage", "");
        // An empty or unset property keeps Robolectric's default external storage folder; a
        // relative path is resolved against the working directory.
        if (!storage.isEmpty()) {
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(storage).toAbsolutePath());
        }
        MainActivity activity = Phone.start();
        System.out.println("Storage: " + Phone.root());
        System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // Labels and tile ids are paired by index, so both arrays must keep the same order and
        // length.
        String[] names = {"Images", "Videos", "Music", "User Apps", "System Apps", "Compressed", "Documents", "Downloads", "Recent"};
        int[] ids = {R.id.imgCnt, R.id.videoCnt, R.id.musicCnt, R.id.userAppsCnt, R.id.systemAppsCnt, R.id.compressedCnt,
                R.id.documentsCnt, R.id.downloadsCnt, R.id.recentCnt};
        for (int i = 0; i < ids.length; i++) {
            System.out.println(names[i] + " " + Phone.text(activity, ids[i]));
        }
        System.out.println("Internal storage: " + Phone.text(activity, R.id.storage1MemStats1).replace("\n", " "));
        // The external line is printed only when the external memory card is visible on the home
        // screen.
        if (activity.findViewById(R.id.externalMemory).getVisibility() == View.VISIBLE) {
            System.out.println("External storage: " + Phone.text(activity, R.id.storage1MemStats2).replace("\n", " "));
        }
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; native graphics mode is what lets
        // drawing into it produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Relative to the working directory, so the target folder must already exist for the
        // stream to open.
        File shot = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + shot.getAbsolutePath());
    }
}
