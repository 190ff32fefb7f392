/*
 * Robolectric tests for the phone-state receiver and the overlay services it starts: InService for
 * a ringing call, OutService for a dialed one, and CallBackService after an outgoing call is
 * declined. Each broadcast is followed by idling the main looper so the receiver runs. The test
 * then pops the service intent the app started, builds that service by hand from it, and reads its
 * overlay views from the shadow window manager. setUp resets the static answer counter and
 * registers one fake contact, so one known number resolves to a name. Settings and the block list
 * live in the app's main SharedPreferences.
 */
package com.valbedor.bubble.callscreen.services;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valbedor.bubble.callscreen.R;
import com.valbedor.bubble.callscreen.dialer.FakeContacts;
import com.valbedor.bubble.callscreen.util.AllData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The call receiver as the manifest registers it, and the overlays it leads to. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallScreensTest.AnsweringTelecom.class)
public class CallScreensTest {

    /** Test helper: Robolectric's TelecomManager ignores acceptRingingCall; this one counts it. */
    @Implements(TelecomManager.class)
    public static class AnsweringTelecom extends ShadowTelecomManager {
        /**
         * Static so the test can read the count without reaching the shadow instance. Static
         * fields outlive a single test, which is why setUp sets it back to 0.
         */
        static int accepted;

        @Implementation
        @Override
        protected void acceptRingingCall() {
            // One tap on the answer button must add exactly one, which the ringing-call test
            // asserts.
            accepted++;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        AnsweringTelecom.accepted = 0;
        // The same file the app reads, so the block list and the enable_incoming / enable_outgoing
        // flags written here are the ones the receiver sees.
        prefs = app.getSharedPreferences(AllData.MAIN_PREFS, Context.MODE_PRIVATE);
        // A contact whose display photo the contacts provider serves as a file.
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // The quality argument 100 does not matter for PNG, which is lossless; the 8×8 bitmap only
        // has to be a decodable image.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        // Only 6175550142 has a contact, so the ringing test shows "Maria Lopez", while 5551234567
        // stays unknown.
        FakeContacts.register().contact(1, "Maria Lopez", 0, photo.toByteArray(), "6175550142");
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Idling after sending runs onReceive, so getNextStartedService afterwards sees any
        // service the receiver started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The receiver reads the state and the incoming number from these extras.
     */
    private static Intent ringing(String number) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
    }

    private static Intent dialing(String number) {
        return new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
    }

    private List<View> overlays() {
        // The shadow window manager keeps every overlay view added and drops removed ones, so
        // contains(root) tells whether an overlay was taken down.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    private View lastOverlay() {
        List<View> views = overlays();
        // The newest overlay is last in the list; this throws IndexOutOfBoundsException if no view
        // was ever added.
        return views.get(views.size() - 1);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private View callBack(String number) {
        // CallBackService reads the "Number" and "Name" extras; the name is always "Ann" here.
        Intent start = new Intent(app, CallBackService.class).putExtra("Number", number).putExtra("Name", "Ann");
        Robolectric.buildService(CallBackService.class, start).create().startCommand(0, 1);
        return lastOverlay();
    }

    @Test
    public void ringingCallShowsInServiceThatAnswersAndLeavesWhenIdle() {
        // Without the overlay permission the receiver starts nothing, as the last test shows.
        ShadowSettings.setCanDrawOverlays(true);
        broadcast(ringing("6175550142"));
        // getNextStartedService removes and returns the oldest recorded start, or null when none
        // is left.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(InService.class.getName(), started.getComponent().getClassName());

        // Building from the recorded intent passes the receiver's extras, including the number, on
        // to onStartCommand.
        ServiceController<InService> controller =
                Robolectric.buildService(InService.class, started).create().startCommand(0, 1);
        View root = lastOverlay();
        assertEquals("Maria Lopez", text(root, R.id.txt_contact_name));
        // A ten-digit number is shown as (617)555-0142.
        assertEquals("(617)555-0142", text(root, R.id.txt_contact_number));

        // The permission is granted only now, just before the tap that needs ANSWER_PHONE_CALLS to
        // answer.
        shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        View answer = root.findViewById(R.id.answer);
        answer.performClick();
        assertEquals(1, AnsweringTelecom.accepted);
        assertEquals(View.GONE, answer.getVisibility());

        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // Going off-hook, even after two seconds of looper time, must not stop the service; only
        // the later idle state stops it.
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "6175550142");
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // Destroying the service must remove its overlay from the window manager.
        controller.destroy();
        assertFalse(overlays().contains(root));
    }

