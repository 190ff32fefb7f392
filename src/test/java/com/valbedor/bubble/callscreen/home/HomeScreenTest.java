/*
 * Drives MainActivity and GetNewThemeActivity under Robolectric against a local AdServer. The
 * tests check the home tiles, the promoted-apps grid and the theme list filled from its replies,
 * and the bundled entries that stay when the app is offline or the server can't be reached. setUp
 * points the callscreen.adlink system property at the server and routes AsyncTask work to a paused
 * executor. Each test therefore builds an activity and then calls settle, which runs the queued
 * requests and delivers their results. closedPort repoints the property at a port with no
 * listener, for the unreachable cases.
 */
package com.valbedor.bubble.callscreen.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valbedor.bubble.callscreen.BackgroundActivity;
import com.valbedor.bubble.callscreen.CallBlockerActivity;
import com.valbedor.bubble.callscreen.GetNewThemeActivity;
import com.valbedor.bubble.callscreen.MainActivity;
import com.valbedor.bubble.callscreen.Online;
import com.valbedor.bubble.callscreen.R;
import com.valbedor.bubble.callscreen.RingtoneActivity;
import com.valbedor.bubble.callscreen.SettingActivity;
import com.valbedor.bubble.callscreen.util.JSONParser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import adserver.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Home screen, promotions from the ad server (JSONParser), more themes. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Holds background work until runAll, so a test can check a screen both before and after the
     * replies arrive. promotedAppsGridFilledFromServer sees 3 entries before and 5 after.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Overridden before any activity is built, so that tasks started during setup queue here.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = AdServer.start(0);
        base = "http://localhost:" + server.getAddress().getPort() + "/";
        // Set before each test builds its activity, so requests made during setup go to this
        // server.
        System.setProperty("callscreen.adlink", base);
        Online.connect();
    }

    @After
    public void tearDown() {
        // Cleared so that a later test doesn't reach a server that has already stopped.
        System.clearProperty("callscreen.adlink");
        server.stop(0);
        // shutdownNow drops tasks that never ran.
        background.shutdownNow();
    }

    /** Runs the screen's server requests, then their results on the main thread. */
    private void settle() {
        // Background work runs first and the looper idles after, because results are posted to the
        // main thread. In the other order the results would stay queued.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void closedPort() throws Exception {
        // Binding port 0 yields a free port. Closing the socket right after leaves nothing
        // listening there, so requests to it are refused.
        ServerSocket socket = new ServerSocket(0);
        System.setProperty("callscreen.adlink", "http://localhost:" + socket.getLocalPort() + "/");
        socket.close();
    }

    private static AdapterView<?> grid(FragmentActivity activity, int frame) {
        // The fragment's root view is the grid itself.
        return (AdapterView<?>) activity.getSupportFragmentManager().findFragmentById(frame).getView();
    }

    private static String title(AdapterView<?> view, int position) {
        // getChildAt counts visible children, which matches the adapter position only while the
        // first item is on screen.
        return ((TextView) view.getChildAt(position).findViewById(R.id.txt_grid_item)).getText().toString();
    }

    private static Intent click(AdapterView<?> view, int position) {
        // The id argument is 0. The method returns the next started intent, or null when the click
        // starts nothing.
        view.performItemClick(view.getChildAt(position), position, 0);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tilesOpenTheirScreensAndPromoComesFromServer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        AdapterView<?> tiles = grid(main, R.id.frame_main_one);
        // Positions 0 to 4 open fixed screens and position 5 is the promotion. Its title and link
        // come from the server reply; the bundled entry is "InstaSaver".
        assertEquals(6, tiles.getCount());
        assertEquals("Quick Notes", title(tiles, 5));
        Class<?>[] screens = {SettingActivity.class, BackgroundActivity.class, CallBlockerActivity.class,
                RingtoneActivity.class, GetNewThemeActivity.class};
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i].getName(), click(tiles, i).getComponent().getClassName());
        }
        Intent promo = click(tiles, 5);
        assertEquals(Intent.ACTION_VIEW, promo.getAction());
        assertEquals("market://details?id=com.example.promo.notes", promo.getDataString());
    }

    @Test
    public void getMoreThemeOfflineGivesToast() {
        // Offline, tile 4 starts nothing and shows a toast, and tile 5 keeps the bundled title.
        Online.connect(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        AdapterView<?> tiles = grid(main, R.id.frame_main_one);
        assertNull(click(tiles, 4));
        assertEquals("Please connect internet first", ShadowToast.getTextOfLatestToast());
        assertEquals("InstaSaver", title(tiles, 5));
    }

    @Test
    public void recreatedGridsShowEachTileOnce() {
        Online.connect(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment one = main.getSupportFragmentManager().findFragmentById(R.id.frame_main_one);
        Fragment two = main.getSupportFragmentManager().findFragmentById(R.id.frame_main_two);
        // Detaching and reattaching rebuilds both fragments' views. commitNow applies each
        // transaction at once, before the next one.
        main.getSupportFragmentManager().beginTransaction().detach(one).detach(two).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(one).attach(two).commitNow();
        settle();
        AdapterView<?> tiles = grid(main, R.id.frame_main_one);
        assertEquals(6, tiles.getCount());
        assertEquals(3, grid(main, R.id.frame_main_two).getCount());
        // The ad tile's layout is never handed to another tile, nor theirs to it.
        assertNotEquals(tiles.getAdapter().getItemViewType(0), tiles.getAdapter().getItemViewType(5));
    }

    @Test
    public void promotedAppsGridFilledFromServer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before settle the grid holds the 3 bundled entries.
        AdapterView<?> apps = grid(main, R.id.frame_main_two);
        assertEquals(3, apps.getCount());
        settle();
        // The grid is looked up again after settle, so the check reads whichever view the fragment
        // holds then.
        apps = grid(main, R.id.frame_main_two);
        assertEquals(5, apps.getCount());
        assertEquals("Doc Scanner", ((TextView) apps.getChildAt(4).findViewById(R.id.text)).getText().toString());
        assertEquals("market://details?id=com.example.promo.torch", click(apps, 1).getDataString());
    }

    @Test
    public void unreachableServerKeepsBundledPromotions() throws Exception {
        // The port is closed before the activity is built, so every request made during setup
        // fails.
        closedPort();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertEquals(3, grid(main, R.id.frame_main_two).getCount());
        assertEquals("InstaSaver", title(grid(main, R.id.frame_main_one), 5));
        assertEquals("market://details?id=com.valbedor.instasaver", click(grid(main, R.id.frame_main_one), 5).getDataString());
    }

    @Test
    public void jsonParserParsesReplyAndGivesNullOnFailure() throws Exception {
        List<NameValuePair> params = Arrays.<NameValuePair>asList(new BasicNameValuePair("Ads", "true"),
                new BasicNameValuePair("Limit", "2"));
        JSONParser parser = new JSONParser();
        // The parser is called on base directly, not through the system property.
        JSONObject reply = parser.makeHttpRequest(base + "ValbeDorAds/diy_lock_api.php", "POST", params);
        assertEquals(2, reply.getInt("success"));
        assertEquals("Pocket Torch", reply.getJSONObject("2").getString("AdTitle"));
        // An icon file is no JSON; a closed port gives no reply.
        assertNull(parser.makeHttpRequest(base + "ValbeDorAds/notes.png", "GET", params));
        // closedPort changes only the property, and base still names the live server, so the
        // property is read again.
        closedPort();
        assertNull(parser.makeHttpRequest(System.getProperty("callscreen.adlink") + "ValbeDorAds/diy_lock_api.php", "POST", params));
    }

    @Test
    public void themeListFromServerOpensStore() {
        GetNewThemeActivity themes = Robolectric.buildActivity(GetNewThemeActivity.class).setup().get();
        settle();
        AdapterView<?> list = (AdapterView<?>) themes.findViewById(R.id.lst_theme);
        assertEquals(4, list.getCount());
        assertEquals("Forest Call Theme", ((TextView) list.getChildAt(1).findViewById(R.id.txt)).getText().toString());
        assertEquals("market://details?id=com.example.theme.forest", click(list, 1).getDataString());
    }

    @Test
    public void themeListUnreachableGivesToast() throws Exception {
        // The theme list has no bundled entries, so when the server can't be reached it stays
        // empty and a toast reports it.
        closedPort();
        Activity themes = Robolectric.buildActivity(GetNewThemeActivity.class).setup().get();
        settle();
        assertEquals(0, ((AdapterView<?>) themes.findViewById(R.id.lst_theme)).getCount());
        assertEquals("Could not load themes", ShadowToast.getTextOfLatestToast());
    }
}
