/*
 * Drives the settings, background, call blocker and ringtone screens under Robolectric with clicks
 * and results delivered to activities. The tests then assert on what Preferences and the
 * AllData-keyed shared preferences read, and on the intents started. The helpers idle the main
 * looper after each action so posted work runs before any check. The ringtone test switches the
 * write-settings app op to steer which path the screen takes, and checks that the content resolver
 * ends up holding the asset as the system ringtone.
 */
package com.valbedor.bubble.callscreen.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.preference.Preference;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valbedor.bubble.callscreen.AboutUsActivity;
import com.valbedor.bubble.callscreen.BackgroundActivity;
import com.valbedor.bubble.callscreen.CallBlockerActivity;
import com.valbedor.bubble.callscreen.DialerActivity;
import com.valbedor.bubble.callscreen.PrivacyPolicyActivity;
import com.valbedor.bubble.callscreen.R;
import com.valbedor.bubble.callscreen.RingtoneActivity;
import com.valbedor.bubble.callscreen.SettingActivity;
import com.valbedor.bubble.callscreen.util.AllData;
import com.valbedor.bubble.callscreen.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, background, call blocker, ringtones. */
@RunWith(RobolectricTestRunner.class)
public class HomeToolsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static Intent next() {
        // Idling first records intents started from posted callbacks. The method returns null when
        // nothing started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void click(AdapterView<?> view, int position) {
        // getChildAt takes a visible-child index. For example, position 9 with first visible
        // position 6 clicks child 3. The position also serves as the id.
        view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent clickPreference(ListView list, String key) {
        // Preference items are matched by key. setSelection scrolls the list so the matching row
        // has a view, and the idle lays that view out before the click.
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                click(list, i);
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        // A key not in the list fails the test and names the key.
        throw new AssertionError(key);
    }

