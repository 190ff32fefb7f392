/*
 * Turns incoming Firebase data messages into a system notification that opens MainActivity.
 * onMessageReceived filters the payload and hands the whole data map to sendNotification, which
 * reads the title and body back out of it, builds the notification on the "callsreen" channel and
 * posts it. Only messages whose data carries both the CallScreenBubbleTitle and
 * CallScreenBubbleMessage keys produce a notification; all others are ignored.
 */
package com.valbedor.bubble.callscreen.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.valbedor.bubble.callscreen.MainActivity;
import com.valbedor.bubble.callscreen.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The size check lets empty data maps, such as notification-only messages, skip the key
        // lookups.
        if (remoteMessage.getData().size() > 0) {
            if (remoteMessage.getData().containsKey("CallScreenBubbleTitle") && remoteMessage.getData().containsKey("CallScreenBubbleMessage")) {

                Log.d(TAG, "Title" + remoteMessage.getData().get("CallScreenBubbleTitle"));
                Log.d(TAG, "Message" + remoteMessage.getData().get("CallScreenBubbleMessage"));
                sendNotification(remoteMessage.getData());
            }
        }
    }

    private void sendNotification(Map<String, String> datamap) {
        String messageBody = datamap.get("CallScreenBubbleMessage");
        String title = datamap.get("CallScreenBubbleTitle");
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a MainActivity already on top of the stack
        // instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses and updates the same PendingIntent for
        // every message instead of creating another.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        Notification notification = new NotificationCompat.Builder(this, "callsreen")
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setColor(ContextCompat.getColor(this, R.color.ColorAccent))
                .setSmallIcon(R.drawable.ic_call_white_24dp)
                .setLargeIcon(icon)
                .setAutoCancel(true)
                .build();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The flags and defaults are set on the built Notification, adding the system sound and
        // vibration. Because notify uses id 0, each new message replaces the previous notification
        // rather than adding a second one.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        //Displaying notification on Notification Bar
        notificationManager.notify(0, notification);
    }
}
