/*
 * Gives the app's Robolectric tests a shared base: one StubServer whose address goes into the
 * "lvdao.server" system property, plus helpers that open screens, press views, read texts, alerts
 * and list rows, simulate GPS locations and touch drags, and call the server as the logged-in
 * member. Network answers arrive on other threads, so waitFor repeatedly idles the main looper
 * until a condition holds or ten real seconds pass, and every helper that expects an asynchronous
 * result goes through it. After every test the app's singleton fields are cleared and the server
 * property is restored, so no test depends on what an earlier one left behind.
 */
package com.dorronix.lvdao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;

import com.dorronix.generaltool.AMapGpsLocation;
import com.dorronix.generaltool.PrefenceData;
import com.dorronix.generaltool.SocialShare;
import com.dorronix.generaltool.WXTool;
import com.dorronix.lvdao.data.GreenWayDataManager;
import com.dorronix.lvdao.data.GreenWayNavi;
import com.dorronix.lvdao.data.StorageTool;
import com.dorronix.lvdao.useraccount.UserAccount;
import com.dorronix.network.HttpHelper;
import com.dorronix.stubserver.StubServer;
import com.dorronix.widget.NetImageUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Runs the app under Robolectric against the server replacement, started once on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Started at most once and shared by every subclass; the null check in startServer keeps later
     * test classes from starting a second server while this field keeps its value.
     */
    protected static StubServer server;

    /**
     * Port 0 lets the system choose a free port. The property is set on every class, even when the
     * server already exists, so each class starts out pointing at it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("lvdao.server", server.getBaseUrl());
    }

    /** A test may point the app at another server: the next one finds the replacement again. */
    @After
    public void restoreServer() {
        System.setProperty("lvdao.server", server.getBaseUrl());
    }

    /** A server on a free loopback port that answers its requests with the given bodies in turn; returns its address. */
    protected static String answering(String... bodies) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each request, whatever its path, takes the next body. With one body, a second request
        // finds the iterator exhausted, and next() throws inside the handler before any header is
        // sent.
        Iterator<String> next = Arrays.asList(bodies).iterator();
        http.createContext("/", exchange -> {
            // The length sent is the UTF-8 byte count, not the character count, so bodies holding
            // Chinese text are not cut short.
            byte[] body = next.next().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Robolectric keeps static fields between tests: the app's singletons start afresh in the next test. */
    @After
    public void resetSingletons() throws Exception {
        // Clears only static fields whose declared type is exactly the class itself, the shape of
        // a lazily created instance holder; other static state of these classes stays. Such a
        // field must not be final, since Field.set on a static final field throws
        // IllegalAccessException.
        for (Class<?> c : new Class<?>[] {UserAccount.class, PrefenceData.class, AMapGpsLocation.class, GreenWayNavi.class,
                GreenWayDataManager.class, StorageTool.class, NetImageUtils.class, SocialShare.class, WXTool.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Lets the main thread run until the condition holds (network answers arrive from other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // The ten-second budget runs on the real wall clock, not on the looper's simulated clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs whatever callbacks the other threads have posted before the condition is
            // tested.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition met in the last round still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Gives the background threads real time to deliver their answers before the next
                // round.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idle(long ms) {
        // Moves the looper's simulated clock ahead and runs what falls due; idle(2100) runs tasks
        // delayed by up to 2.1 s, and no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static <T extends Activity> T open(Class<T> activity) {
        // setup drives create, start, post-create, resume and visible, so the activity comes back
        // resumed and laid out.
        return Robolectric.buildActivity(activity).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The activity that the given one started last, opened as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen opened", intent != null);
        // The message names the component that was actually started. The screen is then built from
        // that same intent, so its extras reach it.
        assertTrue("opened " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        return open(expected, intent);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        // performClick returns true only when a click listener ran, so a view that has no listener
        // fails here.
        assertTrue(activity.findViewById(id).performClick());
    }

    /** The message of the latest alert, or null when none shows. */
    protected static String alertText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog remains the latest one, which is why isShowing decides.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Waits for the alert that follows a request (the progress dialog is an AlertDialog too). */
    protected static String awaitAlert() {
        // ProgressDialog extends AlertDialog, so while a request runs the latest alert is the
        // spinner. Waiting until the latest one is not a ProgressDialog means the answer's alert
        // has replaced it.
        waitFor(() -> alertText() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return alertText();
    }

    /** Presses a button of the alert in front. */
    protected static void confirm(int button) {
        // Needs an alert to have been shown, or getLatestAlertDialog returns null and this line
        // fails. idle(10) then runs what the button's listener posts, such as starting a screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(10);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A location fix from the GPS, two seconds after the previous one. */
    protected static void fix(LatLng at) {
        // Moves the simulated clock 2.1 s ahead first, so each location sent through here is
        // stamped over two seconds later than the previous one.
        idle(2100);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(at.latitude);
        location.setLongitude(at.longitude);
        // Both stamps come from the simulated SystemClock, so they agree with the looper's time.
        // setTime gets milliseconds since boot here, not epoch time.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setTime(SystemClock.elapsedRealtime());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The shadow delivers the location to the listeners registered with the manager; idle(10)
        // runs the callbacks they post.
        shadowOf(manager).simulateLocation(location);
        idle(10);
    }

    /** Whether the list has had its first answer: its header then tells when it was last updated. */
    protected static boolean answered(ListView list) {
        return ((TextView) list.findViewById(R.id.refresh_list_header_last_update)).length() > 0;
    }

    protected static int rows(ListView list) {
        // getCount includes headers and footers: a count of 6 with one header and one footer gives
        // 4 rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The text a row of the list shows in the given view. */
    protected static String name(ListView list, int index, int id) {
        // Asks the adapter directly with no view to reuse, so this also works for rows that are
        // off the screen. index counts data rows and is shifted past the headers.
        View view = list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The row as shown on the screen, scrolled into view. */
    protected static View row(ListView list, int index) {
        int position = list.getHeaderViewsCount() + index;
        list.setSelection(position);
        idle(50);
        // Children are numbered by visible position: position 5 with the first visible at 3 gives
        // child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Drags the list down from its top by well over its header's height and lets go. */
    protected static void pull(ListView list) {
        // Starts at the list's top, the only place a pull-down is measured from.
        list.setSelection(0);
        idle(50);
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Eight moves of 50 px, from y 60 to 410, all sharing the down time, so the drag covers
        // 400 px before it is released at 410.
        for (int y = 60; y <= 410; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 410, 0));
    }

    /** Stores a ride of the logged-in member on the server, sent as the ride screen sends it: 600 s at km * 6 km/h. */
    protected static void addRecord(String name, double km, LatLng start, LatLng via, LatLng end) {
        // take_time is 600 s, and km over 600 s is km * 6 per hour: 5 km gives speed 30. "via"
        // holds a single point as "longitude,latitude", and doubles become text by concatenation.
        call("Record", "addRecord", "start_longitude", "" + start.longitude, "start_latitude", "" + start.latitude,
                "via", via.longitude + "," + via.latitude, "end_longitude", "" + end.longitude, "end_latitude", "" + end.latitude,
                "distance", "" + km, "take_time", "600", "speed", "" + km * 6, "name", name);
    }

    /** Sends a call of the logged-in member (fields and values in turn) as the app sends it, and checks that it succeeded. */
    protected static void call(String module, String action, String... fields) {
        // Needs a logged-in member for the session id. A field named module, action or session_id
        // overwrites those entries, and an odd number of field strings throws
        // ArrayIndexOutOfBoundsException on the last one.
        Map<String, String> p = new HashMap<>();
        p.put("module", module);
        p.put("action", action);
        p.put("session_id", UserAccount.getInstance().getSessionId());
        for (int i = 0; i < fields.length; i += 2) {
            p.put(fields[i], fields[i + 1]);
        }
        // A one-element array lets the callback lambda store the answer; waitFor polls until it is
        // set.
        String[] answer = new String[1];
        HttpHelper.lvdaoHttp_Post("api", p, null, (result, status, id, data) -> answer[0] = new String(result), 0, null);
        waitFor(() -> answer[0] != null);
        // Looks for "status":0 written with no spaces; on failure the whole answer becomes the
        // message.
        assertTrue(answer[0], answer[0].contains("\"status\":0"));
    }

    /** Registers a new account through the app and leaves it logged in. */
    protected static String registerAndLogin(String account) {
        boolean[] done = new boolean[1];
        // done holds the callback's ok flag, so a failed registration leaves it false and waitFor
        // times out after ten seconds. The password "secret1" is the one other tests log in with.
        UserAccount.getInstance().registAccount(account, "secret1", (ok, msg) -> done[0] = ok);
        waitFor(() -> done[0]);
        return account;
    }
}
