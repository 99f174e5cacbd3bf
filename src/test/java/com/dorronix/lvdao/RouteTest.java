/*
 * Covers route planning on the map, the member's route list, route detail, navigation from a route
 * and the nearby routes screen. Routes are placed either by long presses on the map or, through
 * saveLine, by the app's planner called directly. saveLine waits until the planner reports
 * success. longPress and tap build raw touch events and advance the scheduler themselves, so
 * callers need no extra idle. Several tests open screens with open or next and then wait on the
 * list until the server's answer has been drawn.
 */
package com.dorronix.lvdao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.dorronix.lvdao.activity.RidePathActivity;
import com.dorronix.lvdao.activity.RouteDetailActivity;
import com.dorronix.lvdao.activity.RouteManagerAcitivity;
import com.dorronix.lvdao.activity.RouteNearByActivity;
import com.dorronix.lvdao.data.RidePather;
import com.dorronix.lvdao.data.json.RouteData;
import com.dorronix.lvdao.login.LoginAccountActivity;
import com.dorronix.lvdao.ride.RideActivity;

import flexjson.JSONDeserializer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

public class RouteTest extends AppTestBase {

    private static final LatLng START = new LatLng(22.6600, 113.9900);
    private static final LatLng VIA = new LatLng(22.6700, 114.0000);
    private static final LatLng END = new LatLng(22.6800, 114.0200);

    @Test
    public void planRouteByLongPressesAndSaveIt() {
        registerAndLogin("13800000101");
        RidePathActivity plan = open(RidePathActivity.class);
        MapView mapView = plan.findViewById(R.id.map);
        AMap map = mapView.getMap();

        // The first long press places the start. The via and destination buttons switch what the
        // next long press places.
        longPress(mapView, 40, 60);
        click(plan, R.id.btn_via);
        longPress(mapView, 160, 120);
        click(plan, R.id.btn_dst);
        longPress(mapView, 260, 300);

        List<LatLng> points = new ArrayList<>();
        for (Marker marker : map.getMapScreenMarkers()) {
            points.add(marker.getPosition());
        }
        assertEquals(3, points.size());
        assertEquals(1, map.getPolylines().size());
        // One polyline joins the three markers in the order they were placed.
        assertEquals(points, map.getPolylines().get(0).getPoints());

        saveInDialog(plan, "湖边一圈");
        // The question about navigating appears after the save has gone through, which is why the
        // toast is checked only after it.
        waitFor(() -> "是否立即导航".equals(alertText()));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        RouteManagerAcitivity mine = open(RouteManagerAcitivity.class);
        ListView list = mine.findViewById(R.id.ridelist);
        waitFor(() -> rows(list) == 1);
        row(list, 0).performClick();
        RouteDetailActivity detail = next(mine, RouteDetailActivity.class);
        // The length is the sum of the two straight segments in km. The second term is widened to
        // double before the sum, and the result is shown with four decimals.
        double km = (AMapUtils.calculateLineDistance(points.get(0), points.get(1))
                + (double) AMapUtils.calculateLineDistance(points.get(1), points.get(2))) / 1000;
        assertEquals("湖边一圈", text(detail, R.id.name));
        assertEquals(String.format("长度 (km)： %.4f", km), text(detail, R.id.length));
    }

