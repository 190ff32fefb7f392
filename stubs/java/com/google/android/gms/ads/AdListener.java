// Stand-in for the Mobile Ads SDK's AdListener: the callbacks an ad view reports to; as in the
// real SDK each does nothing unless the app overrides it.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
