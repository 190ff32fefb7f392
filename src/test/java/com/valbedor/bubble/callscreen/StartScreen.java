/*
 * Each test method runs start on one launcher activity. dialerActivity grants permissions first;
 * mainActivity starts with none granted. start marks the networks connected, starts AdServer,
 * drives the activity through create, start and resume with setup, then pumps the main looper.
 * Finally it draws the window's decor view into a bitmap and saves it as a PNG. The server is
 * stopped in finally, even when setup or writing the file throws.
 */
package com.valbedor.bubble.callscreen;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import adserver.AdServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start runner (not a test): starts the ad stand-in server, starts a launcher activity under
 * Robolectric as Android would, lets its looper and background work run, and writes a screenshot
 * of its window to target/&lt;Activity&gt;.png. README: mvn -B test -Dtest=StartScreen#mainActivity
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {

    @Test
    public void mainActivity() throws Exception {
        start(MainActivity.class);
    }

    @Test
    public void dialerActivity() throws Exception {
        grantAll();
        start(DialerActivity.class);
    }

    /** As a user who has granted what the permission screen asks for. */
    public static void grantAll() {
        // Besides the runtime permissions, overlay drawing is allowed and NotificationService is
        // listed as an enabled notification listener. DialerTest calls this too, so both see the
        // same fully granted device.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.ANSWER_PHONE_CALLS);
        ShadowSettings.setCanDrawOverlays(true);
        // The secure setting holds flattened "package/class" component names, here the app's
        // package followed by its NotificationService class.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + app.getPackageName() + ".services.NotificationService");
    }

    private void start(Class<? extends Activity> type) throws Exception {
        Online.connect();
        // Port 8089 is the port of AllData.getAdlink's default address, so the app reaches this
        // server without the system property being set.
        HttpServer server = AdServer.start(8089);
        try {
            Activity activity = Robolectric.buildActivity(type).setup().get();
            // There are 100 rounds. Each sleeps 20 ms of real time so worker threads make
            // progress, then advances the looper clock 100 ms to run what they posted: about 2 s
            // real time and 10 s of looper time.
            for (int i = 0; i < 100; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            }
            View decor = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, which follows the 360x640 dp xhdpi
            // screen set in @Config.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The path is relative to the working directory. It needs an existing target folder,
            // which a Maven build provides; otherwise FileOutputStream throws.
            try (FileOutputStream out = new FileOutputStream("target/" + type.getSimpleName() + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop(0);
        }
    }
}
