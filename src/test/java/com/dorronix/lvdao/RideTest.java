/*
 * Drives the ride screen and the ride record screens through simulated location fixes and dialogs.
 * The first test records a two-segment ride, checks the live distance, time and speed, and saves
 * it twice: first under a name that cannot be a file, then under a plain name. It then reads the
 * saved JSON file and opens the record from the list. The second test covers saving while logged
 * out and the back key during a ride. The third test pages and refreshes a member's record list
 * and opens one record. saveInDialog fills whichever dialog was shown last, so it must come right
 * after the click that opens the save dialog.
 */
package com.dorronix.lvdao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.dorronix.lvdao.activity.RideRecordActivity;
import com.dorronix.lvdao.activity.RideRecordListActivity;
import com.dorronix.lvdao.data.StorageTool;
import com.dorronix.lvdao.login.LoginAccountActivity;
import com.dorronix.lvdao.ride.RideActivity;
import com.dorronix.lvdao.useraccount.UserAccount;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RideTest extends AppTestBase {

    /**
     * P1 lies north of P0 and P2 lies east of P1, so the track has two segments at a right angle.
     */
    private static final LatLng P0 = new LatLng(22.6500, 113.9800);
    private static final LatLng P1 = new LatLng(22.6530, 113.9800);
    private static final LatLng P2 = new LatLng(22.6530, 113.9830);

    @Test
    public void recordARideThenSaveAndUploadIt() throws Exception {
        registerAndLogin("13800000201");
        ActivityController<RideActivity> controller = Robolectric.buildActivity(RideActivity.class).setup();
        RideActivity ride = controller.get();
        // Gives the map time to load before the first fix arrives.
        idle(100);
        AMap map = ((MapView) ride.findViewById(R.id.map)).getMap();
        // The fix comes before the start button, so the start marker is placed at P0.
        fix(P0);
        click(ride, R.id.btn_ride);
        assertEquals("结束", text(ride, R.id.ride_text));
        assertEquals(View.VISIBLE, ride.findViewById(R.id.riderecordinfo).getVisibility());
        assertEquals(P0, map.getMapScreenMarkers().get(0).getPosition());

        // The ride is timed by the wall clock, which idle() does not move: let a real second pass.
        long started = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - started >= 1000);
        fix(P1);
        fix(P2);
        List<List<LatLng>> track = new ArrayList<>();
        for (Polyline line : map.getPolylines()) {
            track.add(line.getPoints());
        }
        // Each new fix adds one polyline from the previous point, so two fixes after P0 give two
        // two-point lines.
        assertEquals(Arrays.asList(Arrays.asList(P0, P1), Arrays.asList(P1, P2)), track);
        float metres = AMapUtils.calculateLineDistance(P0, P1);
        metres += AMapUtils.calculateLineDistance(P1, P2);
        // The shown distance is the same float sum in km with two decimals.
        assertEquals(String.format("%.2f", metres / 1000), text(ride, R.id.ridedistance));
        String[] hms = text(ride, R.id.ridetime).split(":");
        // The time is shown as H:M:S, for example "00:00:01" gives 1 second.
        long seconds = Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
        assertTrue(seconds >= 1);
        // reckoned over the time to the millisecond, which the whole seconds shown leave out
        double speed = Double.parseDouble(text(ride, R.id.ridespeed));
        // The shown seconds s truncate the true time t, so s ≤ t < s+1. The speed metres/t·3.6
        // therefore lies between metres/(s+1)·3.6 and metres/s·3.6, with 0.005 of slack for the
        // two shown decimals. For example, with 650 m and s = 1, it lies between 1170 and 2340.
        assertTrue(speed + " km/h", speed <= metres / seconds * 3.6 + 0.005 && speed >= metres / (seconds + 1) * 3.6 - 0.005);

        click(ride, R.id.btn_ride);
        saveInDialog("5/1晨骑"); // no such folder for the ride's file: nothing is saved or sent
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        // Resuming shows the save dialog again, as the second test checks, so the next save finds
        // it showing.
        controller.pause().resume();
        saveInDialog("晨骑");
        waitFor(() -> "骑行记录上传成功".equals(alertText()));
        assertEquals("开始", text(ride, R.id.ride_text));
        JSONObject file = new JSONObject(new String(Files.readAllBytes(
                new File(StorageTool.getInstance().getRideStorage(), "晨骑").toPath()), StandardCharsets.UTF_8));
        assertEquals("晨骑", file.getString("name"));
        // The start is stored as longitude then latitude, each with six decimals.
        assertEquals("113.980000,22.650000", file.getString("startLng"));

        RideRecordListActivity records = open(RideRecordListActivity.class);
        ListView list = records.findViewById(R.id.ridelist);
        // Only one row is expected, because the failed save left nothing behind.
        waitFor(() -> rows(list) == 1);
        row(list, 0).performClick();
        RideRecordActivity record = next(records, RideRecordActivity.class);
        assertEquals("晨骑", text(record, R.id.name));
        // The float goes through its decimal string, so the double formatted here has the float's
        // short decimal form rather than its widened binary value, which can round differently at
        // the second decimal.
        assertEquals(String.format("%.2f km", Double.parseDouble("" + metres / 1000)), text(record, R.id.distance));
    }

    @Test
    public void rideLoggedOutOffersLoginAndKeepsTheRecordAndBackAsksFirst() {
        registerAndLogin("13800000202");
        // Logging out after registering leaves an account that the login screen can accept further
        // down.
        UserAccount.getInstance().loginout();
        ActivityController<RideActivity> controller = Robolectric.buildActivity(RideActivity.class).setup();
        RideActivity ride = controller.get();
        idle(100);
        fix(P0);
        click(ride, R.id.btn_ride);
        fix(P1);
        click(ride, R.id.btn_ride);
        saveInDialog("午后");
        assertEquals("您还未登录，是否登录?", alertText());
        // The ride has already ended, even though the save now waits on login.
        assertEquals("开始", text(ride, R.id.ride_text));
        confirm(AlertDialog.BUTTON_POSITIVE);
        LoginAccountActivity login = next(ride, LoginAccountActivity.class);
        type(login, R.id.accountinput, "13800000202");
        type(login, R.id.pwdinput, "secret1");
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);

        // Once login finishes, resuming shows the save dialog again with the typed name kept.
        controller.pause().resume();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        assertEquals("午后", ((EditText) again.findViewById(R.id.name)).getText().toString());
        again.findViewById(R.id.btn_cancle).performClick();

        // Starts a new ride, so that the back key has a ride in progress to ask about.
        click(ride, R.id.btn_ride);
        ride.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("正在骑行，确定要退出吗？", alertText());
        // Declining keeps the screen open and the ride running.
        confirm(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ride.isFinishing());
        assertEquals("结束", text(ride, R.id.ride_text));
        ride.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertTrue(ride.isFinishing());
    }

    @Test
    public void myRideRecordsNewestFirstPagedRefreshedAndOpenOne() {
        registerAndLogin("13800000203");
        RideRecordListActivity records = open(RideRecordListActivity.class);
        ListView list = records.findViewById(R.id.ridelist);
        // Waits for the first, empty answer, so the records added below are not part of that load.
        waitFor(() -> answered(list));
        assertEquals(0, rows(list));
        for (int i = 1; i <= 21; i++) {
            addRecord("骑行" + i, 2.5, P0, P1, P2);
        }

        // Pull to refresh loads the first page of 20, newest first: 骑行21 down to 骑行2.
        pull(list);
        waitFor(() -> rows(list) == 20);
        assertEquals("骑行21", name(list, 0, R.id.name));
        assertEquals("骑行2", name(list, 19, R.id.name));
        addRecord("骑行22", 2.5, P0, P1, P2);
        // Refreshing again replaces the list, so 骑行22 tops it and the row count stays at 20.
        pull(list);
        waitFor(() -> "骑行22".equals(name(list, 0, R.id.name)));
        assertEquals(20, rows(list));
        // Building the last row's view loads the next page. The 22 records then give rows 骑行22
        // down to 骑行3, plus 骑行2 and 骑行1.
        row(list, 19);
        waitFor(() -> rows(list) == 22);
        assertEquals("骑行1", name(list, 21, R.id.name));

        row(list, 0).performClick();
        RideRecordActivity record = next(records, RideRecordActivity.class);
        idle(100);
        assertEquals("骑行22", text(record, R.id.name));
        // The three values agree with one another: 2.5 km at 15 km/h takes 10 minutes.
        assertEquals("2.50 km", text(record, R.id.distance));
        assertEquals("15.00 km/h", text(record, R.id.speed));
        assertEquals("00:10:00", text(record, R.id.time));
        List<Polyline> track = ((MapView) record.findViewById(R.id.map)).getMap().getPolylines();
        assertEquals(1, track.size());
        // The saved track is drawn as one polyline through all three points.
        assertEquals(Arrays.asList(P0, P1, P2), track.get(0).getPoints());
    }

    /**
     * Needs the save dialog to be the latest one shown. Its name box and save button are looked up
     * inside that dialog.
     */
    private static void saveInDialog(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        dialog.findViewById(R.id.btn_save).performClick();
    }
}
