package com.dorronix.lvdao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dorronix.generaltool.AMapGpsLocation;
import com.dorronix.generaltool.PrefenceData;
import com.dorronix.generaltool.SocialShare;
import com.dorronix.generaltool.WXTool;
import com.dorronix.lvdao.data.GreenWayDataManager;
import com.dorronix.lvdao.data.GreenWayNavi;
import com.dorronix.lvdao.data.StorageTool;
import com.dorronix.lvdao.useraccount.UserAccount;
import com.dorronix.stubserver.StubServer;
import com.dorronix.widget.NetImageUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the app under Robolectric against the server replacement, started once on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("lvdao.server", server.getBaseUrl());
    }

    /** Robolectric keeps static fields between tests: the app's singletons start afresh in the next test. */
    @After
    public void resetSingletons() throws Exception {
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
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static <T extends Activity> T open(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The activity that the given one started last, opened as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen opened", intent != null);
        assertTrue("opened " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        return open(expected, intent);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    /** The message of the latest alert, or null when none shows. */
    protected static String alertText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    protected static void waitForAlert() {
        waitFor(() -> alertText() != null);
    }

    /** Registers a new account through the app and leaves it logged in. */
    protected static String registerAndLogin(String account) {
        boolean[] done = new boolean[1];
        UserAccount.getInstance().registAccount(account, "secret1", (ok, msg) -> done[0] = ok);
        waitFor(() -> done[0]);
        return account;
    }
}
