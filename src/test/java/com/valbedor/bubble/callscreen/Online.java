/*
 * Sets every NetworkInfo that Robolectric's ConnectivityManager reports to connected or
 * disconnected at once. It also writes each one's type name, "WIFI" for the Wi-Fi type and
 * "MOBILE" for every other type, so code that checks getTypeName sees those names. connect() is
 * the connected case.
 */
package com.valbedor.bubble.callscreen;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: Robolectric's networks with the type names that the app's online checks read. */
public final class Online {
    private Online() {
    }

    public static void connect(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            // The private mTypeName field is set by reflection because NetworkInfo has no public
            // setter for it.
            ReflectionHelpers.setField(info, "mTypeName",
                    info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(info).setConnectionStatus(connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        }
    }

    public static void connect() {
        connect(true);
    }
}
