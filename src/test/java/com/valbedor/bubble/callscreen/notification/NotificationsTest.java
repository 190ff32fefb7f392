/*
 * Robolectric tests for the app's Firebase messaging service, its instance-ID service and its
 * single-time alarm receiver. Each test runs one of these and then reads what reached the shadow
 * notification manager or System.out. push builds a messaging-event intent from alternating
 * key/value extras and runs the service through create and startCommand. saved returns the intent
 * that a posted PendingIntent wraps, so a test can check where a tap or an action leads.
 */
package com.valbedor.bubble.callscreen.notification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valbedor.bubble.callscreen.MainActivity;
import com.valbedor.bubble.callscreen.receiver.AlarmReceiverSingleTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Push message and token, call-back reminder. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Extras come in key, value pairs: push("A", "x", "B", "y") puts A=x and B=y. An odd count
     * throws ArrayIndexOutOfBoundsException at extras[i + 1].
     */
    private void push(String... extras) {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, MyFirebaseMessagingService.class);
        for (int i = 0; i < extras.length; i += 2) {
            event.putExtra(extras[i], extras[i + 1]);
        }
        // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand along with the event
        // intent, so the service handles the message before the test reads the notification
        // manager.
        Robolectric.buildService(MyFirebaseMessagingService.class, event).create().startCommand(0, 1);
    }

    private static Intent saved(android.app.PendingIntent pending) {
        // Robolectric's PendingIntent shadow keeps the intent it was created from, which lets the
        // test inspect the target without firing it.
        return shadowOf(pending).getSavedIntent();
    }

    @Test
    public void pushMessagePostsNotificationOpeningMainActivity() {
        push("CallScreenBubbleTitle", "New themes", "CallScreenBubbleMessage", "Ten new call screens");
        // Index 0 is the first notification posted in this test.
        Notification n = notifications.getNotification(0);
        assertEquals("New themes", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ten new call screens", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), saved(n.contentIntent).getComponent().getClassName());
    }

    @Test
    public void pushMessageMissingItsTextPostsNone() {
        // Only the title extra is sent, and the test expects nothing to be posted without the
        // message text.
        push("CallScreenBubbleTitle", "New themes");
        assertEquals(0, notifications.size());
    }

    @Test
    public void tokenRefreshHandsTheTokenOn() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured with autoflush on, so whatever the service prints is already in the
        // buffer when the assertion reads it.
        System.setOut(new PrintStream(printed, true));
        try {
            Robolectric.buildService(MyFirebaseInstanceIDService.class,
                    new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        } finally {
            // Restoring System.out in finally means a failing service start does not leave later
            // tests printing into this buffer.
            System.setOut(out);
        }
        // The captured text must equal the token exactly, so any extra output, even a trailing
        // newline, fails the test.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), printed.toString());
    }

    @Test
    public void reminderPostsNotificationWithCallAndMessageActions() {
        app.sendBroadcast(new Intent(app, AlarmReceiverSingleTime.class)
                .putExtra("NAME", "Ann").putExtra("NUMBER", "5551234567"));
        // sendBroadcast only queues delivery; idling the main looper runs the receiver's onReceive
        // before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = notifications.getNotification(0);
        // The title is built from the NAME extra, for example "Ann" gives "Call back reminder for
        // Ann".
        assertEquals("Call back reminder for Ann", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Call", n.actions[0].title.toString());
        // Action 0 must dial the NUMBER extra directly with ACTION_CALL on a tel: URI.
        Intent call = saved(n.actions[0].actionIntent);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:5551234567"), call.getData());
        assertEquals("Message", n.actions[1].title.toString());
        Intent message = saved(n.actions[1].actionIntent);
        assertEquals(Intent.ACTION_VIEW, message.getAction());
        // Uri.fromParts("sms", "5551234567", null) yields the same URI the app must set for action
        // 1, which opens messaging through ACTION_VIEW.
        assertEquals(Uri.fromParts("sms", "5551234567", null), message.getData());
    }
}
