/*
 * Follows the launcher's start screen through a splash, then three pages, then a touch on the last
 * page that opens the home screen. The splash is expected to stay until 1.9 s and be replaced by
 * 2.1 s of scheduler time. A full down, move and up gesture on the third page must finish the
 * start screen and start exactly one home screen.
 */
package com.dorronix.lvdao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorronix.lvdao.activity.MainActivity;
import com.dorronix.lvdao.activity.StartActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

    @Test
    public void splashThenThreePagesAndTouchOnTheLastOpensHome() {
        // The launcher intent is expected to resolve to the start screen.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dorronix.lvdao");
        assertEquals(StartActivity.class.getName(), launcher.getComponent().getClassName());
        StartActivity start = open(StartActivity.class, launcher);
        ViewGroup content = start.findViewById(android.R.id.content);
        View splash = content.getChildAt(0);

        // The splash is still the first child after 1.9 s and gone 0.2 s later.
        idle(1900);
        assertEquals(splash, content.getChildAt(0));
        idle(200);
        ViewGroup pages = content.findViewById(R.id.pagecontainer);
        assertEquals(3, pages.getChildCount());
        assertNull(shadowOf(start).getNextStartedActivity());

        long now = SystemClock.uptimeMillis();
        // All three events share one time and point, which makes a single touch on the third page.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            pages.getChildAt(2).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
        }
        assertTrue(start.isFinishing());
        next(start, MainActivity.class);
        assertNull("one home screen for one touch", shadowOf(start).getNextStartedActivity());
    }
}
