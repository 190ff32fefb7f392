/*
 * Builds the "more" screen: it inflates the layout and wires a share card, a rate button, a
 * feedback button and a promoted-app card to outgoing intents, then starts a native ad load.
 * onCreateView stores the package name, application context and network country code in fields
 * that the click listeners and the background task read later. When a connected Wi-Fi or mobile
 * network is found, BackgroundAsyncTask_load_ad posts those values to the ad server. Its
 * onPostExecute then fills the promoted-app card's title, description and icon and replaces link1,
 * so the card opens whichever package was loaded last.
 */
package com.valbedor.bubble.callscreen.fragments;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valbedor.bubble.callscreen.R;
import com.valbedor.bubble.callscreen.util.AllData;
import com.valbedor.bubble.callscreen.util.JSONParser;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_More extends Fragment {

    /**
     * Package opened by the promoted-app card; it starts as a fixed default and is overwritten by
     * AdLink once an ad response is parsed.
     */
    String link1="com.valbedor.instasaver";
    String mPackageName;
    CardView mCardViewShare,mCardviewAd1;
    Button btn_feedback,btn_ratenow;
    Context mContext;
    JSONParser jasonParser_ad = new JSONParser();
    JSONObject json_ad;
    /**
     * The icon, description and title are filled in onPostExecute from the ad JSON;
     * countryCodeValue is set in onCreateView before the task starts, so the request can send it.
     */
    String icon1, desc1, title1,countryCodeValue;
    ImageView ic_ad_icon;
    TextView TxtAppTitle,TxtAppDesc;
    /**
     * Upper-cases the first letter at the start and the first letter after any whitespace, and
     * copies every other character unchanged; null or empty input is returned as is. Example:
     * "acme phone" gives "Acme Phone", and "1st gen" gives "1St Gen".
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            // Only a letter clears the flag, so leading digits or punctuation leave it set and the
            // next letter is raised, which is how "1st" becomes "1St".
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }
    /**
     * Avoids repeating the maker when the model already starts with it. Example: manufacturer
     * "acme" with model "acme X1" gives "Acme X1", and with model "Z2" gives "Acme Z2". startsWith
     * is case sensitive, so model "Acme X1" gives "Acme Acme X1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }
    /**
     * The view is hidden right after the request is issued and shown only from onAdLoaded, so a
     * failed load leaves it gone.
     */
    private void showNativeAd(View rootView) {
        final NativeExpressAdView adView = (NativeExpressAdView) rootView.findViewById(R.id.NativeadView);
        // Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device_id)).build();
        adView.loadAd(adRequest);
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Walks every network that ConnectivityManager reports and returns true when any entry whose
     * type name is WIFI or MOBILE (any case) is connected; other types are ignored, and an empty
     * array gives false.
     */
    public boolean HaveNetworkConnection() {
        boolean HaveConnectedWifi = false;
        boolean HaveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    HaveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    HaveConnectedMobile = true;
        }
        return HaveConnectedWifi || HaveConnectedMobile;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_more, container, false);
        // Both values are kept in fields because the click listeners and the async task run after
        // this method returns; the application context is stored rather than the activity.
        mPackageName=getActivity().getPackageName();
        mContext= getActivity().getApplicationContext();

        showNativeAd(v);
        mCardviewAd1 =(CardView)v.findViewById(R.id.CardViewAd1);
        mCardViewShare=(CardView)v.findViewById(R.id.CardViewShare);
        btn_feedback=(Button)v.findViewById(R.id.btn_feedbak);
        btn_ratenow=(Button)v.findViewById(R.id.btn_ratenow);
        ic_ad_icon = (ImageView) v.findViewById(R.id.ic_ad_icon);
        TxtAppTitle = (TextView) v.findViewById(R.id.TxtAppTitle);
        TxtAppDesc= (TextView) v.findViewById(R.id.TxtAppDesc);
        // The network country ISO code is read once here and later sent as the Country form field.
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        countryCodeValue = tm.getNetworkCountryIso();
        mCardViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The shared text joins the app name with a store web address built from this
                // app's package name.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Check out " +
                        getResources().getString(R.string.app_name) +
                        ", the free app for customize your call screen. " + "https://play.google.com/store/apps/details?id=" + mPackageName);
                startActivity(Intent.createChooser(sharingIntent, "Share "+getString(R.string.app_name)));
            }
        });
        btn_ratenow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The market: scheme is tried first; if no activity can handle it, the
                // ActivityNotFoundException falls back to the web store page for the same package.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + mPackageName)));
                }
            }
        });
        btn_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager manager=mContext.getPackageManager();
            PackageInfo info = null;
            try {
                // A failed lookup is only logged and leaves info null; the subject then ends in
                // "null", because string concatenation prints a null version.
                info = manager.getPackageInfo(
                        mPackageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String version_code = null;
            if (info != null) {
                version_code = info.versionName;
            }

            Intent i = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle email.
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.developer_email)});
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + version_code);
            // Example body: "Device: Acme Z2" on one line and "SystemVersion: 23" on the next,
            // built from getDeviceName and the numeric SDK level.
            i.putExtra(Intent.EXTRA_TEXT, "Device: "+getDeviceName()+ "\nSystemVersion: " + Build.VERSION.SDK_INT );
            startActivity(Intent.createChooser(i, "Send Email"));

            }
        });
        mCardviewAd1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // link1 is read at click time, so after a successful ad load the card opens the
                // package from AdLink rather than the default.
                try {
                    startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + link1)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + link1)));
                }

            }
        });
        // The ad request runs only when a Wi-Fi or mobile connection is up; otherwise the card
        // keeps its layout content and the default link1.
        if (HaveNetworkConnection()){
            new BackgroundAsyncTask_load_ad().execute();
        }
        return v;
    }
    /**
     * Sends the POST off the UI thread and applies the response on it; the json_ad field carries
     * the result between the two steps.
     */
    private class BackgroundAsyncTask_load_ad extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            // The five form fields request one ad of type CallScreen for this package and country.
            List<NameValuePair> params1 = new ArrayList<NameValuePair>();
            params1.add(new BasicNameValuePair("Ads", "true"));
            params1.add(new BasicNameValuePair("Limit", "1"));
            params1.add(new BasicNameValuePair("Country", countryCodeValue));
            params1.add(new BasicNameValuePair("Package", mPackageName));
            params1.add(new BasicNameValuePair("Type", "CallScreen"));
            // The response is stored in the field rather than returned, and onPostExecute reads it
            // from there.
            json_ad = jasonParser_ad
                    .makeHttpRequest(AllData.getAdlink() + "ValbeDorAds/diy_lock_api.php",
                            "POST", params1);
            return null;
        }
        @Override
        protected void onPostExecute(final Void unused) {
            try {
                // A null response or a success value below 1 leaves the card untouched.
                if (json_ad != null)
                    if ((json_ad.getInt("success") >= 1)) {
                        // The ad is read under the key "1", which matches the Limit of one sent
                        // with the request.
                        JSONObject ad = json_ad.getJSONObject("1");
                        icon1 = ad.getString("AdIcon");
                        link1 = ad.getString("AdLink");
                        desc1 = ad.getString("AdDesc");
                        title1 = ad.getString("AdTitle");
                        // Turns JSON-escaped "\/" sequences into plain slashes before the path is
                        // appended to the base URL.
                        icon1 = icon1.replace("\\/","/");

                        TxtAppTitle.setText(title1);
                        TxtAppDesc.setText(desc1);
                        // The icon URL is the ad base link, then "ValbeDorAds/", then the icon
                        // path.
                        Picasso.with(mContext)
                                .load(AllData.getAdlink() + "ValbeDorAds/" +icon1)
                                .into(ic_ad_icon);
                    }

            } catch (JSONException e) {
                // A missing key or wrong type stops the update partway and is only logged; fields
                // assigned before the failure keep their new values. For example, if AdDesc is
                // absent, icon1 and link1 have already been replaced.
                e.printStackTrace();
            }
        }
    }


}
