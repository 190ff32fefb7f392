// Stand-in for the Mobile Ads SDK's AdRequest: a plain request object; no ad is ever served.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code every load reports: the server had no ad to fill the slot. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        /** Test devices only matter to the real SDK; the request is the same either way. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
