/*
 * Shows the settings screen from an XML resource, bound to the app's main preferences file, and
 * wires three entries: one opens the app's store listing and the other two open the about and
 * privacy activities. An interstitial is loaded when the fragment is created; showInterstitial
 * shows it if ready and always requests the next one, so each about or privacy tap can show at
 * most one ad.
 */
package com.valbedor.bubble.callscreen;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.valbedor.bubble.callscreen.util.AllData;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SettingPreference extends PreferenceFragment {
    InterstitialAd mInterstitialAd;

    /**
     * The null check lets this run before the ad object exists; in onCreate it is created just
     * before this call.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device_id)).build();
        if (this.mInterstitialAd != null) {
            this.mInterstitialAd.loadAd(adRequest);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The name and mode must be set before addPreferencesFromResource, or the preferences
        // bind to the default file.
        getPreferenceManager().setSharedPreferencesName(AllData.MAIN_PREFS);
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        addPreferencesFromResource(R.xml.settings);
        this.mInterstitialAd = new InterstitialAd(getActivity().getApplicationContext());
        this.mInterstitialAd.setAdUnitId(getResources().getString(R.string.int_ad_unit_id));
        requestNewInterstitial();
        findPreference("ratenow").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // Tries the store app's own uri scheme first; if no app handles it, the same
                    // listing opens as a web page.
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getActivity().getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                }
                // Returning true marks the click as handled so no default action follows.
                return true;
            }
        });
        findPreference("aboutus").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity().getApplicationContext(), AboutUsActivity.class));
                // The activity is started first; showInterstitial then shows an ad only if one has
                // loaded.
                showInterstitial();
                return true;
            }
        });
        findPreference("privacypolicy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity().getApplicationContext(), PrivacyPolicyActivity.class));
                showInterstitial();
                return true;
            }
        });
    }

    public void showInterstitial() {
        if (this.mInterstitialAd != null && this.mInterstitialAd.isLoaded()) {
            this.mInterstitialAd.show();
        }
        // A new ad is requested whether or not one was just shown.
        requestNewInterstitial();
    }
}
