// Stand-in for the ad SDK's AdListener (ad services are not rebuilt): a() is "ad closed".
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
