/*
 * Shows an outgoing-call screen as a system overlay window rather than an activity. onCreate
 * inflates two views: root, the full-screen call UI that is added at once, and rootBack, a strip
 * as high as the status bar. onStartCommand then fills root with the dialled number, the contact
 * name, the contact photo or a background, and starts the call timer. onClick swaps between the
 * two views, toggles mute and speaker, or ends the call by reflection and hands the number and
 * name to CallBackService. A call-state listener, registered two seconds after creation, stops the
 * service when the call goes idle, and onDestroy unregisters it and removes whichever view is
 * attached.
 */
package com.valbedor.bubble.callscreen.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.a;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.valbedor.bubble.callscreen.R;
import com.valbedor.bubble.callscreen.util.AllData;
import com.valbedor.bubble.callscreen.util.Preferences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Implements View.OnClickListener for the call buttons and the back strip, and View.OnKeyListener
 * for the back key on root.
 */
public class OutService extends Service implements View.OnClickListener, View.OnKeyListener {
    ImageView btn_call_decline, img_speaker, img_mute, img_background, img_contact;
    TextView txt_outgoing_number, txt_outgoing_name;

    RelativeLayout TapToBackLayout;
    /**
     * Window parameters for root, built in onCreate: match-parent size, TYPE_SYSTEM_ERROR,
     * portrait, and an enter/exit animation chosen from preferences.
     */
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * Window parameters for rootBack: full width, status-bar height, pinned to the top and not
     * focusable, so it never takes key input from other apps.
     */
    private WindowManager.LayoutParams mLayoutParams_back;
    private WindowManager mWindowManager;
    Chronometer txt_sec;
    Typeface FontMedium, FontLight, FontThin;
    RelativeLayout btn_addcall, btn_contact, btn_keypad, btn_facetime, btn_mute, btn_speaker, ic_btn_mute_border, ic_btn_speaker_border;

    View root;
    View rootBack;

    /**
     * Set by onStartCommand and read by retrieveContactPhoto, the decline button and the name
     * lookup.
     */
    String Outgoing_Number;

    /**
     * isBack starts false because root is the view onCreate attaches. mNumberFormt and mBakcpress
     * stay null until an intent with extras arrives, so they are tested with Boolean.TRUE.equals.
     */
    Boolean isBack = false, mNumberFormt, mBakcpress;

    SharedPreferences preferences;

    /**
     * Works from the right end of the string in three passes, so the digits need no fixed
     * position. For example, "5551234567" becomes "555123-4567", then "555)123-4567", then
     * "(555)123-4567". An 11-digit "15551234567" ends as "1(555)123-4567".
     */
    public static String formatPhoneNumber(String number) {
        try {
            // Inserts "-" before the last four characters. A string of fewer than four characters
            // makes the start index negative, and substring throws.
            String contactNumber = number
                    .substring(0, number.length() - 4)
                    + "-"
                    + number.substring(number.length() - 4,
                            number.length());
            // The string now has the "-" in it, so length minus 8 lands three digits before the
            // dash, where ")" goes.
            contactNumber = contactNumber
                    .substring(0, contactNumber.length() - 8)
                    + ")"
                    + contactNumber.substring(
                            contactNumber.length() - 8,
                            contactNumber.length());
            // Length minus 12 lands just before the area code. For a 9-digit input, "12)345-6789"
            // is 11 characters, so the index is -1 and substring throws.
            contactNumber = contactNumber
                    .substring(0, contactNumber.length() - 12)
                    + "("
                    + contactNumber.substring(
                            contactNumber.length() - 12,
                            contactNumber.length());
            return contactNumber;
        } catch (Exception e) {
            Log.i("Failed", "Number convert failed " + e);
            return number;
        }
    }

