// Stand-in for the ad SDK's interstitial (ad services are not rebuilt): it never loads, so isLoaded()
// is always false and show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() { return false; }

    public void show() {
    }
}
