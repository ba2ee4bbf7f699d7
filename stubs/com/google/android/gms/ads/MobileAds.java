// Stand-in for the ad SDK's initializer (ad services are not rebuilt): does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