    /**
     * Returns the display name of the first contact that PhoneLookup matches to the number, or
     * null when the provider gives no cursor or no row matches.
     */
    public static String getContactName(Context context, String phoneNumber) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        // PhoneLookup.CONTENT_FILTER_URI matches numbers the way the contacts provider normalises
        // them, so formatting differences in the dialled string still find the contact.
        Cursor cursor = cr.query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME },
                null, null, null);
        if (cursor == null) {
            return null;
        }
        String contactName = null;
        // Only the first matching row is used when several contacts share the number.
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return contactName;
    }


    /**
     * Sets img_contact and img_background for Outgoing_Number. There are four fallback points: no
     * matching contact, no display photo, a photo while blur is off, or an IOException. At each,
     * the background becomes either the user's custom image file or the wallpaper resource stored
     * in MAIN_PREFS. A contact with no photo also gets the ic_unknown avatar.
     */
    private void retrieveContactPhoto() {
        InputStream inputStream = null;
        String contactId = "";
        try {
            Cursor phones = null;
            Uri uri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(Outgoing_Number));

            phones = getContentResolver()
                    .query(uri,
                            new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID },
                            null, null, null);
            // The _ID column of PhoneLookup is the contact id. openDisplayPhoto needs it to build
            // the photo URI.
            if (phones != null) {
                if (phones.moveToFirst()) {
                    contactId = phones.getString(phones
                            .getColumnIndex(ContactsContract.PhoneLookup._ID));
                }
                phones.close();
            }
            // contactId stays "" when no contact matches. That skips straight to the
            // background-only branch.
            if (!contactId.equalsIgnoreCase("")) {
                inputStream = openDisplayPhoto(Long.parseLong(contactId));

                // openDisplayPhoto returns null both when the contact has no display photo and
                // when opening it fails.
                if (inputStream != null) {
                    Bitmap photo = BitmapFactory.decodeStream(inputStream);

                    img_background.setImageBitmap(photo);
                    img_contact.setImageBitmap(photo);

                    // With blur on, the background shows a.a applied to the photo. With blur off,
                    // the photo set just above is replaced by the chosen background, which Picasso
                    // loads asynchronously.
                    if (Preferences.wantBlur(getApplicationContext())) {
                        img_background
                        .setImageDrawable(null);
                        img_background
                                .setImageBitmap(a.a(photo, 30));
                    } else {
                        // The custom background is a file in a dot-prefixed folder on external
                        // storage. MemoryPolicy.NO_CACHE makes Picasso skip its memory cache, so a
                        // file replaced under the same name is read again.
                        if(Preferences.isCustomBackgroundChoose(getApplicationContext())) {
                            Picasso.with(getApplicationContext())
                                    .load(new File(Environment.getExternalStorageDirectory() + File.separator + "." + AllData.TEMP_FOLDER_NAME + File.separator + AllData.TEMP_BG_FILE_NAME))
                                    .memoryPolicy(MemoryPolicy.NO_CACHE).into(img_background);
                        } else {
                            // The stored value is a drawable resource id. R.drawable.wp_0 is used
                            // when none has been saved.
                            preferences = getSharedPreferences(AllData.MAIN_PREFS, Context.MODE_PRIVATE);
                            int backgroundResId = preferences.getInt(AllData.CHOOSE_APP_BACKGROUND, R.drawable.wp_0);
                            Picasso.with(getApplicationContext())
                                    .load(backgroundResId)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE).into(img_background);
                        }
                    }
                } else {
                    // Contact found but no photo: the generic avatar goes on img_contact, and the
                    // background follows the same custom-or-stored choice.
                    img_contact.setImageResource(R.drawable.ic_unknown);
                    if(Preferences.isCustomBackgroundChoose(getApplicationContext())) {
                        Picasso.with(getApplicationContext())
                                .load(new File(Environment.getExternalStorageDirectory() + File.separator + "." + AllData.TEMP_FOLDER_NAME + File.separator + AllData.TEMP_BG_FILE_NAME))
                                .memoryPolicy(MemoryPolicy.NO_CACHE).into(img_background);
                    } else {
                        preferences = getSharedPreferences(AllData.MAIN_PREFS, Context.MODE_PRIVATE);
                        int backgroundResId = preferences.getInt(AllData.CHOOSE_APP_BACKGROUND, R.drawable.wp_0);
                        Picasso.with(getApplicationContext())
                                .load(backgroundResId)
                                .memoryPolicy(MemoryPolicy.NO_CACHE).into(img_background);
                    }
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } else {
                if(Preferences.isCustomBackgroundChoose(getApplicationContext())) {
                    Picasso.with(getApplicationContext())
                            .load(new File(Environment.getExternalStorageDirectory() + File.separator + "." + AllData.TEMP_FOLDER_NAME + File.separator + AllData.TEMP_BG_FILE_NAME))
                            .memoryPolicy(MemoryPolicy.NO_CACHE).into(img_background);
                } else {
                    preferences = getSharedPreferences(AllData.MAIN_PREFS, Context.MODE_PRIVATE);
                    int backgroundResId = preferences.getInt(AllData.CHOOSE_APP_BACKGROUND, R.drawable.wp_0);
                    Picasso.with(getApplicationContext())
                            .load(backgroundResId)
                            .memoryPolicy(MemoryPolicy.NO_CACHE).into(img_background);
                }
            }
        } catch (IOException e) {
            // An IOException from decoding or closing the photo stream still leaves a background
            // on screen.
            e.printStackTrace();
            if(Preferences.isCustomBackgroundChoose(getApplicationContext())) {
                Picasso.with(getApplicationContext())
                        .load(new File(Environment.getExternalStorageDirectory() + File.separator + "." + AllData.TEMP_FOLDER_NAME + File.separator + AllData.TEMP_BG_FILE_NAME))
                        .memoryPolicy(MemoryPolicy.NO_CACHE).into(img_background);
            } else {
                preferences = getSharedPreferences(AllData.MAIN_PREFS, Context.MODE_PRIVATE);
                int backgroundResId = preferences.getInt(AllData.CHOOSE_APP_BACKGROUND, R.drawable.wp_0);
                Picasso.with(getApplicationContext())
                        .load(backgroundResId)
                        .memoryPolicy(MemoryPolicy.NO_CACHE).into(img_background);
            }
        }
    }

    /**
     * Only one of root and rootBack is attached at a time, and isBack says which one. Both are
     * nulled after removal so that a second call, from the back key and then onDestroy(), does
     * nothing. WindowManager.removeView() throws for a view that is not attached.
     */
    public void finish() {
        if (isBack) {
            if (rootBack != null && mWindowManager != null) {
                mWindowManager.removeView(rootBack);
                rootBack = root = null;
            }
        } else {
            if (root != null && mWindowManager != null) {
                mWindowManager.removeView(root);
                root = rootBack = null;
            }
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. If the resource is not found,
     * getIdentifier returns 0 and the method returns 0, which would make the rootBack strip zero
     * pixels high.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Started-only service: returning null means no client can bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onClick(View v) {
        switch (v.getId()) {
        // These buttons shrink the full-screen overlay to a status-bar-high strip (rootBack) so
        // the user can reach other apps. isBack must follow the swap so that finish() removes the
        // right view.
        case R.id.btn_keypad:
        case R.id.btn_addcall:
        case R.id.btn_facetime:
        case R.id.btn_contact:
            TapToBackLayout.setVisibility(View.VISIBLE);
            mWindowManager.removeView(root);
            mWindowManager.addView(rootBack, mLayoutParams_back);
            isBack = true;
            break;

        // Tapping the strip restores the full overlay. root is added before rootBack is removed,
        // so there is never a moment with no overlay.
        case R.id.TapToBackLayout:
            TapToBackLayout.setVisibility(View.GONE);
            mWindowManager.addView(root, mLayoutParams);
            mWindowManager.removeView(rootBack);
            isBack = false;
            break;
        case R.id.btn_call_decline:

            // End the call through the hidden ITelephony interface
            TelephonyManager tm = (TelephonyManager) getApplicationContext()
                    .getSystemService(TELEPHONY_SERVICE);
            // Each reflective step checks for the null left by the step before it. The chain is
            // TelephonyManager.getITelephony(), then endCall() on the object it returns. If
            // getITelephony cannot be found or invoked, telephonyService stays null and c is still
            // the TelephonyManager class, so endCall is looked up and invoked on tm itself.
            Class c = null;
            try {
                c = Class.forName(tm.getClass().getName());
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
            }
            Method m = null;
            try {
                if (c != null) {
                    m = c.getDeclaredMethod("getITelephony");
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            if (m != null) {
                m.setAccessible(true);
            }

            Object telephonyService = null;
            try {
                if (m != null) {
                    telephonyService = m.invoke(tm);
                }
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                e.printStackTrace();
            }
            try {
                if (telephonyService != null) {
                    c = Class.forName(telephonyService.getClass().getName());
                }
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
            }
            try {
                if (c != null) {
                    m = c.getDeclaredMethod("endCall");
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            if (m != null) {
                m.setAccessible(true);
            }
            try {
                if (m != null) {
                    // The target object must match the class endCall was looked up on. That is
                    // telephonyService when it was obtained, otherwise tm.
                    m.invoke(telephonyService != null ? telephonyService : tm);
                }
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                e.printStackTrace();
            }

            // This pause runs on the thread delivering the click, so the UI does not respond for
            // 500 ms before the audio reset.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Undoes anything the mute and speaker buttons changed, so the next call starts with
            // the speaker off, the microphone live and the normal audio mode.
            AudioManager audioManager1 = (AudioManager) getSystemService(AUDIO_SERVICE);
            audioManager1.setSpeakerphoneOn(false);
            audioManager1.setMicrophoneMute(false);
            audioManager1.setMode(AudioManager.MODE_NORMAL);
            // The overlay is removed before stopSelf. When onDestroy later calls finish() again,
            // both views are already null and nothing happens.
            finish();
            stopSelf();
            // CallBackService receives the number and the looked-up name. The name may be null
            // when no contact matched.
            Intent callBackIntent = new Intent(getApplicationContext(),
                    CallBackService.class);
            callBackIntent.putExtra("Number", Outgoing_Number);
            callBackIntent.putExtra("Name", ContactName);
            startService(callBackIntent);

            break;
        // The toggle reads the microphone state from AudioManager instead of a field, so the icon
        // follows the system state even if something else changed it. Muting also switches to
        // MODE_IN_CALL, and unmuting returns to MODE_NORMAL.
        case R.id.btn_mute:
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (!audioManager.isMicrophoneMute()) {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setMicrophoneMute(true);
                img_mute.setImageDrawable(ContextCompat.getDrawable(
                        getApplicationContext(), R.drawable.ic_mute_select));
            } else {
                audioManager.setMicrophoneMute(false);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                img_mute.setImageDrawable(ContextCompat.getDrawable(
                        getApplicationContext(), R.drawable.ic_mute));
            }
            break;
        // Same pattern as mute: the current speakerphone state from AudioManager decides the
        // direction, and the mode moves to MODE_IN_CALL when turning the speaker on and back to
        // MODE_NORMAL when turning it off.
        case R.id.btn_speaker:
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            AudioManager audioManager_speaker = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (!audioManager_speaker.isSpeakerphoneOn()) {
                audioManager_speaker.setMode(AudioManager.MODE_IN_CALL);
                audioManager_speaker.setSpeakerphoneOn(true);
                img_speaker.setImageDrawable(ContextCompat.getDrawable(
                        getApplicationContext(), R.drawable.ic_speaker_select));
            } else {
                audioManager_speaker.setSpeakerphoneOn(false);
                audioManager_speaker.setMode(AudioManager.MODE_NORMAL);
                img_speaker.setImageDrawable(ContextCompat.getDrawable(
                        getApplicationContext(), R.drawable.ic_speaker));
            }
            break;
        default:
            break;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate() {
        super.onCreate();
        // Both sets differ only in one flag. When the preference is true, root uses
        // FLAG_LAYOUT_IN_SCREEN. When it is false, root uses FLAG_FULLSCREEN, which hides the
        // status bar. Both show over the lock screen and turn the screen on.
        if (Preferences.IsFullScreenActivity(getApplicationContext())) {
            mLayoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                    PixelFormat.TRANSLUCENT);
        } else {
            mLayoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                    PixelFormat.TRANSLUCENT);
        }
        // Fixes the overlay to portrait while it is attached, whatever the device orientation.
        mLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        // The height comes from getStatusBarHeight, so the strip covers exactly the status bar
        // area at the top of the screen.
        mLayoutParams_back = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, getStatusBarHeight(),
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        mLayoutParams_back.gravity = Gravity.TOP;
        mLayoutParams_back.x = 0;
        mLayoutParams_back.y = 0;
        mLayoutParams_back.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Both views are inflated with no parent because the WindowManager becomes their parent
        // when they are added. rootBack is inflated now but only attached by the buttons in
        // onClick.
        root = inflater.inflate(R.layout.activity_outgoing_layout, null);
        rootBack = inflater.inflate(R.layout.activity_outgoing_layout_back, null);

        // Only root gets the key listener. rootBack is not focusable, so the back key is handled
        // only while the full overlay is shown.
        root.setOnKeyListener(this);

        // Without focus in touch mode, the overlay window would not receive key events, and onKey
        // would never see the back key.
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);

        FontThin = Typeface
                .createFromAsset(getAssets(), "Roboto-Thin.ttf");
        FontMedium = Typeface.createFromAsset(getAssets(),
                "Roboto-Medium.ttf");
        FontLight = Typeface
                .createFromAsset(getAssets(), "Roboto-Light.ttf");

        img_mute = (ImageView) root.findViewById(R.id.ic_btn_mute);
        img_speaker = (ImageView) root.findViewById(R.id.ic_btn_speaker);
        btn_call_decline = (ImageView) root
                .findViewById(R.id.btn_call_decline);

        img_background = (ImageView) root.findViewById(R.id.img_background);
        img_contact = (ImageView) root.findViewById(R.id.img_contact);

        btn_mute = (RelativeLayout) root.findViewById(R.id.btn_mute);
        btn_speaker = (RelativeLayout) root.findViewById(R.id.btn_speaker);

        TapToBackLayout = (RelativeLayout) rootBack
                .findViewById(R.id.TapToBackLayout);

        txt_sec = (Chronometer) root.findViewById(R.id.txt_contact_sec);
        txt_outgoing_number = (TextView) root
                .findViewById(R.id.txt_contact_number);
        txt_outgoing_name = (TextView) root
                .findViewById(R.id.txt_contact_name);

        ic_btn_mute_border = (RelativeLayout) root
                .findViewById(R.id.ic_btn_mute_border);
        ic_btn_speaker_border = (RelativeLayout) root
                .findViewById(R.id.ic_btn_speaker_border);

        btn_keypad = (RelativeLayout) root.findViewById(R.id.btn_keypad);
        btn_addcall = (RelativeLayout) root.findViewById(R.id.btn_addcall);
        btn_facetime = (RelativeLayout) root.findViewById(R.id.btn_facetime);
        btn_contact = (RelativeLayout) root.findViewById(R.id.btn_contact);

        txt_sec.setTypeface(FontLight);
        txt_outgoing_number.setTypeface(FontLight);
        txt_outgoing_name.setTypeface(FontLight);
        btn_call_decline.setOnClickListener(this);
        btn_speaker.setOnClickListener(this);
        btn_mute.setOnClickListener(this);
        btn_keypad.setOnClickListener(this);

        btn_addcall.setOnClickListener(this);
        btn_facetime.setOnClickListener(this);
        btn_contact.setOnClickListener(this);
        TapToBackLayout.setOnClickListener(this);

        // Preference values 1 to 4 pick a platform animation. Any other value, including 0, falls
        // back to the activity animation. It must be set before addView, which reads the
        // parameters.
        switch (Preferences.getAnimation(getApplicationContext())) {
            case 1:
                mLayoutParams.windowAnimations = android.R.style.Animation_Toast;
                break;
            case 2:
                mLayoutParams.windowAnimations = android.R.style.Animation_Dialog;
                break;
            case 3:
                mLayoutParams.windowAnimations = android.R.style.Animation_Translucent;
                break;
            case 4:
                mLayoutParams.windowAnimations = android.R.style.Animation_InputMethod;
                break;
            default:
                mLayoutParams.windowAnimations = android.R.style.Animation_Activity;
                break;
        }

        // root is attached here, before onStartCommand fills in the number, name and images.
        mWindowManager.addView(root, mLayoutParams);

        // The handler is created on the service's main thread, so the delayed registration runs
        // there too.
        handler = new Handler();
        // listen() reports the current call state as soon as the listener is registered. If it
        // were registered while the state was still IDLE, the listener would stop the service at
        // once, so it is registered 2000 ms after the overlay is added. onDestroy cancels it and
        // unregisters the listener.
        handler.postDelayed(new Runnable() {
            public void run() {

                myPhoneListener = new MyPhoneStateListener();
                final TelephonyManager tele = (TelephonyManager) OutService.this
                        .getSystemService(Context.TELEPHONY_SERVICE);
                tele.listen(myPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }, 2000);
    }

    private Handler handler;
    private MyPhoneStateListener myPhoneListener;

    /**
     * Reacts only to CALL_STATE_IDLE. Ringing and off-hook states are ignored, so the service
     * lives until the call ends or is declined.
     */
    private class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                // Resets audio the same way as the decline button, because an idle state can come
                // from the other side hanging up.
                case TelephonyManager.CALL_STATE_IDLE:

                    AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setMicrophoneMute(false);
                    audioManager.setMode(AudioManager.MODE_NORMAL);

                    // stopSelf leads to onDestroy, which unregisters this listener and removes the
                    // overlay.
                    stopSelf();

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the delayed registration if the service is destroyed within the first two seconds,
        // so no listener is registered for a dead service.
        handler.removeCallbacksAndMessages(null);
        // myPhoneListener is null when destruction happens before the delayed runnable ran.
        // LISTEN_NONE removes it from TelephonyManager.
        if (myPhoneListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(myPhoneListener, PhoneStateListener.LISTEN_NONE);
        }
        // Removes whichever of root or rootBack is still attached. After the decline button, both
        // are already null.
        finish();
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the overlay only when the starting intent asked for it. mBakcpress is
            // null without extras, which counts as false. The service keeps running until the
            // call-state listener sees idle.
            if(Boolean.TRUE.equals(mBakcpress)){
                finish();
            }
        }

        // Returning false leaves the key event unconsumed, so it is passed on as normal.
        return false;
    }

    /**
     * Runs after onCreate has attached root, so every view field it sets is already bound. Each
     * new start re-reads the extras and restarts the timer from zero.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Bundle.getBoolean returns false for a missing key, so "NumberFormat" or "Backpress" left
        // out of the intent means off.
        if (intent != null && intent.getExtras() != null) {
            Outgoing_Number = intent.getExtras().getString("OutNumber");
            mNumberFormt = intent.getExtras().getBoolean("NumberFormat");
            mBakcpress = intent.getExtras().getBoolean("Backpress");
        } else {
            // Without extras, the flags keep their previous values, which are null on the first
            // start, and the screen shows this fixed number.
            Outgoing_Number = "0123456789";
        }
        // Loads images before setting the text. The image lookup and the name lookup each query
        // the contacts provider for the same number.
        retrieveContactPhoto();
        // Only a true "NumberFormat" extra applies the bracket-and-dash layout. Otherwise the
        // number is shown as received.
        if (Boolean.TRUE.equals(mNumberFormt)) {
            txt_outgoing_number.setText(formatPhoneNumber(Outgoing_Number));
        } else {
            txt_outgoing_number.setText(Outgoing_Number);
        }

        // Stored in a field so the decline button can pass the name on to CallBackService.
        ContactName = getContactName(getApplicationContext(), Outgoing_Number);
        if (ContactName == null) {
            txt_outgoing_name.setText("Unknown");
        } else {
            txt_outgoing_name.setText(ContactName);
        }
        txt_sec.setVisibility(View.VISIBLE);
        // Setting the base to the current elapsed time makes the chronometer count from 00:00.
        txt_sec.setBase(SystemClock.elapsedRealtime());
        txt_sec.start();
        // START_NOT_STICKY: if the process is killed, the system does not restart the service with
        // a null intent.
        return START_NOT_STICKY;
    }

    /**
     * Null when no contact matches the dialled number. Read by the decline button.
     */
    String ContactName;

    /**
     * Builds the contact's display_photo URI and opens it for reading. The result is the full-size
     * photo stream, or null when the contact has none.
     */
    public InputStream openDisplayPhoto(long contactId) {
        Uri contactUri = ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri,
                ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
        try {
            AssetFileDescriptor fd = getContentResolver()
                    .openAssetFileDescriptor(photoUri, "r");
            // openAssetFileDescriptor may return null, and then null is returned below.
            if (fd != null) {
                return fd.createInputStream();
            }
        } catch (IOException e) {
            // A contact without a display photo makes openAssetFileDescriptor throw
            // FileNotFoundException, an IOException, which is reported as null here.
            return null;
        }
        return null;
    }

}
