package com.valbedor.bubble.callscreen.services;

import android.Manifest;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.telecom.TelecomManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valbedor.bubble.callscreen.R;

/**
 * The incoming-call overlay: OutService's screen (name, number, photo, background, decline to the
 * call-back screen, leaving when the call goes idle) with an answer control shown on it.
 */
public class InService extends OutService {
    TextView btn_call_answer;

    @Override
    public void onCreate() {
        super.onCreate();
        btn_call_answer = (TextView) root.findViewById(R.id.answer);
        btn_call_answer.setVisibility(View.VISIBLE);
        btn_call_answer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.answer) {
            super.onClick(v);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "Answer failed, please try again after grant Phone permissions", Toast.LENGTH_LONG).show();
                return;
            }
            ((TelecomManager) getSystemService(TELECOM_SERVICE)).acceptRingingCall();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The ringing call's media session (telecom's) answers a headset-hook press; the
            // sessions are readable with notification-listener access.
            MediaSessionManager sessions = (MediaSessionManager) getSystemService(MEDIA_SESSION_SERVICE);
            for (MediaController controller : sessions.getActiveSessions(new ComponentName(this, NotificationService.class))) {
                if ("com.android.server.telecom".equals(controller.getPackageName())) {
                    controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                    controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                }
            }
        }
        // Answered: the timer counts the call from here.
        btn_call_answer.setVisibility(View.GONE);
        txt_sec.setBase(SystemClock.elapsedRealtime());
    }
}
