package com.dorronix.lvdao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.dorronix.lvdao.activity.AccountCenterActivity;
import com.dorronix.lvdao.activity.RankActivity;
import com.dorronix.lvdao.useraccount.UserAccount;
import com.dorronix.network.HttpHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankTest extends AppTestBase {

    @Test
    public void rankingListsMembersBySummedRideDistanceLargestFirst() {
        registerAndLogin("rank.short@lvdao.test");
        addRide(5);
        addRide(3.25);
        registerAndLogin("rank.long@lvdao.test");
        addRide(12.5);

        AccountCenterActivity center = open(AccountCenterActivity.class);
        click(center, R.id.rank);
        RankActivity rank = next(center, RankActivity.class);
        ListView list = rank.findViewById(R.id.ranklist);
        waitFor(() -> list.getAdapter().getCount() > 0);

        List<String> names = new ArrayList<>();
        double previous = Double.MAX_VALUE;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            String name = ((TextView) row.findViewById(R.id.name)).getText().toString();
            String distance = ((TextView) row.findViewById(R.id.distance)).getText().toString();
            if (name.equals("rank.short@lvdao.test")) {
                assertEquals("8.25km", distance);
            } else if (name.equals("rank.long@lvdao.test")) {
                assertEquals("12.50km", distance);
            }
            double km = Double.parseDouble(distance.replace("km", ""));
            assertTrue("not largest first", km <= previous);
            previous = km;
            names.add(name);
        }
        assertTrue(names.indexOf("rank.long@lvdao.test") >= 0);
        assertTrue(names.indexOf("rank.long@lvdao.test") < names.indexOf("rank.short@lvdao.test"));
    }

    /** Stores a ride of the logged-in member on the server (recording rides is the ride screen's job). */
    private static void addRide(double km) {
        Map<String, String> param = new HashMap<>();
        param.put("module", "Record");
        param.put("action", "addRecord");
        param.put("session_id", UserAccount.getInstance().getSessionId());
        param.put("start_longitude", "113.97");
        param.put("start_latitude", "22.57");
        param.put("via", "");
        param.put("end_longitude", "113.95");
        param.put("end_latitude", "22.54");
        param.put("distance", String.valueOf(km));
        param.put("take_time", "1800");
        param.put("speed", "15");
        param.put("name", "ride");
        String[] answer = new String[1];
        HttpHelper.lvdaoHttp_Post("api", param, null, (result, status, id, data) -> answer[0] = new String(result), 0, null);
        waitFor(() -> answer[0] != null);
        assertTrue(answer[0], answer[0].contains("\"status\":0"));
    }
}