    @Test
    public void planRouteRefusesWithoutLoginOrEnds() {
        // No member is logged in here, so saving must ask for a login.
        RidePathActivity plan = open(RidePathActivity.class);
        MapView mapView = plan.findViewById(R.id.map);
        AMap map = mapView.getMap();
        longPress(mapView, 40, 60);
        click(plan, R.id.btn_dst);
        longPress(mapView, 260, 300);

        saveInDialog(plan, "无名");
        assertEquals("您还未登录，是否登录?", alertText());
        confirm(AlertDialog.BUTTON_POSITIVE);
        Intent login = shadowOf(plan).getNextStartedActivity();
        assertEquals(LoginAccountActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is asked to return to this screen after logging in.
        assertTrue(login.getBooleanExtra("jumpBack", false));

        click(plan, R.id.btn_remove);
        assertEquals("确定要移除所有标记吗？", alertText());
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, map.getMapScreenMarkers().size());
        assertEquals(0, map.getPolylines().size());

        // After the markers are cleared, only a start is placed, so the save is refused for
        // lacking a destination.
        click(plan, R.id.btn_start);
        longPress(mapView, 40, 60);
        saveInDialog(plan, "无名");
        assertEquals("请先设置起点和终点", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myRoutesNewestFirstPagedRefreshedAndOpenTheDetail() {
        registerAndLogin("13800000102");
        RouteManagerAcitivity mine = open(RouteManagerAcitivity.class);
        ListView list = mine.findViewById(R.id.ridelist);
        waitFor(() -> answered(list));
        assertEquals(0, rows(list));
        // Forty routes make exactly two full pages of 20.
        for (int i = 1; i <= 40; i++) {
            saveLine("路线" + i, START, END);
        }

        pull(list);
        waitFor(() -> rows(list) == 20);
        assertEquals("路线40", name(list, 0, R.id.name));
        assertEquals("路线21", name(list, 19, R.id.name));
        saveLine("路线41", START, END); // the server's pages move down by one: page 2 repeats 路线21
        // Page 2 now runs from 路线21 to 路线2, and the repeated 路线21 is not added again, so 20 + 19 =
        // 39 rows end at 路线2.
        row(list, 19);
        waitFor(() -> rows(list) == 39);
        assertEquals("路线2", name(list, 38, R.id.name));
        // Reaching the last row again loads page 3, which holds only 路线1.
        row(list, 38);
        waitFor(() -> rows(list) == 40);
        assertEquals("路线1", name(list, 39, R.id.name));
        pull(list); // page 1 again, in place of all loaded
        waitFor(() -> rows(list) == 20);

        // After the refresh the newest route, 路线41, is the first row.
        row(list, 0).performClick();
        assertEquals("路线41", text(next(mine, RouteDetailActivity.class), R.id.name));
    }

    @Test
    public void routeDetailFromItsDataOrItsIdShowsAndDrawsTheRoute() {
        registerAndLogin("13800000103");
        saveLine("绿道", START, VIA, END);
        RouteManagerAcitivity mine = open(RouteManagerAcitivity.class);
        ListView list = mine.findViewById(R.id.ridelist);
        waitFor(() -> rows(list) == 1);
        row(list, 0).performClick();
        // Peeking leaves the intent in place, so next() below can still start the detail screen
        // from it.
        Intent fromList = shadowOf(mine).peekNextStartedActivity();
        // The route handed over in the list's intent supplies the id and creation time used below.
        RouteData route = new JSONDeserializer<RouteData>().deserialize(fromList.getStringExtra("data"), RouteData.class);

        RouteDetailActivity byData = next(mine, RouteDetailActivity.class);
        idle(100);
        // The second detail screen gets only the id and must fetch the route itself.
        Intent byId = new Intent(RuntimeEnvironment.getApplication(), RouteDetailActivity.class).putExtra("id", route.getLine_id());
        RouteDetailActivity fetched;
        synchronized (server) { // the server answers only once the map has loaded, as over a slow network
            fetched = open(RouteDetailActivity.class, byId);
            idle(100);
        }
        // The fetched screen fills in only once the server has answered.
        waitFor(() -> !text(fetched, R.id.name).isEmpty());
        double km = (AMapUtils.calculateLineDistance(START, VIA) + (double) AMapUtils.calculateLineDistance(VIA, END)) / 1000;
        for (RouteDetailActivity detail : Arrays.asList(byData, fetched)) {
            assertEquals("绿道", text(detail, R.id.name));
            assertEquals(String.format("长度 (km)： %.4f", km), text(detail, R.id.length));
            // The creation time is in seconds. Multiplying by a long keeps the product from
            // overflowing int.
            assertEquals(DateFormat.format("yyyy.MM.dd", new Date(route.getCreated() * 1000L)).toString(), text(detail, R.id.created));
            AMap map = ((MapView) detail.findViewById(R.id.map)).getMap();
            assertEquals(1, map.getPolylines().size());
            assertEquals(Arrays.asList(START, VIA, END), map.getPolylines().get(0).getPoints());
        }
    }

    @Test
    public void navigationWaitsForAFixThenDrawsTheWayToTheStartAndTheRoute() {
        registerAndLogin("13800000104");
        saveLine("去公园", START, VIA, END);
        RouteManagerAcitivity mine = open(RouteManagerAcitivity.class);
        ListView list = mine.findViewById(R.id.ridelist);
        waitFor(() -> rows(list) == 1);
        row(list, 0).performClick();
        RouteDetailActivity detail = next(mine, RouteDetailActivity.class);

        // With no fix yet, pressing ride only shows the locating toast. It starts nothing and
        // leaves no progress dialog open.
        click(detail, R.id.btn_ride);
        idle(100);
        assertEquals("正在为您定位...", ShadowToast.getTextOfLatestToast());
        assertFalse("no progress left waiting", ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(detail).getNextStartedActivity());

        LatLng here = new LatLng(22.6500, 113.9800);
        fix(here);
        click(detail, R.id.btn_ride);
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        RideActivity ride = next(detail, RideActivity.class);
        idle(100);
        List<List<LatLng>> lines = new ArrayList<>();
        for (Polyline line : ((MapView) ride.findViewById(R.id.map)).getMap().getPolylines()) {
            // Repeated points are dropped with their order kept, so the check does not depend on
            // how many times a vertex is drawn.
            lines.add(new ArrayList<>(new LinkedHashSet<>(line.getPoints())));
        }
        // The first line runs from the rider's fix and the second is the saved route.
        assertEquals(Arrays.asList(Arrays.asList(here, END), Arrays.asList(START, VIA, END)), lines);
    }

    @Test
    public void nearbyRoutesFromTheRideScreenAsListOrMarkers() {
        registerAndLogin("13800000105");
        // This route is placed far from both START and the default location, so it should sort
        // last.
        LatLng farStart = new LatLng(-22.6500, -66.0100);
        saveLine("远处的路", farStart, new LatLng(-22.6400, -66.0000));
        saveLine("近处的路", START, END);
        RideActivity ride = open(RideActivity.class);
        click(ride, R.id.btn_routeneerby);
        ActivityController<RouteNearByActivity> screen = Robolectric.buildActivity(RouteNearByActivity.class,
                shadowOf(ride).getNextStartedActivity()).setup();
        RouteNearByActivity nearby = screen.get();
        ListView list = nearby.findViewById(R.id.routelist);
        waitFor(() -> rows(list) >= 2);

        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows(list); i++) {
            names.add(name(list, i, R.id.routeName));
        }
        // Nearer routes come first, with the far one at the bottom.
        assertTrue(names.indexOf("近处的路") < names.indexOf("远处的路"));
        assertEquals("远处的路", names.get(names.size() - 1));
        MapView mapView = nearby.findViewById(R.id.map);
        // One marker is drawn for each listed route.
        assertEquals(names.size(), mapView.getMap().getMapScreenMarkers().size());

        click(nearby, R.id.viewBtn);
        assertEquals(View.VISIBLE, mapView.getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals("列表", text(nearby, R.id.viewText));
        // A tap at the map's centre opens the far route's detail.
        tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
        assertEquals("远处的路", text(next(nearby, RouteDetailActivity.class), R.id.name));

        click(nearby, R.id.viewBtn);
        assertEquals(View.VISIBLE, list.getVisibility());
        row(list, names.indexOf("近处的路")).performClick();
        assertEquals("近处的路", text(next(nearby, RouteDetailActivity.class), R.id.name));

        fix(farStart); // measured from where the rider is once that is known
        pull(list);
        // Once the fix is at the far route's start, that route moves to the top.
        waitFor(() -> "远处的路".equals(name(list, 0, R.id.routeName)));

        LocationManager manager = (LocationManager) nearby.getSystemService(Context.LOCATION_SERVICE);
        // The count is taken before destroying the screen, because other listeners may remain
        // registered.
        int listening = shadowOf(manager).getLocationUpdateListeners().size();
        screen.pause().stop().destroy();
        assertEquals("the screen stops locating", listening - 1, shadowOf(manager).getLocationUpdateListeners().size());
    }

    /** Saves a line of the logged-in member through the app's planner. */
    private static void saveLine(String name, LatLng start, LatLng... rest) {
        RidePather pather = new RidePather();
        pather.setStart(start);
        for (int i = 0; i < rest.length - 1; i++) {
            pather.addVia(rest[i]);
        }
        pather.setDst(rest[rest.length - 1]);
        // A one-slot array lets the listener lambda write the result, and -1 marks that no answer
        // has come yet.
        int[] code = {-1};
        pather.save(name, error -> code[0] = error);
        // Waits only for success, so any other error code leaves the wait unmet.
        waitFor(() -> code[0] == RidePather.ISaveListener.ERROR_SUCCESS);
    }

    private static void saveInDialog(Activity activity, String name) {
        // The activity's save button opens the dialog, and the dialog has its own button with the
        // same id.
        click(activity, R.id.btn_save);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        dialog.findViewById(R.id.btn_save).performClick();
    }

    private static void longPress(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        // The down and the later up share the same down time, so the view reads them as one
        // gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding past the long-press timeout, with 100 ms to spare, fires the long press before
        // the finger lifts.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Lifting 50 ms after the down keeps it a tap. The 400 ms idle then lets any delayed click
        // handling run.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(400);
    }
}
