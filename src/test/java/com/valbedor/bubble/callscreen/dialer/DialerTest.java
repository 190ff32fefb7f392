/*
 * Robolectric tests drive the dialer's screens end to end. A FakeContacts provider is registered
 * before each test, and the networks start disconnected. Each test seeds contacts or call-log
 * entries, opens DialerActivity on a tab through dialer(), and uses await to wait for asynchronous
 * loading. It then clicks views and asserts on the rows shown, on toasts, and on the intents
 * recorded by the shadow application, which are read in start order. Started activities are only
 * recorded, so follow-up screens such as the permission, details and picker activities are built
 * explicitly from those recorded intents.
 */
package com.valbedor.bubble.callscreen.dialer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.valbedor.bubble.callscreen.ContactDetailsActivity;
import com.valbedor.bubble.callscreen.ContactPickActivity;
import com.valbedor.bubble.callscreen.DialerActivity;
import com.valbedor.bubble.callscreen.MessageActivity;
import com.valbedor.bubble.callscreen.Online;
import com.valbedor.bubble.callscreen.R;
import com.valbedor.bubble.callscreen.StartScreen;
import com.valbedor.bubble.callscreen.appintro.PermissionDialerActivity;
import com.valbedor.bubble.callscreen.fragments.FragmentCallLogNew;
import com.valbedor.bubble.callscreen.fragments.FragmentDialer;
import com.valbedor.bubble.callscreen.fragments.Fragment_Favourite;
import com.valbedor.bubble.callscreen.fragments.Fragment_More;
import com.valbedor.bubble.callscreen.fragments.Fragment_contact;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import adserver.AdServer;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private FakeContacts provider;

    @Before
    public void setUp() {
        // Each test seeds its own contacts and calls into this provider before opening any screen.
        // The loaders only query it after the activity is set up.
        provider = FakeContacts.register();
        // Tests run offline unless they connect; moreTabAndMessageScreen turns the network on
        // together with the ad server.
        Online.connect(false);
    }

    /** Runs the main looper while background work (loaders, query handlers, Picasso) finishes. */
    private static void await(Callable<Boolean> done) throws Exception {
        // This runs at most 500 rounds. Each round advances the looper clock 100 ms and runs due
        // tasks, then checks the condition, then sleeps 20 ms of real time so worker threads can
        // post results. It returns on the first true check and fails after about 10 s of real
        // time.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static Object tab(Activity a) {
        // The shown tab is whatever fragment sits in content_frame of the platform
        // FragmentManager.
        return a.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void dialerHost() throws Exception {
        // With nothing granted yet, setting up the dialer starts the permission screen; it is the
        // first recorded intent.
        DialerActivity a = Robolectric.buildActivity(DialerActivity.class).setup().get();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionDialerActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<PermissionDialerActivity> perm = Robolectric.buildActivity(PermissionDialerActivity.class, next).setup();
        // Overlay granted only: its control is disabled, the screen stays.
        ShadowSettings.setCanDrawOverlays(true);
        // Pausing and resuming re-runs the permission screen's resume checks against the newly
        // granted overlay setting.
        perm.pause().resume();
        assertFalse(perm.get().findViewById(R.id.btn_permission_overlay).isEnabled());
        assertTrue(perm.get().findViewById(R.id.btn_permission_phone).isEnabled());
        assertFalse(perm.get().isFinishing());
        // The phone control asks for the permission that answering a call needs too.
        perm.get().findViewById(R.id.btn_permission_phone).performClick();
        assertTrue(Arrays.asList(shadowOf(perm.get()).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ANSWER_PHONE_CALLS));
        // With every permission, the overlay and the listener granted, the next resume finishes
        // the permission screen.
        StartScreen.grantAll();
        perm.pause().resume();
        assertTrue(perm.get().isFinishing());

        assertTrue(tab(a) instanceof FragmentDialer);
        // tabs and shown are paired by index: clicking tabs[i] must put shown[i] in content_frame.
        // The idle call runs the fragment transaction the click queued.
        int[] tabs = {R.id.con_main, R.id.rec_main, R.id.fav_main, R.id.voice_main, R.id.pad_main};
        Class<?>[] shown = {Fragment_contact.class, FragmentCallLogNew.class, Fragment_Favourite.class,
                Fragment_More.class, FragmentDialer.class};
        for (int i = 0; i < tabs.length; i++) {
            a.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(shown[i], tab(a).getClass());
        }
        final ImageView background = (ImageView) a.findViewById(R.id.img_background);
        // The background image arrives asynchronously, so the test waits for it rather than
        // asserting at once.
        await(() -> background.getDrawable() != null);

        // The recent-calls action opens the dialer straight on the call-log tab instead of the
        // keypad.
        Activity recents = Robolectric.buildActivity(DialerActivity.class,
                new Intent("com.android.phone.action.RECENT_CALLS")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab(recents) instanceof FragmentCallLogNew);
        assertNotNull(recents.findViewById(R.id.CallLogListView));
    }

    /**
     * Granting everything first keeps the permission screen away. tabId 0 leaves the default
     * keypad tab, and any other id is clicked before the looper is idled.
     */
    private DialerActivity dialer(int tabId) {
        StartScreen.grantAll();
        DialerActivity a = Robolectric.buildActivity(DialerActivity.class).setup().get();
        if (tabId != 0) {
            a.findViewById(tabId).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * This consumes the next recorded intent, checks that it is a call, and returns its tel: URI.
     * Space is encoded as %20 and '#' as %23.
     */
    private String nextCall() {
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getDataString();
    }

    @Test
    public void keypad() throws Exception {
        // Typed digits match numbers stored with spaces, dashes, brackets or dots.
        provider.contact(1, "Anna", 0, null, "555-0101", "(555) 0199");
        provider.contact(2, "Bob", 0, null, "555.0 202");
        provider.contact(3, "Carl", 0, null, "777");
        DialerActivity a = dialer(0);
        TextView number = (TextView) a.findViewById(R.id.txt_dial_number);
        // The keys 5, 5, 5, 0, * type "5550*", and delete then removes the last character, leaving
        // "5550".
        for (int key : new int[]{R.id.btn_key_5, R.id.btn_key_5, R.id.btn_key_5, R.id.btn_key_0, R.id.btn_key_star, R.id.btn_key_delete}) {
            a.findViewById(key).performClick();
        }
        assertEquals("5550", number.getText().toString());
        StickyListHeadersListView list = (StickyListHeadersListView) a.findViewById(R.id.DialerContactListView);
        // Three rows: Anna's two numbers (digits 5550101 and 5550199) and Bob's (5550202). Carl's
        // 777 has no match.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Anna's second number is grouped into her first row: an empty view with no name.
        ListAdapter rows = list.getAdapter();
        assertEquals("Anna", ((TextView) rows.getView(0, null, list.getWrappedList())).getText().toString());
        assertFalse(rows.getView(1, null, list.getWrappedList()) instanceof TextView);
        assertEquals("Bob", ((TextView) rows.getView(2, null, list.getWrappedList())).getText().toString());
        // Position 2 is Bob. The call uses the number as stored, so its space shows as %20.
        list.getWrappedList().performItemClick(null, 2, 0);
        assertEquals("tel:555.0%20202", nextCall());

        // '#' is appended to "5550" and the call intent encodes it as %23.
        a.findViewById(R.id.btn_key_hash).performClick();
        a.findViewById(R.id.btn_key_call).performClick();
        assertEquals("tel:5550%23", nextCall());
        // "5550#" has five characters, so five deletes empty the field.
        for (int i = 0; i < 5; i++) {
            a.findViewById(R.id.btn_key_delete).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        a.findViewById(R.id.btn_key_call).performClick();
        // Calling with an empty field shows a toast and starts nothing.
        assertEquals(a.getString(R.string.dialer_empty_number), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void contacts() throws Exception {
        // These are 26 contacts, "Aname" to "Zname", with ids and numbers derived from the char
        // code. For example, 'T' gives id 84 and number "1084".
        for (char c = 'A'; c <= 'Z'; c++) {
            provider.contact(c, c + "name", 0, null, "10" + (int) c);
        }
        provider.contact(1, "Bob", 0, null, "555 0202", "555 0203");
        provider.contact(2, "Bea", 0, null);
        // A contact without a name sorts first: its header is empty and the side bar skips it.
        provider.contact(3, null, 0, null, "444");
        DialerActivity a = dialer(R.id.con_main);
        StickyListHeadersListView list = (StickyListHeadersListView) a.findViewById(R.id.ContactListView);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 28);
        assertEquals("", text(list.getAdapter().getHeaderView(0, null, list), R.id.txt_contact_latter));

        ((EditText) a.findViewById(R.id.txtbx_search)).setText("bo");
        await(() -> list.getAdapter().getCount() == 1);
        ((EditText) a.findViewById(R.id.txtbx_search)).setText("");
        await(() -> list.getAdapter().getCount() == 28);

        View bar = a.findViewById(R.id.sideBar);
        // The half slot puts the touch mid-slot, so SideBar's truncation lands on index 20 rather
        // than an edge.
        float y = bar.getHeight() * 20.5f / 27; // "T", the 21st of # A..Z
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Sorted rows are the nameless contact (0), Aname (1), Bname (2), Bob (3), then Cname at 4
        // through Tname at 4 + 17 = 21. The side bar scrolled to Tname.
        assertEquals(21, list.getFirstVisiblePosition());
        SectionIndexer sections = (SectionIndexer) list.getAdapter();
        assertEquals(Arrays.asList(sections.getSections()).indexOf("T"), sections.getSectionForPosition(21));

        // Position 3 is Bob, per the ordering above; the details screen is built from the recorded
        // intent.
        list.getWrappedList().performItemClick(null, 3, 0);
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals("Bob", details.getStringExtra("name"));
        Activity d = Robolectric.buildActivity(ContactDetailsActivity.class, details).setup().get();
        ListView numbers = (ListView) d.findViewById(R.id.list_contact_numbers);
        assertEquals(2, numbers.getAdapter().getCount());
        numbers.performItemClick(null, 1, 0);
        // The second number is dialled as stored, with its space encoded.
        assertEquals("tel:555%200203", nextCall());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void recents() throws Exception {
        provider.contact(1, "Anna", 0, null, "555 0101");
        // The third value orders the log, highest first, so the rows read Anna (3000), 999 (2000),
        // 777 (1000).
        provider.call("555 0101", CallLog.Calls.INCOMING_TYPE, 3000);
        provider.call("999", CallLog.Calls.MISSED_TYPE, 2000);
        provider.call("777", CallLog.Calls.OUTGOING_TYPE, 1000);
        DialerActivity a = dialer(R.id.rec_main);
        ListView list = (ListView) a.findViewById(R.id.CallLogListView);
        // Names are looked up asynchronously, so the test waits until row 0 shows "Anna" instead
        // of the number. 999 matches no contact and shows "Unknown".
        await(() -> list.getChildCount() == 3 && text(list.getChildAt(0), R.id.txt_call_log_contact_name).equals("Anna"));
        assertEquals("Unknown", text(list.getChildAt(1), R.id.txt_call_log_contact_name));
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertEquals("tel:777", nextCall());

        // Anna's info with no app to show a contact: the message comes from the main thread.
        shadowOf(app).checkActivities(true);
        list.getChildAt(0).findViewById(R.id.img_call_log_info).performClick();
        await(() -> "No contact view found".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(app).checkActivities(false);

        // The current cursor is kept so the test can check that switching to the missed group
        // closes it.
        Cursor all = ((CursorAdapter) ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter()).getCursor();
        a.findViewById(R.id.GroupMissed).performClick();
        await(() -> list.getCount() == 1);
        assertTrue(all.isClosed());
        assertEquals("999", text(list.getChildAt(0), R.id.txt_call_log_contact_number));
        a.findViewById(R.id.GroupAll).performClick();
        await(() -> list.getCount() == 3);

        // Edit mode shows the clear control and a delete icon on each row. The test waits for the
        // rows to be laid out again before using them.
        a.findViewById(R.id.txt_call_log_edit).performClick();
        View clear = a.findViewById(R.id.txt_call_log_clear);
        assertEquals(View.VISIBLE, clear.getVisibility());
        await(() -> list.getChildCount() == 3);
        list.getChildAt(0).findViewById(R.id.img_call_log_delete).performClick();
        await(() -> list.getCount() == 2);
        clear.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> list.getCount() == 0);
    }

    @Test
    public void favourites() throws Exception {
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // A 7x7 PNG serves as Anna's photo, so a width of 7 tells the loaded photo apart from any
        // default image.
        Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        provider.contact(1, "Anna", 1, photo.toByteArray(), "555 0101", "555 0199");
        provider.contact(2, "Bob", 1, null, "555 0202");
        provider.contact(3, "Carl", 0, null, "777");
        DialerActivity a = dialer(R.id.fav_main);
        ListView list = (ListView) a.findViewById(R.id.ContactFavListView);
        // The test waits until the two flagged contacts (Anna and Bob, not Carl) are shown and
        // Anna's row holds her 7-pixel-wide photo.
        await(() -> list.getChildCount() == 2 && ((ImageView) list.getChildAt(0).findViewById(R.id.favourite_img_contact))
                .getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) list.getChildAt(0).findViewById(R.id.favourite_img_contact))
                .getDrawable()).getBitmap().getWidth() == 7);
        assertEquals("Bob", text(list.getChildAt(1), R.id.txt_favourite_contact_name));

        // Tapping Anna's row dials "555 0199", the second of her numbers. The call starts
        // asynchronously, so the test waits for it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("tel:555%200199", nextCall());

        // Swipe Bob's row left and tap its Delete item: Bob is no longer starred.
        View row = list.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        // The swipe runs from 5 px inside the right edge to x = 5 over 20 ms. The row's first
        // child is its menu, which must then be visible.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, row.getWidth() - 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 5, y, 0));
        ViewGroup menu = (ViewGroup) ((ViewGroup) row).getChildAt(0);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.getChildAt(0).performClick();
        await(() -> list.getCount() == 1);

        // The add button records a picker intent, and the test builds ContactPickActivity from it.
        // Among Anna, Bob and Carl, position 2 is Carl. Picking him finishes the picker, and its
        // result is handed back to the dialer by hand.
        a.findViewById(R.id.img_contact_add).performClick();
        Intent pickIntent = shadowOf(app).getNextStartedActivity();
        Activity pick = Robolectric.buildActivity(ContactPickActivity.class, pickIntent).setup().get();
        StickyListHeadersListView pickList = (StickyListHeadersListView) pick.findViewById(R.id.ContactListView);
        await(() -> pickList.getAdapter() != null && pickList.getAdapter().getCount() == 3);
        pickList.getWrappedList().performItemClick(null, 2, 0);
        assertTrue(pick.isFinishing());
        shadowOf(a).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        await(() -> list.getCount() == 2);
        assertEquals("Carl", text(list.getChildAt(1), R.id.txt_favourite_contact_name));
    }

    /**
     * Share and feedback go through a chooser, so the intent to check is the one wrapped in its
     * EXTRA_INTENT.
     */
    private Intent chosen() {
        return shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void moreTabAndMessageScreen() throws Exception {
        // This test needs the network and the ad server. The server is stopped in finally so port
        // 8089 is free for the next run.
        Online.connect();
        HttpServer server = AdServer.start(8089);
        try {
            DialerActivity a = dialer(R.id.voice_main);
            // The ad card's title comes from the server's reply, so the test waits for it before
            // clicking.
            await(() -> text(a.getWindow().getDecorView(), R.id.TxtAppTitle).equals("Quick Notes"));
            a.findViewById(R.id.CardViewAd1).performClick();
            assertEquals("market://details?id=com.example.promo.notes", shadowOf(app).getNextStartedActivity().getDataString());
            a.findViewById(R.id.CardViewShare).performClick();
            assertTrue(chosen().getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
            a.findViewById(R.id.btn_ratenow).performClick();
            assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
            a.findViewById(R.id.btn_feedbak).performClick();
            Intent mail = chosen();
            assertEquals("message/rfc822", mail.getType());
            // The feedback mail is addressed to the developer_email string resource.
            assertEquals(a.getString(R.string.developer_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

            // MessageActivity loads its own ad and success text from the same server, so it too is
            // waited for.
            Activity m = Robolectric.buildActivity(MessageActivity.class, new Intent(app, MessageActivity.class)).setup().get();
            await(() -> text(m.getWindow().getDecorView(), R.id.txt_title_ad1).equals("Quick Notes")
                    && text(m.getWindow().getDecorView(), R.id.txt_success).equals("Success"));
        } finally {
            server.stop(0);
        }
    }
}
