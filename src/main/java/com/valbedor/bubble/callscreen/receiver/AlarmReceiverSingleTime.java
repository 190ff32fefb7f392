/*
 * On an alarm broadcast, posts a call-back reminder notification built from the NAME and NUMBER
 * extras. Its Call and Message actions either dial the number or open an SMS compose screen for
 * it. Using notification id 0 means a new reminder replaces any earlier one still shown.
 */
package com.valbedor.bubble.callscreen.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.valbedor.bubble.callscreen.R;

public class AlarmReceiverSingleTime extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent){
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + intent.getStringExtra("NUMBER")));
        // Both PendingIntents use request code 0, but their actions and data differ, so Android
        // keeps them as two separate PendingIntents instead of one overwriting the other.
        PendingIntent call = PendingIntent.getActivity(context, 0, callIntent, 0);
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", intent.getStringExtra("NUMBER"), null));
        // An empty sms_body opens the compose screen with no prefilled text.
        smsIntent.putExtra("sms_body", "");
        PendingIntent message = PendingIntent.getActivity(context, 0, smsIntent, 0);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle("Call back reminder for " + intent.getStringExtra("NAME"))
                .setContentText(intent.getStringExtra("NUMBER")).setSmallIcon(R.drawable.ic_call_white_24dp)
                .setLargeIcon(icon).setAutoCancel(true).setColor(ContextCompat.getColor(context, R.color.ColorAccent))
                .addAction(R.drawable.ic_call_grey600_24dp, "Call", call)
                .addAction(R.drawable.ic_message_grey600_24dp, "Message", message).build();

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Flags and defaults are changed on the built Notification directly, adding vibration and
        // the default sound on top of the builder settings.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notificationManager.notify(0, notification);
    }
}
