/*
 * Tests the home screen: the ad banner loaded from StubServer above the map, with the two sharing
 * the screen height; the buttons that open other screens, where route planning first asks for a
 * login; and the double back press that leaves the app. assertOpened only checks the intent that
 * was started, unlike next, which also opens the screen. The back-press test instruments the
 * activity package so that the screen's clock reads follow the looper.
 */
package com.dorronix.lvdao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorronix.lvdao.activity.AccountCenterActivity;
import com.dorronix.lvdao.activity.GreenWayActivity;
import com.dorronix.lvdao.activity.GreenWayListActivity;
import com.dorronix.lvdao.activity.MainActivity;
import com.dorronix.lvdao.activity.RidePathActivity;
import com.dorronix.lvdao.login.LoginAccountActivity;
import com.dorronix.lvdao.ride.RideActivity;
import com.dorronix.widget.UrlImageView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestBase {

    @Test
    public void bannerShowsTheServersAdsAboveTheMapAndTappingOneOpensItsGreenway() {
        MainActivity main = open(MainActivity.class);
        ViewGroup content = main.findViewById(R.id.content);
        // The banner is the first child of the content view and the map the second; the height
        // check below relies on this order.
        ViewGroup banner = (ViewGroup) content.getChildAt(0);
        waitFor(() -> banner.getChildCount() > 0);
        ViewGroup pages = banner.findViewById(R.id.pagecontainer);
        // The server offers two ads, and the names of both pages are checked in order.
        assertEquals(2, pages.getChildCount());
        assertEquals("西丽湖绿道周末骑行", ((TextView) pages.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("大沙河绿道亲子骑行", ((TextView) pages.getChildAt(1).findViewById(R.id.name)).getText().toString());
        UrlImageView image = pages.getChildAt(0).findViewById(R.id.image);
        // A BitmapDrawable background means the first ad's picture has arrived.
        waitFor(() -> image.getBackground() instanceof BitmapDrawable);
        // the map takes the height the banner leaves
        int mapHeight = content.getChildAt(1).getHeight();
        assertTrue(mapHeight > 0);
        // The two heights must add up exactly to the content height, with no gap and no overlap.
        assertEquals(content.getHeight(), banner.getHeight() + mapHeight);

        assertTrue(image.performClick());
        GreenWayActivity greenWay = next(main, GreenWayActivity.class);
        waitFor(() -> "西丽湖绿道".equals(((TextView) greenWay.findViewById(R.id.name)).getText().toString()));
    }

    @Test
    public void buttonsOpenTheirScreensAndRoutePlanningAsksToLogInFirst() {
        MainActivity main = open(MainActivity.class);
        click(main, R.id.btn_accountcenter);
        assertOpened(main, AccountCenterActivity.class);
        click(main, R.id.btn_ride);
        assertOpened(main, RideActivity.class);
        click(main, R.id.btn_greenway);
        assertOpened(main, GreenWayListActivity.class);

        click(main, R.id.btn_bicyclenavi);
        assertEquals("请登录后使用", alertText());
        // The alert replaces the navigation, so no screen is started yet.
        assertNull(shadowOf(main).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle(0) runs the tasks due now, such as the start of the login screen posted by the
        // button.
        idle(0);
        assertOpened(main, LoginAccountActivity.class);

        // Once logged in, the same button opens the route screen directly, with no alert.
        registerAndLogin("home@lvdao.test");
        click(main, R.id.btn_bicyclenavi);
        assertOpened(main, RidePathActivity.class);
    }

    /**
     * The home screen times the presses with System.currentTimeMillis(): instrumented, it follows the looper's clock,
     * which is first set to the real time (it starts near 0, which no device clock shows).
     */
    @Test
    @Config(instrumentedPackages = "com.dorronix.lvdao.activity")
    public void backTwiceWithinThreeSecondsLeavesTheAppOnceOnlyHints() {
        // Must run before the screen opens, so the first press is already timed on the real-time
        // clock.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        MainActivity main = open(MainActivity.class);
        pressBack(main);
        assertEquals(main.getString(R.string.pressagaintoback), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // 3.1 s puts the first press out of reach, so this press counts as a first press again and
        // only hints.
        idle(3100);
        // Cleared so the next check must see a new toast, not the earlier one.
        ShadowToast.reset();
        pressBack(main);
        assertEquals(main.getString(R.string.pressagaintoback), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // 2.9 s is within three seconds of the previous press, so this press finishes the screen.
        idle(2900);
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    private static void assertOpened(Activity from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen opened", intent != null);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static void pressBack(Activity activity) {
        // Only the down event is sent, and that alone is what the screen reacts to here.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
