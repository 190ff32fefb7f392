/*
 * Hosts a five-tab phone screen. A footer of tab buttons swaps one fragment at a time into
 * content_frame and restyles the tab icons and labels so only the chosen tab is highlighted.
 * onCreate binds the views, applies the keypad look and loads the background image. It then sends
 * the user to PermissionDialerActivity when required permissions or notification-listener access
 * are missing, shows the keypad fragment, and lets parseIntent switch to the recent calls tab for
 * view or recent-calls launches. The selectedTab field is shared by onClick and parseIntent and
 * keeps a tab from being reloaded while it is already showing.
 */
package com.valbedor.bubble.callscreen;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.valbedor.bubble.callscreen.appintro.PermissionDialerActivity;
import com.valbedor.bubble.callscreen.fragments.FragmentCallLogNew;
import com.valbedor.bubble.callscreen.fragments.FragmentDialer;
import com.valbedor.bubble.callscreen.fragments.Fragment_Favourite;
import com.valbedor.bubble.callscreen.fragments.Fragment_More;
import com.valbedor.bubble.callscreen.fragments.Fragment_contact;
import com.valbedor.bubble.callscreen.util.AllData;
import com.valbedor.bubble.callscreen.util.Preferences;

import java.io.File;
import java.util.Set;

/**
 * Registers itself as the click listener for all five footer tab containers, so every tab change
 * by the user goes through onClick.
 */
