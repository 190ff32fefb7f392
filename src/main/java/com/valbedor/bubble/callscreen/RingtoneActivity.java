/*
 * Lists bundled tones and, on a tap, copies the chosen tone from the app's assets into a hidden
 * folder on external storage, then opens a dialog to play it or set it as the phone ringtone.
 * Playing hands a content uri for the copy to another app; setting writes a media store row for
 * the copy through insertTone and makes that row's uri the default ringtone. From API 23 setting
 * needs the write-settings grant, and without it the user is sent to the system screen and
 * onActivityResult repeats the set steps on return. The tap stores RingtoneName and selected in
 * fields, and both dialog buttons and onActivityResult read them, so the returned flow always
 * works on the last tapped tone. A successful set saves the list position in the main preferences,
 * redraws the list and shows an interstitial ad if one has loaded.
 */
package com.valbedor.bubble.callscreen;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.valbedor.bubble.callscreen.adapter.AdapterForRingtone;
import com.valbedor.bubble.callscreen.util.AllData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RingtoneActivity extends AppCompatActivity {
    public static final String A4 = "fc91aa";
    /**
     * Request code passed to startActivityForResult when opening the write-settings screen and
     * matched in onActivityResult; both sides read this one field, so they stay in step if it
     * changes.
     */
    public static int WRITE_SETTINGS_PERMISSION_REQ_CODE = 12345;
    /**
     * File name of the last tapped tone, rt<n>.mp3 with n = list position + 1; it is both the
     * asset path and the name of the copy inside dir.
     */
    String RingtoneName;
    AdapterForRingtone adapterForRingtone;
    AlertDialog.Builder alert_ring;
    /**
     * Hidden folder on external storage that receives the copied tones; set in onCreate before any
     * tap can happen.
     */
    File dir;
    ListView lst_ringtone;
    InterstitialAd mInterstitialAd;
    /**
     * Zero-based list position of the last tapped tone, saved to preferences by onActivityResult
     * once the grant is given.
     */
    int selected;
    Toolbar toolbar;
    /**
     * Holds the result of mkdir only when dir was missing at create time; otherwise it keeps its
     * initial true.
     */
    boolean success = true;

    /**
     * Copies the asset at path to dir/name, overwriting any earlier copy. An IOException is
     * logged and gives false, so callers don't go on with a missing or partial file.
     */
    private boolean copyAssets(String name, String path) {
        AssetManager assets = getAssets();
        // try-with-resources closes both streams whether the copy finishes or throws, so a failed
        // copy leaves no open handle on the asset or the file.
        try (InputStream inputStream = assets.open(path);
             OutputStream outputStream = new FileOutputStream(this.dir + File.separator + name)) {
            copyFile(inputStream, outputStream);
            outputStream.flush();
            return true;
        } catch (IOException e) {
            Log.e("tag", "Failed to copy asset file: " + name, e);
            return false;
        }
    }

    /**
     * Pumps in 1024-byte chunks until read returns -1 at end of stream, writing only the count
     * actually read: a 1324-byte tone goes as 1024 then 300 bytes. Neither stream is closed here;
     * the caller owns them.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            int read = in.read(buffer);
            if (read != -1) {
                out.write(buffer, 0, read);
            } else {
                return;
            }
        }
    }

    /**
     * Replaces the media row of this tone file and returns the new row's uri. The media store
     * refuses a delete that matches no row, and from API 29 it takes no _data: there the row gets
     * the file's name and the tone's bytes are written through it.
     */
    private Uri insertTone(Uri contentUriForPath, File file, ContentValues contentValues) {
        try {
            // The where clause matches the _data column against the copy's absolute path, which is
            // the value an earlier set stored for the same tone below API 29.
            getContentResolver().delete(contentUriForPath, "_data=\"" + file.getAbsolutePath() + "\"", null);
        } catch (SecurityException e) {
            // The failure is only logged; insertion goes on either way.
            Log.w("tag", "No earlier media row for " + file.getName());
        }
        // Below API 29 the values still carry _data, so the new row points straight at the copied
        // file and no bytes need writing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return getContentResolver().insert(contentUriForPath, contentValues);
        }
        contentValues.remove(MediaStore.MediaColumns.DATA);
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        Uri toneUri = getContentResolver().insert(contentUriForPath, contentValues);
        try {
            // On an IOException the error is logged and the uri of the row just inserted is still
            // returned to the caller.
            InputStream inputStream = new FileInputStream(file);
            OutputStream outputStream = getContentResolver().openOutputStream(toneUri);
            copyFile(inputStream, outputStream);
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            Log.e("tag", "Failed to write the tone: " + file.getName(), e);
        }
        return toneUri;
    }

    private void requestNewInterstitial() {
        // Builds a request that marks the device named in the test_device_id string resource as a
        // test device, then starts loading the interstitial.
        mInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.test_device_id)).build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the system "modify system settings" screen
        if (requestCode == WRITE_SETTINGS_PERMISSION_REQ_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The grant is checked again because the user can leave the settings screen without
            // allowing it; when allowed, the steps below match the Set Ringtone button, working on
            // the tone saved in the fields at tap time.
            if (Settings.System.canWrite(getApplicationContext())) {
                File file = new File(dir, RingtoneName);
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                contentValues.put(MediaStore.MediaColumns.TITLE, RingtoneName);
                // SIZE is the byte length of the copy made when the tone was tapped.
                contentValues.put(MediaStore.MediaColumns.SIZE, file.length());
                contentValues.put("mime_type", "audio/mpeg");
                contentValues.put(MediaStore.Audio.AudioColumns.ARTIST, getString(R.string.app_name));
                contentValues.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
                contentValues.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
                contentValues.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
                contentValues.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
                // getContentUriForPath chooses the internal or external audio table from the path;
                // the copy lives under external storage.
                Uri contentUriForPath = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                // Removes any earlier media row for this exact path, so setting the same tone
                // again leaves one row instead of adding another (below API 29, where rows keep
                // the path).
                Uri toneUri = insertTone(contentUriForPath, file, contentValues);
                // TYPE_RINGTONE is the phone ringtone, not notification or alarm.
                RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, toneUri);
                Toast.makeText(this, "Done!", Toast.LENGTH_SHORT).show();
                SharedPreferences.Editor edit = getSharedPreferences(AllData.MAIN_PREFS, MODE_PRIVATE).edit();
                // The saved index is the zero-based position, while the file name uses position +
                // 1: position 2 saves 2 and refers to rt3.mp3.
                edit.putInt(AllData.RINGTONE, selected);
                edit.apply();
                // Redraws the list so its rows are bound again after the saved choice changed.
                adapterForRingtone.notifyDataSetChanged();
                // The interstitial is shown only if it exists and has finished loading; either way
                // the method ends here and no new ad is requested.
                if (mInterstitialAd != null) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        return;
                    }
                    return;
                }
                return;
            }
            // Reached only when the user came back from the settings screen without granting the
            // permission.
            Toast.makeText(getApplicationContext(), "Permission not granted", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity, the same as the toolbar's up arrow in onOptionsItemSelected.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final AdView mAdView;
        // requestWindowFeature must run before setContentView, which is why it comes first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Ringtone");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        }
        mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.test_device_id)).build());
        // The banner stays hidden until onAdLoaded makes it visible, so while loading or after a
        // failed load it takes no space in the layout.
        mAdView.setVisibility(View.GONE);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed banner load only reaches super, so the banner stays gone.
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });
        this.mInterstitialAd = new InterstitialAd(this);
        this.mInterstitialAd.setAdUnitId(getResources().getString(R.string.int_ad_unit_id));
        // The interstitial is requested only here; after it is shown nothing in this class loads
        // another.
        requestNewInterstitial();
        this.lst_ringtone = (ListView) findViewById(R.id.lst_ringtone);
        this.adapterForRingtone = new AdapterForRingtone(getApplicationContext());
        this.lst_ringtone.setAdapter(this.adapterForRingtone);
        // The leading dot marks the folder as hidden by Unix convention; it sits at the top of
        // external storage.
        this.dir = new File(Environment.getExternalStorageDirectory() + File.separator + ("." + AllData.TEMP_FOLDER_NAME));
        if (!this.dir.exists()) {
            // mkdir creates only the last folder level and reports its outcome in success.
            this.success = this.dir.mkdir();
        }
        this.lst_ringtone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Position 0 gives rt1.mp3, position 4 gives rt5.mp3.
                RingtoneActivity.this.RingtoneName = "rt" + (position + 1) + ".mp3";
                // Copied on every tap, before the dialog opens, so both Play and Set use a fresh
                // file. Without one the dialog doesn't open.
                if (!RingtoneActivity.this.copyAssets(RingtoneActivity.this.RingtoneName, RingtoneActivity.this.RingtoneName)) {
                    Toast.makeText(RingtoneActivity.this, "Ringtone could not be saved", Toast.LENGTH_SHORT).show();
                    return;
                }
                // selected is updated only after the copy succeeded; RingtoneName was already
                // changed above even when the copy fails.
                RingtoneActivity.this.selected = position;
                RingtoneActivity.this.alert_ring = new AlertDialog.Builder(RingtoneActivity.this);
                RingtoneActivity.this.alert_ring.setTitle("Ringtone");
                RingtoneActivity.this.alert_ring.setMessage("Ringtone " + (position + 1));
                // The positive button plays and the negative button sets; each is a new listener
                // built on every tap, capturing that tap's position.
                RingtoneActivity.this.alert_ring.setPositiveButton("Play Ringtone", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            File file = new File(RingtoneActivity.this.dir, RingtoneActivity.this.RingtoneName);
                            // FileProvider turns the file into a content uri under this authority,
                            // which must match a provider declared in the manifest; the read-grant
                            // flag lets the receiving player open it.
                            Uri uriForFile = FileProvider.getUriForFile(RingtoneActivity.this.getApplicationContext(), "com.valbedor.bubble.callscreen.provider", file);
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(uriForFile, "audio/*");
                            RingtoneActivity.this.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(RingtoneActivity.this, "No music app found to play ringtone", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                RingtoneActivity.this.alert_ring.setNegativeButton("Set Ringtone", new DialogInterface.OnClickListener() {
                    @Override
                    @SuppressLint({"NewApi"})
                    public void onClick(DialogInterface dialog, int which) {
                        ContentValues contentValues;
                        Uri toneUri;
                        SharedPreferences.Editor edit;
                        // From API 23 setting the default ringtone needs the write-settings grant;
                        // without it the system screen opens and the flow resumes in
                        // onActivityResult, which reads the same fields.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.System.canWrite(RingtoneActivity.this.getApplicationContext())) {
                                RingtoneActivity.this.startActivityForResult(new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.parse("package:" + RingtoneActivity.this.getPackageName())), RingtoneActivity.WRITE_SETTINGS_PERMISSION_REQ_CODE);
                                return;
                            }
                            File file = new File(RingtoneActivity.this.dir, RingtoneActivity.this.RingtoneName);
                            contentValues = new ContentValues();
                            contentValues.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                            contentValues.put(MediaStore.MediaColumns.TITLE, RingtoneActivity.this.RingtoneName);
                            contentValues.put(MediaStore.MediaColumns.SIZE, file.length());
                            contentValues.put("mime_type", "audio/mpeg");
                            contentValues.put(MediaStore.Audio.AudioColumns.ARTIST, RingtoneActivity.this.getString(R.string.app_name));
                            contentValues.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
                            contentValues.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
                            contentValues.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
                            contentValues.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
                            Uri contentUriForPath = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                            // toneUri refers to the media store row, not to the file, and that
                            // row's uri becomes the default ringtone.
                            toneUri = RingtoneActivity.this.insertTone(contentUriForPath, file, contentValues);
                            RingtoneManager.setActualDefaultRingtoneUri(RingtoneActivity.this.getApplicationContext(), RingtoneManager.TYPE_RINGTONE, toneUri);
                            Toast.makeText(RingtoneActivity.this, "Done!", Toast.LENGTH_SHORT).show();
                            edit = RingtoneActivity.this.getSharedPreferences(AllData.MAIN_PREFS, MODE_PRIVATE).edit();
                            // Uses the position captured by this tap's listener, which holds the
                            // same value as selected.
                            edit.putInt(AllData.RINGTONE, position);
                            edit.apply();
                            RingtoneActivity.this.adapterForRingtone.notifyDataSetChanged();
                            // Shows the interstitial only once it has finished loading; otherwise
                            // the set ends without an ad.
                            if (!RingtoneActivity.this.mInterstitialAd.isLoaded()) {
                                return;
                            }
                            RingtoneActivity.this.mInterstitialAd.show();
                            return;
                        }
                        // Below API 23 no grant is checked and the same set steps run at once.
                        File file = new File(RingtoneActivity.this.dir, RingtoneActivity.this.RingtoneName);
                        contentValues = new ContentValues();
                        contentValues.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                        contentValues.put(MediaStore.MediaColumns.TITLE, RingtoneActivity.this.RingtoneName);
                        contentValues.put(MediaStore.MediaColumns.SIZE, file.length());
                        contentValues.put("mime_type", "audio/mpeg");
                        contentValues.put(MediaStore.Audio.AudioColumns.ARTIST, RingtoneActivity.this.getString(R.string.app_name));
                        contentValues.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
                        contentValues.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
                        contentValues.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
                        contentValues.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
                        Uri contentUriForPath = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                        toneUri = RingtoneActivity.this.insertTone(contentUriForPath, file, contentValues);
                        RingtoneManager.setActualDefaultRingtoneUri(RingtoneActivity.this.getApplicationContext(), RingtoneManager.TYPE_RINGTONE, toneUri);
                        Toast.makeText(RingtoneActivity.this, "Done!", Toast.LENGTH_SHORT).show();
                        edit = RingtoneActivity.this.getSharedPreferences(AllData.MAIN_PREFS, MODE_PRIVATE).edit();
                        edit.putInt(AllData.RINGTONE, position);
                        edit.apply();
                        RingtoneActivity.this.adapterForRingtone.notifyDataSetChanged();
                        if (!RingtoneActivity.this.mInterstitialAd.isLoaded()) {
                            return;
                        }
                        RingtoneActivity.this.mInterstitialAd.show();
                    }
                });
                // The dialog is built and shown afresh on each tap, after the copy has succeeded.
                RingtoneActivity.this.alert_ring.show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes the activity instead of navigating to a parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
