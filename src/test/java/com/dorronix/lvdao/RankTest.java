/*
 * Checks the ranking screen reached from the account centre, using two members whose rides sum to
 * different totals, and reads the result back through the list's adapter. The first member logs
 * two rides of 5 and 3.25 km, so 8.25 km. The second logs one ride of 12.5 km. The test expects
 * both totals to show with two decimals and every row's distance to be no larger than the row
 * above it.
 */
package com.dorronix.lvdao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.dorronix.lvdao.activity.AccountCenterActivity;
import com.dorronix.lvdao.activity.RankActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class RankTest extends AppTestBase {

    private static final LatLng HERE = new LatLng(22.57, 113.97);
    private static final LatLng THERE = new LatLng(22.54, 113.95);

    @Test
    public void rankingListsMembersBySummedRideDistanceLargestFirst() {
        registerAndLogin("rank.short@lvdao.test");
        addRecord("ride", 5, HERE, HERE, THERE);
        addRecord("ride", 3.25, HERE, HERE, THERE);
        registerAndLogin("rank.long@lvdao.test");
        addRecord("ride", 12.5, HERE, HERE, THERE);

        AccountCenterActivity center = open(AccountCenterActivity.class);
        click(center, R.id.rank);
        RankActivity rank = next(center, RankActivity.class);
        ListView list = rank.findViewById(R.id.ranklist);
        // The ranking loads after the screen opens, so the rows are read only once the adapter
        // holds at least one.
        waitFor(() -> list.getAdapter().getCount() > 0);

        List<String> names = new ArrayList<>();
        // Starting from the largest double lets the first row pass the order check whatever its
        // distance.
        double previous = Double.MAX_VALUE;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing no view to recycle makes the adapter build a fresh row for each position.
            android.view.View row = list.getAdapter().getView(i, null, list);
            String name = ((TextView) row.findViewById(R.id.name)).getText().toString();
            String distance = ((TextView) row.findViewById(R.id.distance)).getText().toString();
            // Rows of other members are checked only for their place in the order.
            if (name.equals("rank.short@lvdao.test")) {
                assertEquals("8.25km", distance);
            } else if (name.equals("rank.long@lvdao.test")) {
                assertEquals("12.50km", distance);
            }
            // For example, "12.50km" becomes 12.50 for the comparison with the row above.
            double km = Double.parseDouble(distance.replace("km", ""));
            assertTrue("not largest first", km <= previous);
            previous = km;
            names.add(name);
        }
        // This is checked first because a missing short member gives an index of -1, and the line
        // below would then fail without saying why.
        assertTrue(names.indexOf("rank.long@lvdao.test") >= 0);
        assertTrue(names.indexOf("rank.long@lvdao.test") < names.indexOf("rank.short@lvdao.test"));
    }
}