    @Test
    public void settingsSwitchesAreWhatPreferencesRead() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = (ListView) settings.getFragmentManager().findFragmentById(R.id.frame_setting).getView()
                .findViewById(android.R.id.list);
        // The defaults are incoming on, blur off and animation 0. Each preference click then flips
        // or sets one of them.
        assertTrue(Preferences.getEnableIncomming(app));
        clickPreference(list, "enable_incoming");
        assertFalse(Preferences.getEnableIncomming(app));
        assertFalse(Preferences.wantBlur(app));
        clickPreference(list, "blur");
        assertTrue(Preferences.wantBlur(app));
        assertEquals(0, Preferences.getAnimation(app));
        clickPreference(list, "animation");
        // The animation preference opens a list dialog, and picking item 3 stores 3.
        click(ShadowAlertDialog.getLatestAlertDialog().getListView(), 3);
        assertEquals(3, Preferences.getAnimation(app));
        assertEquals("market://details?id=" + app.getPackageName(), clickPreference(list, "ratenow").getDataString());
        Intent about = clickPreference(list, "aboutus");
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        Intent privacy = clickPreference(list, "privacypolicy");
        assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());
        // The started intents are built into activities to show they open: the about text starts
        // with the app name, and the privacy screen must set up without throwing.
        Activity shown = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        assertTrue(((TextView) shown.findViewById(R.id.txt_about)).getText().toString().startsWith(app.getString(R.string.app_name)));
        Robolectric.buildActivity(PrivacyPolicyActivity.class, privacy).setup();
    }

    @Test
    public void backgroundPickedFromGalleryOrWallpaperReachesDialer() throws Exception {
        BackgroundActivity background = Robolectric.buildActivity(BackgroundActivity.class).setup().get();
        background.findViewById(R.id.btn_gallery).performClick();
        Intent pick = next();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Five known bytes stand in for the picked image, so the copy can be compared byte for
        // byte.
        File picture = new File(app.getCacheDir(), "picked.jpg");
        byte[] bytes = {1, 2, 3, 4, 5};
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(bytes);
        }
        Intent picked = new Intent().setData(Uri.fromFile(picture));
        // A canceled result is ignored even when it carries data, so the custom flag stays false.
        shadowOf(background).receiveResult(pick, Activity.RESULT_CANCELED, picked);
        assertFalse(Preferences.isCustomBackgroundChoose(app));
        background.findViewById(R.id.btn_gallery).performClick();
        shadowOf(background).receiveResult(next(), Activity.RESULT_OK, picked);
        // With RESULT_OK, the picture is copied into the hidden folder on external storage named
        // after AllData.TEMP_FOLDER_NAME.
        File copy = new File(Environment.getExternalStorageDirectory(), "." + AllData.TEMP_FOLDER_NAME + "/" + AllData.TEMP_BG_FILE_NAME);
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
        assertTrue(Preferences.isCustomBackgroundChoose(app));

        // Picking grid position 2 stores the wp_2 drawable id and clears the custom flag that the
        // gallery pick had set.
        click((AdapterView<?>) background.findViewById(R.id.grid_background), 2);
        assertEquals(R.drawable.wp_2, app.getSharedPreferences(AllData.MAIN_PREFS, Context.MODE_PRIVATE).getInt(AllData.CHOOSE_APP_BACKGROUND, 0));
        assertFalse(Preferences.isCustomBackgroundChoose(app));
        ImageView shown = (ImageView) Robolectric.buildActivity(DialerActivity.class).setup().get().findViewById(R.id.img_background);
        // Picasso decodes on its threads and hands over in batches timed by the looper clock.
        for (int i = 0; i < 250 && !(shown.getDrawable() instanceof BitmapDrawable); i++) {
            // The loop runs at most 250 rounds of 20 ms real sleep and 100 ms of looper time, and
            // stops once a BitmapDrawable appears.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        // getCreatedFromResId names the resource the bitmap was decoded from.
        assertEquals(R.drawable.wp_2, shadowOf(((BitmapDrawable) shown.getDrawable()).getBitmap()).getCreatedFromResId());
    }

    @Test
    public void callBlockerAddsRefusesEmptyAndDeletes() {
        CallBlockerActivity blocker = Robolectric.buildActivity(CallBlockerActivity.class).setup().get();
        EditText field = (EditText) blocker.findViewById(R.id.edt_block_number);
        ListView list = (ListView) blocker.findViewById(R.id.lst_block);
        View add = blocker.findViewById(R.id.btn_block_add);
        // Input that is only spaces is refused with a toast, and the stored string stays "".
        field.setText("  ");
        add.performClick();
        assertEquals("Please enter a number", ShadowToast.getTextOfLatestToast());
        assertEquals("", Preferences.getBlockString(app));
        field.setText("5550142");
        add.performClick();
        field.setText("25550142");
        add.performClick();
        // Each added number is stored behind a leading comma, so two adds give
        // ",5550142,25550142".
        assertEquals(",5550142,25550142", Preferences.getBlockString(app));
        // The idle lets the list lay out its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(0);
        // No contact matches the number, so the row shows "Unknown".
        assertEquals("Unknown", ((TextView) row.findViewById(R.id.txt_block_contact_name)).getText().toString());
        assertEquals("5550142", ((TextView) row.findViewById(R.id.txt_block_contact_number)).getText().toString());
        row.findViewById(R.id.img_call_log_delete).performClick();
        // Only that entry goes: the other number, which holds its digits, stays whole.
        assertEquals(",25550142", Preferences.getBlockString(app));
        assertEquals(1, list.getCount());
        // Reopened, the screen lists what is stored.
        CallBlockerActivity again = Robolectric.buildActivity(CallBlockerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView stored = (ListView) again.findViewById(R.id.lst_block);
        assertEquals(1, stored.getCount());
        assertEquals("25550142", ((TextView) stored.getChildAt(0).findViewById(R.id.txt_block_contact_number)).getText().toString());
    }

    @Test
    public void ringtonePlayedAndSetAfterWriteSettingsGranted() throws Exception {
        RingtoneActivity ringtones = Robolectric.buildActivity(RingtoneActivity.class).setup().get();
        ListView list = (ListView) ringtones.findViewById(R.id.lst_ringtone);
        // List position i plays asset rt(i+1), so position 2 is rt3.mp3.
        assertEquals(7, list.getCount());
        for (int i = 1; i <= 7; i++) {
            assertTrue(ringtones.getAssets().open("rt" + i + ".mp3").available() > 0);
        }
        click(list, 2);
        // The positive button plays the tone as an ACTION_VIEW audio intent served by the app's
        // own provider authority.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent play = next();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());
        assertEquals("com.valbedor.bubble.callscreen.provider", play.getData().getAuthority());
        assertTrue(play.getData().getPath().endsWith("/rt3.mp3"));

        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED denies writing settings, so the negative button asks for the permission
        // instead of setting the tone.
        shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        click(list, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent ask = next();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());
        // A canceled result while still denied shows a toast, and the selection stays -1.
        shadowOf(ringtones).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals("Permission not granted", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, Preferences.getSelectedRingtone(app));
        click(list, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ask = next();
        // The op is granted before the result arrives, so the screen now sets the tone, stores
        // index 2 and shows "Done!".
        shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(ringtones).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(2, Preferences.getSelectedRingtone(app));
        assertEquals("Done!", ShadowToast.getTextOfLatestToast());
        // The host's media store holds the tone as the system ringtone, with the asset's bytes.
        Uri tone = Uri.parse(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        try (Cursor row = app.getContentResolver().query(tone, new String[]{MediaStore.Audio.AudioColumns.IS_RINGTONE}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(0));
        }
        try (InputStream stored = app.getContentResolver().openInputStream(tone)) {
            assertArrayEquals(ringtones.getAssets().open("rt3.mp3").readAllBytes(), stored.readAllBytes());
        }
        shadowOf(Looper.getMainLooper()).idle();
        // After an idle rebinds the rows, only the selected row 2 shows its arrow.
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.img_arrow).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.img_arrow).getVisibility());

        // A file stands where the tone folder should be: the tone can't be saved, so no dialog opens.
        File dir = new File(Environment.getExternalStorageDirectory(), "." + AllData.TEMP_FOLDER_NAME);
        // The folder is emptied first because File.delete fails on a directory that isn't empty. A
        // plain file is then created under the same name.
        for (File copy : dir.listFiles()) {
            assertTrue(copy.delete());
        }
        assertTrue(dir.delete() && dir.createNewFile());
        // The latest dialog is recorded so the next check can show that clicking row 4 opened no
        // new one.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        click(list, 4);
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Ringtone could not be saved", ShadowToast.getTextOfLatestToast());
    }
}