    @Test
    public void outgoingCallShowsOutServiceWhoseDeclineBringsTheCallBackScreen() {
        ShadowSettings.setCanDrawOverlays(true);
        broadcast(dialing("5551234567"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OutService.class.getName(), started.getComponent().getClassName());

        ServiceController<OutService> controller =
                Robolectric.buildService(OutService.class, started).create().startCommand(0, 1);
        View root = lastOverlay();
        // 5551234567 matches no contact, so the name falls back to "Unknown".
        assertEquals("Unknown", text(root, R.id.txt_contact_name));
        assertEquals("(555)123-4567", text(root, R.id.txt_contact_number));
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5551234567");
        // Two seconds of looper time pass with the call off-hook before the decline, so any
        // delayed work the service posted has run.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);

        // Declining must remove the overlay, stop the service and start CallBackService with the
        // dialed number.
        root.findViewById(R.id.btn_call_decline).performClick();
        assertFalse(overlays().contains(root));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        Intent back = shadowOf(app).getNextStartedService();
        assertEquals(CallBackService.class.getName(), back.getComponent().getClassName());
        assertEquals("5551234567", back.getStringExtra("Number"));
        // Once destroyed, the service no longer hears the call state: a later idle leaves the audio alone.
        controller.destroy();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Speakerphone is switched on just before the idle state, so the assertion below can tell
        // whether a listener that is still attached would reset the audio.
        audio.setSpeakerphoneOn(true);
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(audio.isSpeakerphoneOn());
    }

    @Test
    public void callBackScreenCallsBackOpensMessagesAndCloses() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        View root = callBack("5551234567");
        // One second of looper time passes before the texts are read, letting any work the service
        // posted run first.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("Ann", text(root, R.id.txt_call_back_contact_name));
        assertEquals("5551234567", text(root, R.id.txt_call_back_contact_number));
        root.findViewById(R.id.ic_callback_call).performClick();
        // This works because CALL_PHONE was granted at the start of the test, so the click starts
        // ACTION_CALL directly.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:5551234567"), call.getData());
        assertFalse(overlays().contains(root));

        // A fresh service is built each time, since the previous click already removed its
        // overlay.
        root = callBack("5551234567");
        root.findViewById(R.id.ic_callback_message).performClick();
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals(Uri.fromParts("sms", "5551234567", null), sms.getData());
        assertFalse(overlays().contains(root));

        root = callBack("5551234567");
        root.findViewById(R.id.ic_callback_close).performClick();
        assertFalse(overlays().contains(root));
    }

    @Test
    public void blockedNumberIsMatchedOnItsLastTenDigitsAndGetsNoScreen() {
        ShadowSettings.setCanDrawOverlays(true);
        callBack("+15551234567").findViewById(R.id.ic_callback_block).performClick();
        // The number is stored as given, plus sign included, after a leading comma.
        assertEquals(",+15551234567", prefs.getString(AllData.BLOCK_STRING, null));

        // 05551234567 and +15551234567 share their last ten digits, 5551234567, so the ringing
        // call counts as blocked and starts no service.
        broadcast(ringing("05551234567"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void noScreenWhenSwitchedOffForDialCodesOrWithoutOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(true);
        // commit writes synchronously, so the receiver reads both flags as off when the broadcasts
        // arrive right after.
        prefs.edit().putBoolean("enable_incoming", false).putBoolean("enable_outgoing", false).commit();
        broadcast(ringing("5551234567"));
        broadcast(dialing("5551234567"));
        assertNull(shadowOf(app).getNextStartedService());

        // Clearing the file restores the defaults, so it is the #31# prefix alone that keeps this
        // dialed number from getting a screen.
        prefs.edit().clear().commit();
        broadcast(dialing("#31#5551234567"));
        assertNull(shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(false);
        broadcast(ringing("5551234567"));
        assertNull(shadowOf(app).getNextStartedService());
        // Refusing for lack of overlay permission shows this toast instead of starting a service.
        assertEquals("Please allow draw over application permission for call screen", ShadowToast.getTextOfLatestToast());
    }
}
