package com.valbedor.bubble.callscreen.appintro;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.valbedor.bubble.callscreen.R;

import java.util.Arrays;

/**
 * Asks for what DialerActivity checks (runtime permissions, drawing over other apps, notification
 * listener access) plus the call-log permissions of the recents tab and, from API 26, the
 * permission to answer calls. Closes once all are granted.
 */
public class PermissionDialerActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int REQUEST_PERMISSIONS = 1;
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG
    };

    // InService answers through TelecomManager, which needs ANSWER_PHONE_CALLS from API 26 on.
    private static String[] permissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return PERMISSIONS;
        }
        String[] all = Arrays.copyOf(PERMISSIONS, PERMISSIONS.length + 1);
        all[PERMISSIONS.length] = Manifest.permission.ANSWER_PHONE_CALLS;
        return all;
    }

    Button btn_permission_phone, btn_permission_overlay, btn_permission_notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_dialer);
        btn_permission_phone = (Button) findViewById(R.id.btn_permission_phone);
        btn_permission_overlay = (Button) findViewById(R.id.btn_permission_overlay);
        btn_permission_notification = (Button) findViewById(R.id.btn_permission_notification);
        btn_permission_phone.setOnClickListener(this);
        btn_permission_overlay.setOnClickListener(this);
        btn_permission_notification.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_permission_phone:
                ActivityCompat.requestPermissions(this, permissions(), REQUEST_PERMISSIONS);
                break;
            case R.id.btn_permission_overlay:
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
                break;
            case R.id.btn_permission_notification:
                startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkAll();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        checkAll();
    }

    // A granted item's control is disabled; the screen closes when all three are granted.
    private void checkAll() {
        boolean phone = true;
        for (String permission : permissions()) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                phone = false;
            }
        }
        boolean overlay = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this);
        boolean notification = NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName());
        btn_permission_phone.setEnabled(!phone);
        btn_permission_overlay.setEnabled(!overlay);
        btn_permission_notification.setEnabled(!notification);
        if (phone && overlay && notification) {
            finish();
        }
    }
}
