/*
 * Reacts to phone-state and outgoing-call broadcasts by showing the app's call screen or by ending
 * blocked incoming calls. For a ringing call, when incoming screens are enabled in Preferences,
 * the last ten characters of the caller's number are looked up in the stored block string. A hit
 * ends the call through endcall; otherwise InService is started. A new outgoing call, when
 * outgoing screens are enabled, starts OutService. Both services get the raw number plus the
 * number-format and back-press settings, and on Android M and later they start only when overlay
 * permission is granted.
 */
package com.valbedor.bubble.callscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.valbedor.bubble.callscreen.services.InService;
import com.valbedor.bubble.callscreen.services.OutService;
import com.valbedor.bubble.callscreen.util.Preferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BroadcastRececiverForCall extends BroadcastReceiver {
    /**
     * Holds the Context of the latest broadcast; onReceive overwrites it on every call before any
     * use.
     */
    Context ctx;
    /**
     * Holds the normalised incoming number from the latest ringing broadcast and is written only
     * in onReceive.
     */
    String matchNumber = "";

    // Ends the current call through the hidden ITelephony interface via reflection
    private void endcall(Context context) {
        TelephonyManager telephony;
        telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Class.forName on the manager's own class name yields its runtime class, the same as
        // telephony.getClass().
        Class c = null;
        try {
            c = Class.forName(telephony.getClass().getName());
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }
        Method m = null;
        try {
            // Each step passes along null instead of throwing, so a failed lookup leaves m or
            // telephonyService null and later steps are skipped or fall back.
            m = c != null ? c.getDeclaredMethod("getITelephony") : null;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        if (m != null) {
            m.setAccessible(true);
        }
        Object telephonyService = null;
        try {
            telephonyService = m != null ? m.invoke(telephony) : null;
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            e.printStackTrace();
        }

        // c is reused. If this lookup fails, c still names the TelephonyManager class, and endCall
        // is looked up there instead and invoked on the TelephonyManager.
        if (telephonyService != null) {
            try {
                c = Class.forName(telephonyService.getClass().getName());
            } catch (ClassNotFoundException e) {

                e.printStackTrace();
            }
        }

        if (c != null) {
            try {
                m = c.getDeclaredMethod("endCall");
            } catch (NoSuchMethodException e) {

                e.printStackTrace();
            }
        }
        if (m != null) {
            m.setAccessible(true);
        }
        if (m != null) {
            try {
                // The call goes to the ITelephony object when one was obtained, and otherwise to
                // the TelephonyManager itself.
                m.invoke(telephonyService != null ? telephonyService : telephony);
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {

                e.printStackTrace();
            }
        }
        try {
            // Blocks the receiving thread for half a second after the attempt before onReceive
            // continues.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onReceive(final Context ctx, Intent intent) {
        // The ctx parameter shadows the field, so this.ctx and ctx refer to the same object for
        // the rest of the method.
        this.ctx = ctx;
        final Bundle extras = intent.getExtras();
        // Broadcasts without extras are dropped before either branch runs, including outgoing-call
        // broadcasts.
        if (extras == null)
            return;
        final String state = extras.getString(TelephonyManager.EXTRA_STATE);
        // Only the RINGING state acts here; other phone states pass straight on to the outgoing
        // check below.
        if ((state != null) && state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING) && Preferences.getEnableIncomming(this.ctx)) {

            String incomingNumber = extras
                    .getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            if (incomingNumber != null) {
                // Keeps the last 10 characters so that a number with a country prefix still
                // matches one stored without it. For example, "+911234567890" has 13 characters,
                // and substring(3, 13) gives "1234567890". Shorter numbers are used whole.
                if (incomingNumber.length() > 10) {
                    matchNumber = incomingNumber.substring(incomingNumber.length() - 10, incomingNumber.length());
                } else {
                    matchNumber = incomingNumber;
                }
                String blockList = Preferences.getBlockString(this.ctx);
                // contains is a substring test on the whole stored string, so the number can match
                // anywhere in it, not only as a separate entry.
                if (blockList.contains(matchNumber)) {
                    endcall(this.ctx);
                } else {
                    try {
                        // Below Android M there is no runtime overlay check to make, so the
                        // service starts directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (Settings.canDrawOverlays(this.ctx)) {
                                Intent myIntent = new Intent(this.ctx, InService.class);
                                // InService is given the raw number, not the trimmed matchNumber,
                                // under the key OutNumber.
                                myIntent.putExtra("OutNumber", incomingNumber);
                                myIntent.putExtra("NumberFormat", Preferences.getNumberFormet(this.ctx));
                                myIntent.putExtra("Backpress", Preferences.getBackEnable(this.ctx));
                                ctx.startService(myIntent);
                            } else {
                                Toast.makeText(this.ctx, "Please allow draw over application permission for call screen", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Intent myIntent = new Intent(this.ctx, InService.class);
                            myIntent.putExtra("OutNumber", incomingNumber);
                            myIntent.putExtra("NumberFormat", Preferences.getNumberFormet(this.ctx));
                            myIntent.putExtra("Backpress", Preferences.getBackEnable(this.ctx));
                            ctx.startService(myIntent);
                        }

                    } catch (Exception e) {
                        // Any exception from starting the service is reported with this toast
                        // instead of being propagated.
                        Toast.makeText(this.ctx, "Selected call screen theme may removed.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        // Checked on every broadcast, independent of the ringing branch above; only the action
        // decides whether this is an outgoing call.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL") && Preferences.getEnableOutgoing(this.ctx)) {
            String thisNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            if (thisNumber != null) {
                // Numbers containing * or # are dialled without a call screen.
                if (!(thisNumber.contains("*") || thisNumber.contains("#"))) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (Settings.canDrawOverlays(this.ctx)) {
                                Intent myIntent = new Intent(this.ctx, OutService.class);
                                myIntent.putExtra("OutNumber", thisNumber);
                                myIntent.putExtra("NumberFormat", Preferences.getNumberFormet(this.ctx));
                                myIntent.putExtra("Backpress", Preferences.getBackEnable(this.ctx));
                                ctx.startService(myIntent);
                            } else {
                                Toast.makeText(this.ctx, "Please allow draw over application permission for call screen", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Intent myIntent = new Intent(this.ctx, OutService.class);
                            myIntent.putExtra("OutNumber", thisNumber);
                            myIntent.putExtra("NumberFormat", Preferences.getNumberFormet(this.ctx));
                            myIntent.putExtra("Backpress", Preferences.getBackEnable(this.ctx));
                            ctx.startService(myIntent);
                        }

                    } catch (Exception e) {
                        Toast.makeText(this.ctx, "Selected call screen theme may removed.", Toast.LENGTH_SHORT).show();
                    }
                }
            }


        }
    }

}
