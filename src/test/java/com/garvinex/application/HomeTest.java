package com.garvinex.application;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void startShowsCountsOfTheFilesOnTheStorage() throws Exception {
        Phone.file("DCIM/Camera/a.jpg", "a");
        Phone.file("DCIM/Camera/b.jpg", "b");
        Phone.file("Documents/r.pdf", "r");
        Phone.file("Download/x.zip", "x");
        Phone.file("Download/notes.txt", "n");
        MainActivity activity = Phone.start();
        assertEquals("2", Phone.text(activity, R.id.imgCnt));
        assertEquals("2", Phone.text(activity, R.id.documentsCnt));
        assertEquals("1", Phone.text(activity, R.id.compressedCnt));
        assertEquals("2", Phone.text(activity, R.id.downloadsCnt));
        assertEquals("5", Phone.text(activity, R.id.recentCnt));
    }
}
