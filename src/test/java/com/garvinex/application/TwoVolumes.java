package com.garvinex.application;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;

/**
 * The phone's part, for tests only: a phone with a second storage volume (a memory card) at
 * {@link #root}. As on a phone, the app's files folder on it lies under "root/Android/...".
 */
@Implements(className = "android.app.ContextImpl")
public class TwoVolumes extends ShadowContextImpl {
    static File root;

    @Implementation
    @Override
    protected File[] getExternalFilesDirs(String type) {
        File primary = super.getExternalFilesDirs(type)[0];
        return new File[]{primary, new File(root, "Android/data/com.garvinex.application/files")};
    }
}
