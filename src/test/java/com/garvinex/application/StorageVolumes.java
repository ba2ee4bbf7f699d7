package com.garvinex.application;

import static org.junit.Assert.assertTrue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;

/**
 * The phone's part, for tests only: a phone with more storage volumes (memory cards) at
 * {@link #cards}. As on a phone, the app's files folder on each lies under "card/Android/...", and a
 * card that is unavailable (null) gives a null entry.
 */
@Implements(className = "android.app.ContextImpl")
public class StorageVolumes extends ShadowContextImpl {
    static File[] cards;

    /** A memory card, inserted. */
    static File card() {
        File card = new File(Phone.root().getParentFile(), "card");
        assertTrue(card.mkdirs());
        cards = new File[]{card};
        return card;
    }

    @Implementation
    @Override
    protected File[] getExternalFilesDirs(String type) {
        File[] dirs = new File[cards.length + 1];
        dirs[0] = super.getExternalFilesDirs(type)[0];
        for (int i = 0; i < cards.length; i++) {
            dirs[i + 1] = cards[i] == null ? null : new File(cards[i], "Android/data/com.garvinex.application/files");
        }
        return dirs;
    }
}
