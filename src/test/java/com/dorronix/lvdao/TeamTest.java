/*
 * Tests the team screens end to end under Robolectric. A logged-in member goes from the account
 * centre to the team list, filters it, and opens team details. They join one team, join a second,
 * then quit, and every step is checked against the member list, the join/quit button's drawable
 * and the centre's team line. A fresh login at the end shows the quit was stored in the account
 * data. The second test checks that without a login the centre opens nothing and a list opened
 * directly stays empty. Every helper follows one pattern: act, then waitFor the asynchronous
 * result.
 */
package com.dorronix.lvdao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorronix.lvdao.activity.AccountCenterActivity;
import com.dorronix.lvdao.activity.TeamDetailActivity;
import com.dorronix.lvdao.activity.TeamListActivity;
import com.dorronix.lvdao.useraccount.UserAccount;
import com.dorronix.widget.RoundImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TeamTest extends AppTestBase {

    @Test
    public void joinMovesTheMemberAndQuitTakesHimOutAndTheAccountCentreFollows() {
        String me = registerAndLogin("team@lvdao.test");
        ActivityController<AccountCenterActivity> centre = Robolectric.buildActivity(AccountCenterActivity.class).setup();
        AccountCenterActivity center = centre.get();
        assertEquals("所属车队：--", text(center, R.id.teamName));
        click(center, R.id.jointeam);
        TeamListActivity teams = next(center, TeamListActivity.class);
        ListView list = teams.findViewById(R.id.ranklist);
        // The list loads asynchronously, so the test polls until the adapter holds exactly these
        // three teams in this order; the row indexes used later depend on that order.
        waitFor(() -> names(list).equals(Arrays.asList("深圳绿道骑行队", "南山单车俱乐部", "宝安骑友会")));
        EditText search = teams.findViewById(R.id.search);
        search.setText("骑");
        // The query is submitted through the keyboard's search action, and the wait below expects
        // the two names that contain the character.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> names(list).equals(Arrays.asList("深圳绿道骑行队", "宝安骑友会")));

        // Rows index the filtered adapter, so row 1 is the second of the two remaining teams and
        // row 0 is the first.
        TeamDetailActivity first = openTeam(teams, list, 1);
        assertEquals("宝安骑友会", text(first, R.id.accountname));
        RoundImageView logo = first.findViewById(R.id.accounthead);
        // The logo is fetched separately from the name, so its bitmap is awaited on its own.
        waitFor(() -> logo.getBitmap() != null);
        assertFalse(names(first.findViewById(R.id.memlist)).contains(me));
        join(first, me);

        // joining another team takes the member out of the first
        TeamDetailActivity second = openTeam(teams, list, 0);
        join(second, me);
        // The centre is cycled through pause and resume so that it reads the account again before
        // its team line is checked.
        centre.pause().resume();
        assertEquals("所属车队：深圳绿道骑行队", text(center, R.id.teamName));
        // Reopening the first team shows its member list after the switch, in which the member
        // must no longer appear.
        TeamDetailActivity firstAgain = openTeam(teams, list, 1);
        assertFalse(names(firstAgain.findViewById(R.id.memlist)).contains(me));

        // Quitting uses the same button as joining; only the question differs, so confirm serves
        // both.
        confirm(second, "您确定要离开车队？");
        waitFor(() -> "离开车队成功！".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !names(second.findViewById(R.id.memlist)).contains(me));
        assertEquals(R.drawable.jointeam, shadowOf(second.findViewById(R.id.join_opt).getBackground()).getCreatedFromResId());
        centre.pause().resume();
        assertEquals("所属车队：--", text(center, R.id.teamName));
        // the server kept it: a fresh login reads no team
        boolean[] loggedIn = new boolean[1];
        UserAccount.getInstance().login(me, "secret1", (ok, message) -> loggedIn[0] = ok);
        waitFor(() -> loggedIn[0]);
        assertNull(UserAccount.getInstance().getAccountInfo().getTeam_name());
    }

    @Test
    public void teamsNeedALogin() {
        AccountCenterActivity center = open(AccountCenterActivity.class);
        click(center, R.id.jointeam);
        assertEquals("您还未登录", ShadowToast.getTextOfLatestToast());
        // The refusal must also stop navigation, so no activity may have been started after the
        // toast.
        assertNull(shadowOf(center).getNextStartedActivity());
        // a list asked for without a session shows the server's refusal
        TeamListActivity teams = open(TeamListActivity.class);
        waitFor(() -> "错误编号6008".equals(ShadowToast.getTextOfLatestToast()));
        // After the error the adapter must hold no rows.
        assertEquals(0, ((ListView) teams.findViewById(R.id.ranklist)).getAdapter().getCount());
    }

    private static TeamDetailActivity openTeam(TeamListActivity teams, ListView list, int row) {
        // getView with a null convertView builds a fresh row. performClick returns true only if
        // the row has a click listener, and that listener must start the detail activity, which
        // next() then picks up.
        assertTrue(list.getAdapter().getView(row, null, list).performClick());
        TeamDetailActivity detail = next(teams, TeamDetailActivity.class);
        // The detail is ready once its name field is filled.
        waitFor(() -> !text(detail, R.id.accountname).isEmpty());
        return detail;
    }

    /** Joins after the confirmation; the member is then listed and the button turns to quit. */
    private static void join(TeamDetailActivity detail, String me) {
        // Precondition: the button still shows the join drawable, so this member is not yet in
        // this team.
        assertEquals(R.drawable.jointeam, shadowOf(detail.findViewById(R.id.join_opt).getBackground()).getCreatedFromResId());
        confirm(detail, "如果加入该车队，您将离开原本的车队.");
        ListView members = detail.findViewById(R.id.memlist);
        waitFor(() -> names(members).contains(me));
        // The count label is derived from the adapter's row count, so 4 rows must give the label
        // built from 4.
        assertEquals("成员(" + members.getAdapter().getCount() + "人)", text(detail, R.id.memberNum));
        assertEquals(R.drawable.quitteam, shadowOf(detail.findViewById(R.id.join_opt).getBackground()).getCreatedFromResId());
    }

    /** Taps the join/quit button and answers OK to its question. */
    private static void confirm(TeamDetailActivity detail, String question) {
        click(detail, R.id.join_opt);
        assertEquals(question, alertText());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The caller waits on the result afterwards, so this helper checks nothing after the OK
        // click.
        idle(0);
    }

    /** The names of all rows, as the list's adapter draws them. */
    private static List<String> names(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is drawn fresh and its name view read, so the names match what the user
            // would see; an empty adapter gives an empty list.
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
        }
        return texts;
    }
}
