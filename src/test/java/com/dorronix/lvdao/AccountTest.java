/*
 * Robolectric tests of the account screens, driven through the real activities against the test
 * server that AppTestBase provides. Each test uses its own account number. It types into and
 * clicks on the activities, waits for asynchronous replies, and checks toasts, alert dialogs, view
 * texts and the UserAccount singleton. resetSingletons lets later steps see only what the server
 * or storage kept. The helpers at the end log in directly through UserAccount, fill or save the
 * profile form, and read the editor's pending account info by reflection.
 */
package com.dorronix.lvdao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.dorronix.lvdao.activity.AccountCenterActivity;
import com.dorronix.lvdao.activity.FeedBackActivity;
import com.dorronix.lvdao.activity.PictureWayActivity;
import com.dorronix.lvdao.activity.StartActivity;
import com.dorronix.lvdao.activity.TeamDetailActivity;
import com.dorronix.lvdao.activity.UpdateUserInfoActivity;
import com.dorronix.lvdao.data.json.AccountInfo;
import com.dorronix.lvdao.login.LoginAccountActivity;
import com.dorronix.lvdao.login.RegistActivity;
import com.dorronix.lvdao.useraccount.UserAccount;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

public class AccountTest extends AppTestBase {

    @Test
    public void registeredAccountLogsInAndAccountCenterShowsItsProfile() {
        // Logging out after registering leaves an existing account that must now be found by name
        // and password.
        registerAndLogin("13100000001");
        UserAccount.getInstance().loginout();

        LoginAccountActivity login = open(LoginAccountActivity.class);
        type(login, R.id.accountinput, "13100000001");
        type(login, R.id.pwdinput, "secret1");
        click(login, R.id.btn_login);
        // Login is asynchronous. The activity finishing marks its end, after which the success
        // toast and the next activity are checked.
        waitFor(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        AccountCenterActivity center = next(login, AccountCenterActivity.class);
        assertEquals(View.INVISIBLE, center.findViewById(R.id.unlogintip).getVisibility());
        assertEquals(View.VISIBLE, center.findViewById(R.id.btn_unlogin).getVisibility());
        // A fresh account has no sex or team, so the center shows the unknown-sex text and the
        // team placeholder.
        assertEquals("性别:    未知", text(center, R.id.sexual));
        assertEquals("所属车队：--", text(center, R.id.teamName));
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() {
        LoginAccountActivity login = open(LoginAccountActivity.class);
        type(login, R.id.accountinput, "13100000002");
        // Only the account is filled here. Both the missing password and then the missing account
        // show the same empty-field alert at once. The null login name shows that no login took
        // place.
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.accountpwdempty), alertText());
        type(login, R.id.accountinput, "");
        type(login, R.id.pwdinput, "secret1");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.accountpwdempty), alertText());
        assertNull("nothing sent", UserAccount.getInstance().getLoginName());

        // The account must exist so that the refusal below comes from the wrong password, not from
        // an unknown name.
        registerAndLogin("13100000002");
        UserAccount.getInstance().loginout();
        type(login, R.id.accountinput, "13100000002");
        type(login, R.id.pwdinput, "wrong12");
        click(login, R.id.btn_login);
        // awaitAlert is used because this refusal comes back from the server, unlike the
        // empty-field alerts checked directly above.
        assertEquals("帐号或密码错误", awaitAlert());
        assertFalse(login.isFinishing());
        assertFalse(UserAccount.getInstance().hasLogined());
    }

    @Test
    public void newPhoneNumberRegistersAndOpensTheProfileLoggedIn() {
        RegistActivity regist = open(RegistActivity.class);
        type(regist, R.id.accountinput, "13100000003");
        type(regist, R.id.pwdinput, "secret1");
        // Registration also logs in and moves on to the profile editor, so the account is already
        // logged in under the typed name.
        click(regist, R.id.btn_regist);
        waitFor(regist::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        next(regist, UpdateUserInfoActivity.class);
        assertTrue(UserAccount.getInstance().hasLogined());
        assertEquals("13100000003", UserAccount.getInstance().getLoginName());
    }

    @Test
    public void registrationRefusesAnExistingOrInvalidAccount() {
        RegistActivity regist = open(RegistActivity.class);
        // An email-style account is accepted as well as a phone number. The second attempt with
        // the same account is then refused as existing.
        type(regist, R.id.accountinput, "rider3@example.com");
        type(regist, R.id.pwdinput, "secret1");
        click(regist, R.id.btn_regist);
        waitFor(regist::isFinishing);
        next(regist, UpdateUserInfoActivity.class);

        regist = open(RegistActivity.class);
        type(regist, R.id.accountinput, "rider3@example.com");
        type(regist, R.id.pwdinput, "other12");
        click(regist, R.id.btn_regist);
        assertEquals("账户已存在", awaitAlert());
        // An account containing a space is refused; the check polls until the alert shows this
        // text.
        type(regist, R.id.accountinput, "rider three");
        click(regist, R.id.btn_regist);
        waitFor(() -> "无效的帐号".equals(alertText()));
        // Emptying the password brings back the empty-field alert, and the activity stays open
        // through all three refusals.
        type(regist, R.id.pwdinput, "");
        click(regist, R.id.btn_regist);
        assertEquals(regist.getString(R.string.accountpwdempty), alertText());
        assertFalse(regist.isFinishing());
    }

    @Test
    public void storedNameAndPasswordLogInAtTheStart() throws Exception {
        registerAndLogin("13100000004");
        resetSingletons(); // the app starts again: only the stored login is left
        assertFalse(UserAccount.getInstance().hasLogined());

        open(StartActivity.class);
        // StartActivity logs in from the stored name and password; the test waits until the
        // account info that follows the login arrives.
        waitFor(() -> UserAccount.getInstance().getAccountInfo() != null);
        assertTrue(UserAccount.getInstance().hasLogined());
    }

    @Test
    public void accountCenterRefusesEntriesLoggedOutShowsTheProfileLoggedInAndLogsOutInPlace() {
        ActivityController<AccountCenterActivity> controller = Robolectric.buildActivity(AccountCenterActivity.class).setup();
        AccountCenterActivity center = controller.get();
        assertLoggedOut(center);
        // While logged out, each of these entries must show the not-logged-in toast and start no
        // activity.
        for (int id : new int[] {R.id.btn_riderecordeveryday, R.id.btn_accountroutemanager, R.id.jointeam}) {
            click(center, id);
            assertEquals("您还未登录", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(center).getNextStartedActivity());
        }

        registerAndLogin("13100000005");
        // Saving a male profile and then joining a team gives the center a value for every line.
        saveProfile("骑手五", "1990", "5", "180", "70");
        TeamDetailActivity team = open(TeamDetailActivity.class, new Intent().putExtra("teamId", "1"));
        waitFor(() -> "深圳绿道骑行队".equals(text(team, R.id.accountname)));
        click(team, R.id.join_opt);
        // Joining asks for confirmation; pressing the positive button sends the request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "加入车队成功!".equals(ShadowToast.getTextOfLatestToast()));

        // The assertions expect the same center instance to refresh its texts on resume, without
        // being reopened.
        controller.pause().resume();
        assertEquals("性别:    男", text(center, R.id.sexual));
        assertEquals("生日:    1990-05", text(center, R.id.birthday));
        assertEquals("身高:    180(cm)", text(center, R.id.height));
        assertEquals("体重:    70(kg)", text(center, R.id.weight));
        assertEquals("所属车队：深圳绿道骑行队", text(center, R.id.teamName));
        assertEquals("骑手五", text(center, R.id.accountname));
        assertTrue(center.findViewById(R.id.btn_riderecordeveryday).isEnabled());

        // Logging out keeps the center open and returns every field to its placeholder.
        click(center, R.id.btn_unlogin);
        assertFalse(center.isFinishing());
        assertLoggedOut(center);
    }

    @Test
    public void accountCenterShowsANameWithoutHeightAndALoginWithAnUnreadableProfileCanStillFillItIn() throws Exception {
        registerAndLogin("13100000009");
        // The profile is saved straight through the server call, with zeros for height, birthday,
        // weight and sex, to show that the center still displays the name.
        call("Member", "updateMemberinfo", "name", "骑手九", "height", "0", "birthday", "0", "weight", "0", "sex", "0");
        resetSingletons();
        logIn("13100000009");
        assertEquals("骑手九", text(open(AccountCenterActivity.class), R.id.accountname));

        // the member info that follows the login comes back as a gateway's error page
        String session = UserAccount.getInstance().getSessionId();
        resetSingletons();
        // Login is answered with a valid session taken from the real server, and the member info
        // with an HTML page, so login gets a session but the profile cannot be read.
        System.setProperty("lvdao.server", answering("{\"status\":0,\"result\":{\"session_id\":\"" + session + "\"}}",
                "<html>502 Bad Gateway</html>"));
        LoginAccountActivity login = open(LoginAccountActivity.class);
        click(login, R.id.btn_login);
        assertEquals("网络返回错误", awaitAlert());
        // The real server is restored before the profile is saved. The account info stays null
        // after the failed fetch.
        restoreServer();
        assertNull(UserAccount.getInstance().getAccountInfo());

        AccountCenterActivity center = open(AccountCenterActivity.class);
        // Tapping the head opens the editor, which must work with no account info loaded; saving
        // then creates the info.
        click(center, R.id.accounthead);
        UpdateUserInfoActivity edit = next(center, UpdateUserInfoActivity.class);
        click(edit, R.id.img_male);
        fill(edit, "骑手九", "1990", "5", "180", "70");
        click(edit, R.id.btn_save);
        assertEquals("用户信息更新成功！", awaitAlert());
        assertEquals("骑手九", UserAccount.getInstance().getAccountInfo().getName());
    }

    @Test
    public void profileChecksEachFieldAndTheSaveIsKeptByTheServer() throws Exception {
        registerAndLogin("13100000006");
        UpdateUserInfoActivity edit = open(UpdateUserInfoActivity.class);
        String nextYear = "" + (Calendar.getInstance().get(Calendar.YEAR) + 1);
        // Each row holds name, year, month, height and weight, followed by the alert that must
        // appear. Each row breaks one rule: an empty name, or a value just outside the accepted
        // range for year, month, height or weight.
        String[][] refused = {
                {"", "1990", "5", "180", "70", "请填写你的名称"},
                {"骑手六", "1899", "5", "180", "70", "请输入正确的生日年份，格式为: 1990"},
                {"骑手六", nextYear, "5", "180", "70", "请输入正确的生日年份，格式为: 1990"},
                {"骑手六", "1990", "0", "180", "70", "请输入正确的生日月份，格式为: 01"},
                {"骑手六", "1990", "13", "180", "70", "请输入正确的生日月份，格式为: 01"},
                {"骑手六", "1990", "5", "99", "70", "请输入正确的身高(cm)！"},
                {"骑手六", "1990", "5", "251", "70", "请输入正确的身高(cm)！"},
                {"骑手六", "1990", "5", "180", "9", "请输入正确的体重(kg)！"},
                {"骑手六", "1990", "5", "180", "301", "请输入正确的体重(kg)！"},
        };
        for (String[] r : refused) {
            fill(edit, r[0], r[1], r[2], r[3], r[4]);
            click(edit, R.id.btn_save);
            // The failure message names the failing row, so a broken bound is easy to spot.
            assertEquals(r[1] + "/" + r[2] + "/" + r[3] + "/" + r[4], r[5], alertText());
        }
        assertFalse(edit.isFinishing());

        fill(edit, "骑手六", "1988", "11", "165", "52");
        click(edit, R.id.img_female);
        click(edit, R.id.btn_save);
        assertEquals("用户信息更新成功！", awaitAlert());
        next(edit, AccountCenterActivity.class);

        // A fresh start and login show that the saved profile was kept by the server, not only in
        // memory.
        resetSingletons();
        logIn("13100000006");
        AccountCenterActivity center = open(AccountCenterActivity.class);
        assertEquals("性别:    女", text(center, R.id.sexual));
        assertEquals("生日:    1988-11", text(center, R.id.birthday));
        assertEquals("身高:    165(cm)", text(center, R.id.height));
        assertEquals("体重:    52(kg)", text(center, R.id.weight));
        assertEquals("骑手六", text(center, R.id.accountname));
    }

    @Test
    public void cameraPictureBecomesTheHeadAndIsServedBackAfterTheSave() throws Exception {
        registerAndLogin("13100000007");
        UpdateUserInfoActivity edit = open(UpdateUserInfoActivity.class);
        click(edit, R.id.headimg);
        ShadowActivity.IntentForResult pictureWay = shadowOf(edit).getNextStartedActivityForResult();
        // The editor asks for a picture with request code 3, and PictureWayActivity later returns
        // its result to that request.
        assertEquals(3, pictureWay.requestCode);
        PictureWayActivity way = open(PictureWayActivity.class, pictureWay.intent);
        click(way, R.id.btn_take_photo);
        Intent camera = shadowOf(way).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The camera's result is a Bitmap in the data extra, which the chooser passes back; the
        // assertSame below checks that the same object reaches the head view.
        shadowOf(way).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(way.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(way).getResultCode());

        shadowOf(edit).receiveResult(pictureWay.intent, shadowOf(way).getResultCode(), shadowOf(way).getResultIntent());
        assertSame(photo, ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.headimg)).getDrawable()).getBitmap());
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.tip).getVisibility());
        // The upload runs in the background. headToSave turns non-null once the URL returned by
        // the server is stored in the pending account info.
        waitFor(() -> headToSave(edit) != null);
        String uploaded = headToSave(edit);
        assertTrue(uploaded, uploaded.startsWith(server.getBaseUrl()));
        fill(edit, "骑手七", "1995", "3", "175", "65");
        click(edit, R.id.btn_save);
        assertEquals("用户信息更新成功！", awaitAlert());

        resetSingletons();
        logIn("13100000007");
        String head = UserAccount.getInstance().getAccountInfo().getHead();
        assertEquals(uploaded, head);
        HttpURLConnection conn = (HttpURLConnection) new URL(head).openConnection();
        assertEquals(200, conn.getResponseCode());
        byte[] bytes;
        try (InputStream in = conn.getInputStream()) {
            bytes = in.readAllBytes();
        }
        // The served file must equal the photo compressed as JPEG at quality 75, so the app must
        // have sent exactly that encoding.
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 75, sent);
        assertArrayEquals(sent.toByteArray(), bytes);
    }

    @Test
    public void galleryPictureIsScaledDownAndCancelReturnsNothing() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 1200 by 800 picture is served for the content URI. The chooser must return it at 300
        // by 200, a quarter on each side, keeping the 3:2 shape.
        Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png.toByteArray()));

        PictureWayActivity way = open(PictureWayActivity.class);
        click(way, R.id.btn_pick_photo);
        Intent gallery = shadowOf(way).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
        assertEquals("image/*", gallery.getType());
        shadowOf(way).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
        Bitmap result = shadowOf(way).getResultIntent().getParcelableExtra("data");
        assertEquals(300, result.getWidth());
        assertEquals(200, result.getHeight());

        way = open(PictureWayActivity.class);
        click(way, R.id.btn_take_photo);
        // A cancelled camera finishes the chooser with RESULT_CANCELED and no data, and the cancel
        // button below also returns no intent.
        shadowOf(way).receiveResult(shadowOf(way).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(way.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(way).getResultCode());
        assertNull(shadowOf(way).getResultIntent());

        way = open(PictureWayActivity.class);
        click(way, R.id.btn_cancel);
        assertTrue(way.isFinishing());
        assertNull(shadowOf(way).getResultIntent());
    }

    @Test
    public void feedbackIsKeptByTheServerAndEmptyTextIsRefused() throws Exception {
        registerAndLogin("13100000008");
        FeedBackActivity feedback = open(FeedBackActivity.class);
        click(feedback, R.id.btn_commit);
        assertEquals("请输入反馈内容", alertText());

        type(feedback, R.id.content, "福田段的路灯坏了");
        // System.out is captured for the assertion below, which expects the server side to print
        // the feedback. It is restored in finally even if the wait fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            click(feedback, R.id.btn_commit);
            waitFor(feedback::isFinishing);
        } finally {
            System.setOut(out);
        }
        assertEquals("反馈成功，谢谢！", ShadowToast.getTextOfLatestToast());
        assertTrue(printed.toString("UTF-8").contains("feedback from 13100000008: 福田段的路灯坏了"));
    }

    // ---- helpers ----

    private static void logIn(String account) {
        // A one-element array lets the callback lambda set a flag that the waiting lambda reads.
        boolean[] done = new boolean[1];
        UserAccount.getInstance().login(account, "secret1", (ok, msg) -> done[0] = ok);
        waitFor(() -> done[0]);
    }

    private static void fill(UpdateUserInfoActivity edit, String name, String year, String month, String height, String weight) {
        type(edit, R.id.nameinput, name);
        type(edit, R.id.yearinput, year);
        type(edit, R.id.monthnput, month);
        type(edit, R.id.heightinput, height);
        type(edit, R.id.weightinput, weight);
    }

    private static void saveProfile(String name, String year, String month, String height, String weight) {
        UpdateUserInfoActivity edit = open(UpdateUserInfoActivity.class);
        fill(edit, name, year, month, height, weight);
        click(edit, R.id.img_male);
        click(edit, R.id.btn_save);
        assertEquals("用户信息更新成功！", awaitAlert());
    }

    /** The head URL that the profile screen will send with the save. */
    private static String headToSave(UpdateUserInfoActivity edit) {
        try {
            // Reads the private mAccountInfo field. Its head is set once the picked picture has
            // been uploaded, and it is the URL sent with the save.
            Field info = UpdateUserInfoActivity.class.getDeclaredField("mAccountInfo");
            info.setAccessible(true);
            return ((AccountInfo) info.get(edit)).getHead();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The logged-out state: placeholder texts, an empty name, the login tip shown, the logout
     * button gone, and the record and route entries disabled.
     */
    private static void assertLoggedOut(AccountCenterActivity center) {
        assertEquals("性别:    --", text(center, R.id.sexual));
        assertEquals("生日:    --", text(center, R.id.birthday));
        assertEquals("身高:    --", text(center, R.id.height));
        assertEquals("体重:    --", text(center, R.id.weight));
        assertEquals("所属车队：--", text(center, R.id.teamName));
        assertEquals("", text(center, R.id.accountname));
        assertEquals(View.VISIBLE, center.findViewById(R.id.unlogintip).getVisibility());
        assertEquals(View.GONE, center.findViewById(R.id.btn_unlogin).getVisibility());
        assertFalse(center.findViewById(R.id.btn_riderecordeveryday).isEnabled());
        assertFalse(center.findViewById(R.id.btn_accountroutemanager).isEnabled());
    }
}
