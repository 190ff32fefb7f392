/*
 * Shows a full-screen overlay with a caller's name and number, and lets the user dismiss it, add
 * the number to a stored block list, open an SMS composer or call back. onCreate inflates the
 * layout, wires every button and the back key to this service, and adds the window. onStartCommand
 * then reads Number and Name from the intent extras and writes them into the text views. A
 * one-second delayed post also writes them. Each action that closes the overlay calls finish to
 * remove the view and then stopSelf to end the service.
 */
package com.valbedor.bubble.callscreen.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valbedor.bubble.callscreen.R;
import com.valbedor.bubble.callscreen.util.AllData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

public class CallBackService extends Service implements View.OnClickListener, View.OnKeyListener {

    private WindowManager mWindowManager;
    View root;
    RelativeLayout btn_close;
    RelativeLayout btn_block;
    RelativeLayout btn_message;
    RelativeLayout btn_callback;
    RelativeLayout loutCallBack;
    String Name,Number;
    TextView txt_number,txt_name;

    /**
     * Sets root to null after removing it, so a later call does nothing. Several paths can reach
     * this one after another, such as a back key followed by a click.
     */
    public void finish(){
        if (root != null && mWindowManager != null) {
            mWindowManager.removeView(root);
            root=null;
        }
    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound.
        return null;
    }



    @SuppressLint("InflateParams")
    @Override
    public void onCreate() {
        super.onCreate();
        // A system alert window that fills the screen, turns the screen on and shows over the lock
        // screen. It is translucent so transparent parts of the layout let the screen behind show
        // through.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                PixelFormat.TRANSLUCENT);
        params.screenOrientation= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        mWindowManager = ((WindowManager) getSystemService(WINDOW_SERVICE));
        root = LayoutInflater.from(this).inflate(R.layout.layout_call_back, null);
        // The view must be focusable to receive key events, or onKey would never see the back key.
        root.setOnKeyListener(this);
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        btn_close=(RelativeLayout)root.findViewById(R.id.ic_callback_close);
        btn_block=(RelativeLayout)root.findViewById(R.id.ic_callback_block);
        btn_message=(RelativeLayout)root.findViewById(R.id.ic_callback_message);
        btn_callback=(RelativeLayout)root.findViewById(R.id.ic_callback_call);
        loutCallBack=(RelativeLayout)root.findViewById(R.id.loutCallBack);
        txt_name=(TextView)root.findViewById(R.id.txt_call_back_contact_name);
        txt_number=(TextView)root.findViewById(R.id.txt_call_back_contact_number);
        btn_close.setOnClickListener(this);
        btn_block.setOnClickListener(this);
        btn_message.setOnClickListener(this);
        btn_callback.setOnClickListener(this);
        loutCallBack.setOnClickListener(this);
        final NativeExpressAdView adView = (NativeExpressAdView) root.findViewById(R.id.NativeadView);
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device_id)).build();

        // Load ad into the native ad view, shown once loaded
        adView.loadAd(adRequest);
        // The ad view stays hidden until onAdLoaded makes it visible, so a failed load leaves no
        // empty space on screen.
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

            // Tapping into the ad closes the overlay and stops the service, as the other dismiss
            // actions do.
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                finish();
                stopSelf();

            }
        });
        // onCreate runs before the first onStartCommand, so Number and Name are not yet set here.
        // This post writes them again one second later, after the extras have been read.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                txt_number.setText(Number);
                txt_name.setText(Name);
            }
        }, 1000);
        params.windowAnimations = android.R.style.Animation_InputMethod;
        // The window is added last, once all listeners, the ad setup and the animation are in
        // place.
        mWindowManager.addView(root, params);
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returns false, so the event is not consumed. Both the down and up events of a back press
        // reach this check, and the second finish finds root null and does nothing.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            finish();
            stopSelf();
        }
        return false;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.loutCallBack:
                finish();
                stopSelf();
                break;
            case R.id.ic_callback_close:
                finish();
                stopSelf();
                break;
            case R.id.ic_callback_block:

                // The block list is one comma-separated string, and the number is appended after a
                // comma. For example, a stored "111" plus Number "222" becomes "111,222".
                String blockList = getSharedPreferences(AllData.MAIN_PREFS, MODE_PRIVATE).getString(AllData.BLOCK_STRING, "");
                blockList = blockList+","+Number;
                SharedPreferences.Editor editor = getSharedPreferences(AllData.MAIN_PREFS, MODE_PRIVATE).edit();
                editor.putString(AllData.BLOCK_STRING, blockList);
                editor.apply();
                finish();
                stopSelf();
                break;
            case R.id.ic_callback_message:
                try {
                    // Builds an sms: URI for Number with an empty body. NEW_TASK is needed because
                    // the activity starts from a service context rather than an activity.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", Number, null));
                    sendIntent.putExtra("sms_body", "");
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(sendIntent);
                    finish();
                    stopSelf();
                } catch (Exception ex) {
                    // On any failure the user sees a toast, and the overlay still closes.
                    Toast.makeText(getApplicationContext(), "SMS failed, please try again.", Toast.LENGTH_LONG).show();
                    ex.printStackTrace();
                    finish();
                    stopSelf();
                }
                break;
            case R.id.ic_callback_call:
                Uri callUri = Uri.parse("tel:" + Uri.encode(Number));
                Intent callIntent = new Intent(Intent.ACTION_CALL, callUri);
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // CALL_PHONE is checked at runtime. Without it a toast is shown and the method
                // returns, so the overlay stays open and the user can retry after granting the
                // permission.
                if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(getApplicationContext(), "Call failed, please try again after grant Phone permissions",Toast.LENGTH_LONG).show();
                    return;
                }
                getApplicationContext().startActivity(callIntent);
                finish();
                stopSelf();
                break;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The overlay already exists because onCreate ran first, so the views can be filled here.
        Number = intent.getExtras().getString("Number");
        Name = intent.getExtras().getString("Name");
        // A later start while the overlay is shown brings a new caller.
        txt_number.setText(Number);
        txt_name.setText(Name);
        // START_NOT_STICKY means the service is not recreated if the system kills it.
        return START_NOT_STICKY;
    }
}
