/*
 * Shows a completion screen where a spinner with "Please wait..." turns into a rotating success
 * icon once the native ad either loads or fails. Around it sit a banner ad, rate, feedback and
 * share buttons, and a promoted-app card. onCreate reads the network country code before calling
 * setupview, which binds views and starts the native ad. When a Wi-Fi or mobile connection is up,
 * setupview also starts a background task that posts to the ad server. The task's onPostExecute
 * fills the card's title, description and icon and replaces link1, the package id that the card's
 * click listener opens in the store.
 */
package com.valbedor.bubble.callscreen;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valbedor.bubble.callscreen.util.AllData;
import com.valbedor.bubble.callscreen.util.JSONParser;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends AppCompatActivity {


    /**
     * A single parser instance, used by the background task to perform the POST request.
     */
    JSONParser jasonParser_ad = new JSONParser();

    CardView mCardViewShare,mCardviewAd1;
    TextView txt_desc_ad1,txt_success;
    ImageView ic_ad_icon1,ic_success;

    /**
     * Written by doInBackground on a worker thread and read by onPostExecute on the main thread;
     * AsyncTask runs the two in that order and makes the write visible to the read.
     */
    JSONObject json_ad;
    Toolbar toolbar;
    Button btn_feedback ,btn_ratenow ;
    ProgressBar prog_success;
    /**
     * Network country ISO from TelephonyManager, read in onCreate before setupview so the task can
     * send it.
     */
    String countryCodeValue;
    /**
     * link1 starts as a fixed package id, so tapping the card before or without a server reply
     * opens that package's store page; icon1, desc1 and title1 stay null until a reply arrives.
     */
    String link1="com.valbedor.instasaver",icon1,desc1,title1;
    TextView txt_title_ad1;

    /**
     * Example: manufacturer "abc" and model "abc x1" gives "Abc X1"; model "x1" gives "Abc x1",
     * since only the manufacturer part is capitalized. The prefix test is case-sensitive.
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
     * Upper-cases the first letter of each whitespace-separated word. A digit or symbol does not
     * clear the pending flag, so "x1 2b" becomes "X1 2B". Null or empty input is returned
     * unchanged.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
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


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupview() {

        ic_success = (ImageView) findViewById(R.id.ic_success);

        mCardviewAd1 = (CardView) findViewById(R.id.CardViewAd1);
        mCardViewShare = (CardView) findViewById(R.id.CardViewShare);

        btn_feedback = (Button) findViewById(R.id.btn_feedbak);
        btn_ratenow = (Button) findViewById(R.id.btn_ratenow);

        prog_success = (ProgressBar) findViewById(R.id.prog_success);

        txt_success = (TextView) findViewById(R.id.txt_success);

        ic_ad_icon1 = (ImageView) findViewById(R.id.ic_ad_icon1);

        txt_title_ad1 = (TextView) findViewById(R.id.txt_title_ad1);
        txt_desc_ad1 = (TextView) findViewById(R.id.txt_desc_ad1);

        txt_success.setText("Please wait...");


        // Kept final so the listener can make it visible once an ad loads; until then it stays
        // GONE.
        final NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.NativeadView);
        // The test device id comes from a string resource; requests from that device are served
        // test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device_id)).build();
        adView.loadAd(adRequest);
        adView.setVisibility(View.GONE);
        // Both outcomes stop the spinner and spin the success icon for 1500 ms, so the wait state
        // ends whether or not an ad arrives; only onAdLoaded reveals the ad.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                ic_success.setVisibility(View.VISIBLE);
                prog_success.setVisibility(View.GONE);

                ObjectAnimator animator = (ObjectAnimator) AnimatorInflater.loadAnimator(MessageActivity.this, R.animator.rotate);
                animator.setTarget(ic_success);
                animator.setDuration(1500);
                animator.start();

                txt_success.setText("Success");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
                ic_success.setVisibility(View.VISIBLE);
                prog_success.setVisibility(View.GONE);

                ObjectAnimator animator = (ObjectAnimator) AnimatorInflater.loadAnimator(MessageActivity.this, R.animator.rotate);
                animator.setTarget(ic_success);
                animator.setDuration(1500);
                animator.start();

                txt_success.setText("Success");
            }
        });

        // Without Wi-Fi or mobile data the task is not started, so the card keeps its layout texts
        // and the default link1.
        if (HaveNetworkConnection()) {
            Log.i("success_ad", "Called");
            new BackgroundAsyncTask_load_ad().execute();
        }
    }


    /**
     * Returns true when any network whose type name is WIFI or MOBILE, compared ignoring case,
     * reports connected; other network types are not counted.
     */
    public boolean HaveNetworkConnection() {
        boolean have_WIFI = false;
        boolean have_MobileData = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = cm.getAllNetworkInfo();
        for (NetworkInfo ni : info) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    have_WIFI = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    have_MobileData = true;
        }
        return have_WIFI || have_MobileData;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window settings are applied before super.onCreate and setContentView; feature requests
        // must come before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(" ");
        }

        // getNetworkCountryIso reports the country of the network the phone is registered on.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        countryCodeValue = tm.getNetworkCountryIso();

        setupview();

        // The banner ad stays hidden until it loads; a failed load leaves it GONE.
        final AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device_id)).build();
        mAdView.loadAd(adRequest);
        mAdView.setVisibility(View.GONE);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });


        btn_ratenow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tries the store app's market: scheme first and falls back to the web page
                    // when no app handles it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
        btn_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager pm = getApplicationContext().getPackageManager();
                PackageInfo pInfo = null;

                try {
                    // If the lookup throws, pInfo stays null, version stays null, and the subject
                    // text ends in "null".
                    pInfo = pm.getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                String version = null;
                if (pInfo != null) {
                    version = pInfo.versionName;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.developer_email)});
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + version);
                // The body carries the readable device name and the numeric API level.
                intent.putExtra(Intent.EXTRA_TEXT, "Device: " + getDeviceName() + "\nSystemVersion: " + Build.VERSION.SDK_INT);
                startActivity(Intent.createChooser(intent, "Send Email"));
            }
        });

        mCardviewAd1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Uses whatever link1 holds at tap time: the default package or the one from
                    // the server.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + link1)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + link1)));
                }
            }
        });

        mCardViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out " + getResources().getString(R.string.app_name) + ", the free app for customize your call screen. https://play.google.com/store/apps/details?id=" + getPackageName());
                Intent shareChooser = Intent.createChooser(shareIntent, "Share " + getString(R.string.app_name));
                startActivity(shareChooser);

            }
        });

    }

    // Fetches a single promoted app from the ad server and shows it in the ad card
    private class BackgroundAsyncTask_load_ad extends AsyncTask<Void, Integer, Void> {

        /**
         * Sends five form fields by POST: the ads flag, a limit of 1, the country, this package
         * and the type. The parsed response, or null, lands in json_ad for onPostExecute.
         */
        @Override
        protected Void doInBackground(Void... arg0) {

            List<NameValuePair> params_ad = new ArrayList<>();
            params_ad.add(new BasicNameValuePair("Ads", "true"));
            params_ad.add(new BasicNameValuePair("Limit", "1"));
            params_ad.add(new BasicNameValuePair("Country", countryCodeValue));
            params_ad.add(new BasicNameValuePair("Package", getPackageName()));
            params_ad.add(new BasicNameValuePair("Type", "CallScreen"));
            json_ad = jasonParser_ad.makeHttpRequest(AllData.getAdlink() + "ValbeDorAds/diy_lock_api.php", "POST", params_ad);


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {
                // A null result skips all updates and leaves the card as it was.
                if (json_ad != null) {
                    int success_ad = json_ad.getInt("success");

                    // A success value of 1 or more means the ad entry sits under the key "1" of
                    // the response.
                    if (success_ad >= 1) {

                        JSONObject data_ad = json_ad.getJSONObject("1");

                        // Fields are assigned one by one. If a later getString throws, earlier
                        // ones such as link1 already hold the new values while the texts and icon
                        // are not updated.
                        icon1 = data_ad.getString("AdIcon");
                        link1 = data_ad.getString("AdLink");
                        desc1 = data_ad.getString("AdDesc");
                        title1 = data_ad.getString("AdTitle");

                        // Turns escaped "\/" sequences into plain "/" so the icon path can be
                        // appended to a URL.
                        icon1 = icon1.replace("\\/", "/");


                        txt_title_ad1.setText(title1);
                        txt_desc_ad1.setText(desc1);

                        // The icon URL is the ad base link, then "ValbeDorAds/", then the relative
                        // icon path.
                        Picasso.with(getApplicationContext()).load(AllData.getAdlink() + "ValbeDorAds/" + icon1).into(ic_ad_icon1);
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }






}
