// Stand-in for the Mobile Ads SDK's InterstitialAd: no ad ever loads, so isLoaded() stays false
// and show() has nothing to show (the real SDK ignores show() before a load completes).
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    /** The unit id only matters to the real SDK's server. */
    public void setAdUnitId(String adUnitId) {
    }

    /** No ad fills the unit; with no listener to tell, the request ends here. */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
