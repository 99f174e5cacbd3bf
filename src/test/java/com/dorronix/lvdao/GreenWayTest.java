/*
 * Tests the greenway list and detail screens and UrlImageView against StubServer's greenway data.
 * The list test switches between the hot, length and nearest orders, with nearest reckoned from a
 * simulated GPS location, then opens a row's detail. Holding the server's monitor in synchronized
 * (server) keeps its answers back while a screen starts, which forces the detail to arrive after
 * the map, or an image answer to arrive late. The map checks read the single polyline the detail
 * screen draws, and the image test checks that recycled bitmaps are never left on the view.
 */
package com.dorronix.lvdao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.dorronix.lvdao.activity.GreenWayActivity;
import com.dorronix.lvdao.activity.GreenWayListActivity;
import com.dorronix.lvdao.activity.ShareActivity;
import com.dorronix.widget.NetImageUtils;
import com.dorronix.widget.UrlImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GreenWayTest extends AppTestBase {

    @Test
    public void hotLengthAndNearbyTabsShowTheServersOrderAndARowOpensItsDetail() {
        // Sent before the list opens, so a location is already known when the nearest tab is
        // pressed.
        fix(new LatLng(22.5700, 113.9700)); // nearby is reckoned from here
        GreenWayListActivity list = open(GreenWayListActivity.class);
        // Each order needs a server answer, so assertRows waits for the names instead of reading
        // them at once.
        assertRows(list, "西丽湖绿道", "大沙河绿道", "铁岗水库绿道", "石岩湖绿道");
        click(list, R.id.btn_length);
        assertRows(list, "铁岗水库绿道", "大沙河绿道", "西丽湖绿道", "石岩湖绿道");
        click(list, R.id.btn_nearest);
        assertRows(list, "大沙河绿道", "西丽湖绿道", "铁岗水库绿道", "石岩湖绿道");
        click(list, R.id.btn_hot);
        assertRows(list, "西丽湖绿道", "大沙河绿道", "铁岗水库绿道", "石岩湖绿道");

        ListView rows = list.findViewById(R.id.greenwaylist);
        // Lets the list lay out its children so that getChildAt finds them.
        idle(20);
        // Child 2 is the third row in the hot order, so its detail must come up with that row's
        // name.
        assertTrue(rows.getChildAt(2).performClick());
        GreenWayActivity detail = next(list, GreenWayActivity.class);
        waitFor(() -> text(detail, R.id.name).equals("铁岗水库绿道"));
    }

    @Test
    public void detailShowsTheGreenwayAndDrawsItsWayWhetherMapOrDetailComesFirst() {
        List<LatLng> way = Arrays.asList(new LatLng(22.5700, 113.9700), new LatLng(22.5610, 113.9660),
                new LatLng(22.5530, 113.9610), new LatLng(22.5440, 113.9560), new LatLng(22.5360, 113.9520));
        GreenWayActivity first;
        // the server is held until the screen (and its map) is up: the detail comes after the map
        synchronized (server) {
            first = open(GreenWayActivity.class, greenWay(1));
            // Inside the lock no answer has come, so the details panel stays hidden until the lock
            // is left.
            assertEquals(View.INVISIBLE, first.findViewById(R.id.details).getVisibility());
        }
        waitFor(() -> first.findViewById(R.id.details).getVisibility() == View.VISIBLE);
        assertEquals("大沙河绿道", text(first, R.id.name));
        assertEquals("长度13.70 km", text(first, R.id.length));
        // The expected date is built with the same formatter from a millisecond value, not written
        // out, so the check holds in any default time zone.
        assertEquals("创建时间 " + new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(new Date(1398902400000L)),
                text(first, R.id.created));
        assertTrue(text(first, R.id.introduction).startsWith("大沙河绿道沿大沙河两岸而建"));
        UrlImageView image = first.findViewById(R.id.image);
        waitFor(() -> image.getBitmap() != null);
        // onlyLine asserts there is exactly one polyline, so drawing the way twice (once for the
        // map, once for the detail) would fail here.
        assertEquals(way, onlyLine(first));

        // opened again the detail is known at once, before the map has loaded
        GreenWayActivity second = open(GreenWayActivity.class, greenWay(1));
        // No waiting here: the line must already be on the map when setup returns.
        assertEquals(way, onlyLine(second));
    }

    @Test
    public void rideStartsNavigationAndShareOpensTheShareScreen() {
        GreenWayActivity detail;
        synchronized (server) {
            detail = open(GreenWayActivity.class, greenWay(2));
            // before the detail has come there is no way to ride
            click(detail, R.id.btn_ride);
            // Checked while the answer is held: pressing ride then neither starts a ride nor shows
            // a toast.
            assertNull(ShadowToast.getTextOfLatestToast());
        }
        waitFor(() -> text(detail, R.id.name).equals("西丽湖绿道"));
        click(detail, R.id.btn_ride);
        assertEquals("正在为您定位...", ShadowToast.getTextOfLatestToast());
        click(detail, R.id.btn_share);
        // Only checks that the share screen was started and can be opened from its intent.
        next(detail, ShareActivity.class);
    }

    private static Intent greenWay(int id) {
        // The greenway is chosen by the int extra "id".
        return new Intent().putExtra("id", id);
    }

    @Test
    public void anImageViewShowsItsLatestUrlAndNeverPixelsItHasReleased() {
        UrlImageView view = new UrlImageView(RuntimeEnvironment.getApplication());
        String img = server.getBaseUrl() + "/img/greenway";
        view.setImageUrl(img + "1.png");
        view.setbackGroundUrl(img + "2.png");
        // Both the foreground and the background must have loaded before the held phase starts.
        waitFor(() -> view.getBitmap() != null && view.getBackground() != null);
        Bitmap shown;
        synchronized (server) { // the answers to new URLs wait meanwhile
            view.setImageUrl(img + "3.png");
            view.setbackGroundUrl(img + "4.png");
            // While the new URLs are pending, the old bitmaps must still be valid, not recycled.
            assertFalse(released(view.getDrawable()));
            assertFalse(released(view.getBackground()));
            view.setImageUrl(img + "1.png"); // known already: shown at once
            idle(10);
            shown = view.getBitmap();
            assertNotNull(shown);
        }
        boolean[] late = new boolean[1];
        // Waits for URL 3 to arrive through NetImageUtils; the view's own request for it is
        // answered too by then, so its late answer has had its chance to replace the image.
        NetImageUtils.getInstance().getImage(img + "3.png", data -> late[0] = true);
        waitFor(() -> late[0]);
        assertSame("the image asked for before stays replaced", shown, view.getBitmap());
    }

    private static boolean released(Drawable drawable) {
        // Only a BitmapDrawable with a recycled bitmap counts as released; null or other drawables
        // count as not released.
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().isRecycled();
    }

    private static List<LatLng> onlyLine(GreenWayActivity activity) {
        AMap map = ((MapView) activity.findViewById(R.id.map)).getMap();
        // Exactly one polyline is allowed, whichever of map and detail arrived first.
        assertEquals(1, map.getPolylines().size());
        return map.getPolylines().get(0).getPoints();
    }

    /** Waits for the list to show the names in this order. */
    private static void assertRows(GreenWayListActivity activity, String... names) {
        ListView list = activity.findViewById(R.id.greenwaylist);
        // Compares the whole list, so missing, extra or reordered rows all keep the wait going
        // until it times out.
        waitFor(() -> Arrays.asList(names).equals(rowNames(list)));
    }

    /** The names of all rows, as the list's adapter draws them (the screen shows only the first few). */
    private static List<String> rowNames(ListView list) {
        // Uses the adapter's count and positions, so every row is read, including those off the
        // screen.
        String[] names = new String[list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            // A null view to reuse makes the adapter inflate a fresh row for each position.
            names[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString();
        }
        return Arrays.asList(names);
    }
}