public class DialerActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Label under each tab; the selected tab's label gets #0079FF and the others get #929292.
     */
    TextView txt_fav,txt_rec,txt_con,txt_pad,txt_voice;
    /**
     * Tab icons, each swapped between a normal drawable and its _selected drawable, plus the
     * full-screen background image loaded in onCreate.
     */
    ImageView fav,rec,con,pad,voice,img_background;
    /**
     * fav_main to voice_main are the clickable tab containers; main_footer has its background set
     * to transparent on every tab change.
     */
    RelativeLayout fav_main,rec_main,con_main,pad_main,voice_main,footer,main_footer;
    /**
     * Shown on every tab except the keypad, which hides it with GONE.
     */
    View view_setting;

    /**
     * Index of the tab on screen: 0 more, 1 keypad, 2 contacts, 3 recents, 4 favourites. It starts
     * at 1 because onCreate shows the keypad fragment first.
     */
    int selectedTab=1;

    /**
     * Action string that parseIntent accepts, alongside ACTION_VIEW, as a request to open the
     * recent calls tab.
     */
    private static final String ACTION_RECENT_CALLS = "com.android.phone.action.RECENT_CALLS";

    @Override
    public void onClick(View view) {

        // Each case restyles all five tabs, swaps the fragment and records the new index; a click
        // from any other view id matches no case and does nothing.
        switch (view.getId()) {

            case R.id.con_main:
                // Ignoring a tap on the tab already shown keeps its fragment from being destroyed
                // and rebuilt; every case uses the same guard with its own tab index.
                if(selectedTab!=2) {

                    con.setImageResource(R.drawable.contacts_selected);

                    rec.setImageResource(R.drawable.recent);
                    fav.setImageResource(R.drawable.favorites);
                    pad.setImageResource(R.drawable.kypad);
                    voice.setImageResource(R.drawable.more_apps);

                    txt_fav.setTextColor(Color.parseColor("#929292"));
                    txt_rec.setTextColor(Color.parseColor("#929292"));
                    txt_con.setTextColor(Color.parseColor("#0079FF"));
                    txt_pad.setTextColor(Color.parseColor("#929292"));
                    txt_voice.setTextColor(Color.parseColor("#929292"));
                    // Fully transparent ARGB value, so the background image shows through the
                    // footer on all tabs.
                    main_footer.setBackgroundColor(Color.parseColor("#00000000"));
                    view_setting.setVisibility(View.VISIBLE);

                    // replace removes whatever fragment is in content_frame and adds a fresh one.
                    // With no back stack entry, the back button leaves the activity instead of
                    // returning to the previous tab, and the old tab's state is not kept.
                    getFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, new Fragment_contact())
                            .commit();
                    selectedTab=2;
                }

                break;
            case R.id.fav_main:
                if(selectedTab!=4) {
                    rec.setImageResource(R.drawable.recent);

                    fav.setImageResource(R.drawable.favorites_selected);
                    con.setImageResource(R.drawable.contacts);
                    pad.setImageResource(R.drawable.kypad);
                    voice.setImageResource(R.drawable.more_apps);

                    txt_fav.setTextColor(Color.parseColor("#0079FF"));
                    txt_rec.setTextColor(Color.parseColor("#929292"));
                    txt_con.setTextColor(Color.parseColor("#929292"));
                    txt_pad.setTextColor(Color.parseColor("#929292"));
                    txt_voice.setTextColor(Color.parseColor("#929292"));
                    main_footer.setBackgroundColor(Color.parseColor("#00000000"));
                    view_setting.setVisibility(View.VISIBLE);

                    getFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, new Fragment_Favourite())
                            .commit();
                    selectedTab=4;
                }
                break;
            case R.id.pad_main:
                if(selectedTab!=1) {
                    pad.setImageResource(R.drawable.kypad_selected);
                    con.setImageResource(R.drawable.contacts);
                    rec.setImageResource(R.drawable.recent);
                    fav.setImageResource(R.drawable.favorites);
                    voice.setImageResource(R.drawable.more_apps);

                    txt_fav.setTextColor(Color.parseColor("#929292"));
                    txt_rec.setTextColor(Color.parseColor("#929292"));
                    txt_con.setTextColor(Color.parseColor("#929292"));
                    txt_pad.setTextColor(Color.parseColor("#0079FF"));
                    txt_voice.setTextColor(Color.parseColor("#929292"));
                    main_footer.setBackgroundColor(Color.parseColor("#00000000"));
                    // The keypad is the only tab that hides view_setting; GONE also frees the
                    // space it took in the layout.
                    view_setting.setVisibility(View.GONE);

                    getFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, new FragmentDialer())
                            .commit();
                    selectedTab=1;
                }
                break;
            case R.id.rec_main:
                if(selectedTab!=3) {
                    rec.setImageResource(R.drawable.recent_selected);
                    fav.setImageResource(R.drawable.favorites);
                    con.setImageResource(R.drawable.contacts);
                    pad.setImageResource(R.drawable.kypad);
                    voice.setImageResource(R.drawable.more_apps);

                    txt_fav.setTextColor(Color.parseColor("#929292"));
                    txt_rec.setTextColor(Color.parseColor("#0079FF"));
                    txt_con.setTextColor(Color.parseColor("#929292"));
                    txt_pad.setTextColor(Color.parseColor("#929292"));
                    txt_voice.setTextColor(Color.parseColor("#929292"));
                    main_footer.setBackgroundColor(Color.parseColor("#00000000"));
                    view_setting.setVisibility(View.VISIBLE);

                    getFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, new FragmentCallLogNew())
                            .commit();
                    selectedTab=3;
                }
                break;
            case R.id.voice_main:
                if(selectedTab!=0) {
                    rec.setImageResource(R.drawable.recent);
                    fav.setImageResource(R.drawable.favorites);
                    con.setImageResource(R.drawable.contacts);
                    pad.setImageResource(R.drawable.kypad);
                    voice.setImageResource(R.drawable.more_apps_selected);

                    txt_fav.setTextColor(Color.parseColor("#929292"));
                    txt_rec.setTextColor(Color.parseColor("#929292"));
                    txt_con.setTextColor(Color.parseColor("#929292"));
                    txt_pad.setTextColor(Color.parseColor("#929292"));
                    txt_voice.setTextColor(Color.parseColor("#0079FF"));
                    main_footer.setBackgroundColor(Color.parseColor("#00000000"));
                    view_setting.setVisibility(View.VISIBLE);

                    getFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, new Fragment_More())
                            .commit();
                    selectedTab=0;
                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both window calls must come before setContentView, because requesting a window feature
        // after content has been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_dialer);



        main_footer =(RelativeLayout)findViewById(R.id.main_footer);
        view_setting = (View) findViewById(R.id.view_setting);

        fav_main = (RelativeLayout)findViewById(R.id.fav_main);
        rec_main = (RelativeLayout)findViewById(R.id.rec_main);
        con_main = (RelativeLayout)findViewById(R.id.con_main);
        pad_main = (RelativeLayout)findViewById(R.id.pad_main);
        voice_main = (RelativeLayout)findViewById(R.id.voice_main);
        footer = (RelativeLayout)findViewById(R.id.footer);

        // The activity's own onClick handles all five containers and tells them apart by view id.
        fav_main.setOnClickListener(this);
        rec_main.setOnClickListener(this);
        con_main.setOnClickListener(this);
        pad_main.setOnClickListener(this);
        voice_main.setOnClickListener(this);

        fav = (ImageView) findViewById(R.id.fav);
        rec = (ImageView) findViewById(R.id.rec);
        con = (ImageView) findViewById(R.id.con);
        pad = (ImageView) findViewById(R.id.pad);
        voice = (ImageView) findViewById(R.id.voice);

        img_background = (ImageView) findViewById(R.id.img_background);

        txt_fav = (TextView)findViewById(R.id.txt_fav);
        txt_rec = (TextView)findViewById(R.id.txt_rec);
        txt_con = (TextView)findViewById(R.id.txt_con);
        txt_pad = (TextView)findViewById(R.id.txt_pad);
        txt_voice = (TextView)findViewById(R.id.txt_voice);

        // Same look as the keypad branch of onClick, matching the initial selectedTab value of 1.
        pad.setImageResource(R.drawable.kypad_selected);
        con.setImageResource(R.drawable.contacts);
        rec.setImageResource(R.drawable.recent);
        fav.setImageResource(R.drawable.favorites);
        voice.setImageResource(R.drawable.more_apps);

        txt_fav.setTextColor(Color.parseColor("#929292"));
        txt_rec.setTextColor(Color.parseColor("#929292"));
        txt_con.setTextColor(Color.parseColor("#929292"));
        txt_pad.setTextColor(Color.parseColor("#0079FF"));
        txt_voice.setTextColor(Color.parseColor("#929292"));
        main_footer.setBackgroundColor(Color.parseColor("#00000000"));
        view_setting.setVisibility(View.GONE);

        RequestCreator backgroundRequest;

        // Background is either the user's saved custom image or the chosen built-in wallpaper
        if(Preferences.isCustomBackgroundChoose(getApplicationContext())) {
            // The path is the external storage root, then the temp folder name with a leading dot,
            // then the background file name.
            String selectedImagePath = Environment.getExternalStorageDirectory() + File.separator + "." + AllData.TEMP_FOLDER_NAME + File.separator + AllData.TEMP_BG_FILE_NAME;
            backgroundRequest = Picasso.with(getApplicationContext()).load(new File(selectedImagePath));
        } else {
            // The stored value is a drawable resource id; wp_0 is used when none has been saved.
            int backgroundResId = getSharedPreferences(AllData.MAIN_PREFS, MODE_PRIVATE).getInt(AllData.CHOOSE_APP_BACKGROUND, R.drawable.wp_0);
            backgroundRequest = Picasso.with(getApplicationContext()).load(backgroundResId);

        }
        // NO_CACHE makes Picasso skip its memory cache for both reading and writing. A background
        // file replaced under the same path is therefore decoded again on each launch instead of
        // showing an old bitmap.
        backgroundRequest.memoryPolicy(MemoryPolicy.NO_CACHE).into(img_background);




        // On API 23 and later, the permission screen opens if any of five runtime permissions,
        // overlay drawing or this app's notification-listener access is missing; one missing item
        // is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Packages currently allowed to read notifications; this app's package must be among
            // them.
            Set<String> mEnabledListeners = NotificationManagerCompat.getEnabledListenerPackages(this);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED || !Settings.canDrawOverlays(this) || !mEnabledListeners.contains(getPackageName())) {
                Intent i = new Intent(this, PermissionDialerActivity.class);
                // startActivity only starts the new screen; onCreate keeps running, so the keypad
                // fragment is still committed underneath and shown when the user comes back.
                startActivity(i);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Set<String> mEnabledListeners = NotificationManagerCompat.getEnabledListenerPackages(this);
            // An empty set cannot contain this package, so both branches here open the permission
            // screen whenever access is missing.
            if (mEnabledListeners.isEmpty()) {
                Intent i = new Intent(this, PermissionDialerActivity.class);
                startActivity(i);
            } else {
                // The package name must be an element of the set.
                if (!mEnabledListeners.contains(getPackageName())){
                    Intent i = new Intent(this, PermissionDialerActivity.class);
                    startActivity(i);
                }
            }
        }



        // The keypad fragment matches selectedTab's starting value of 1 and the styling applied
        // above.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new FragmentDialer())
                .commit();


        // Runs after the keypad commit, so when it switches tabs its replace transaction is queued
        // later and the call log is what ends up shown. Example: a launcher start with ACTION_MAIN
        // leaves the keypad, while ACTION_VIEW with no data switches to recents.
        parseIntent(getIntent());

    }

    // Switches to the recent calls tab when launched with a view or recent-calls intent
    private void parseIntent(Intent intent) {

        // An intent carrying a data URI is left alone. When called from onCreate, selectedTab is
        // still 1 here, so the tab check passes.
        if ((Intent.ACTION_VIEW.equals(intent.getAction()) ||
                (ACTION_RECENT_CALLS.equals(intent.getAction()) && !Intent.ACTION_DIAL.equals(intent.getAction()))) &&
                intent.getData() == null && selectedTab != 3) {


            // Same styling as the recents case in onClick.
            rec.setImageResource(R.drawable.recent_selected);

            fav.setImageResource(R.drawable.favorites);
            con.setImageResource(R.drawable.contacts);
            pad.setImageResource(R.drawable.kypad);
            voice.setImageResource(R.drawable.more_apps);

            txt_fav.setTextColor(Color.parseColor("#929292"));
            txt_rec.setTextColor(Color.parseColor("#0079FF"));
            txt_con.setTextColor(Color.parseColor("#929292"));
            txt_pad.setTextColor(Color.parseColor("#929292"));
            txt_voice.setTextColor(Color.parseColor("#929292"));
            main_footer.setBackgroundColor(Color.parseColor("#00000000"));
            view_setting.setVisibility(View.VISIBLE);

            getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new FragmentCallLogNew())
                    .commit();
            // Recorded so a later tap on the recents tab is ignored instead of reloading the call
            // log.
            selectedTab = 3;
        }
    }



    @Override
    protected void onStop() {
        super.onStop();
    }


}
