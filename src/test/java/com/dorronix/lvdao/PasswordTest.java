/*
 * Tests the forgotten-password flow end to end against StubServer. For a phone account the server
 * prints a six-digit code to System.out; codeSentBy captures that output around an action, and the
 * test types the code into the verify screen. A mail account leads to a notice screen instead.
 * Further tests cover the verify screen's countdown and resend button, the reset rules, and
 * logging in with the new password. verifyScreen leaves its code in lastCode for the test that
 * calls it.
 */
package com.dorronix.lvdao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.dorronix.lvdao.activity.AccountCenterActivity;
import com.dorronix.lvdao.login.EmailVerifyCompleatedActivity;
import com.dorronix.lvdao.login.ForgetPasswordActivity;
import com.dorronix.lvdao.login.LoginAccountActivity;
import com.dorronix.lvdao.login.ResetPasswordActivity;
import com.dorronix.lvdao.login.VerifyPhoneActivity;
import com.dorronix.lvdao.useraccount.UserAccount;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordTest extends AppTestBase {

    @Test
    public void forgottenPasswordOpensThePhoneCheckOrTheMailNotice() {
        // Both accounts are registered first, so the server knows them when a code is requested.
        registerAndLogin("13200000001");
        registerAndLogin("rider@example.com");

        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
        type(forget, R.id.accountinput, "13200000001");
        // The action presses next, and the request is done once the forgotten-password screen
        // finishes.
        String code = codeSentBy(() -> click(forget, R.id.btn_next), forget::isFinishing, "13200000001");
        assertTrue(code.matches("\\d{6}"));
        VerifyPhoneActivity verify = next(forget, VerifyPhoneActivity.class);
        // A fresh verify screen shows the full 120-second countdown, with the resend button
        // hidden.
        assertEquals("120秒", text(verify, R.id.timeshow));
        assertEquals(View.INVISIBLE, verify.findViewById(R.id.btn_getphone).getVisibility());

        ForgetPasswordActivity forgetMail = open(ForgetPasswordActivity.class);
        type(forgetMail, R.id.accountinput, "rider@example.com");
        click(forgetMail, R.id.btn_next);
        waitFor(forgetMail::isFinishing);
        next(forgetMail, EmailVerifyCompleatedActivity.class);
    }

    @Test
    public void forgottenPasswordRefusesAnUnknownOrEmptyAccountOrAnUnreadableAnswer() throws Exception {
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
        // An empty account is refused on the spot: a toast appears, and no alert, not even the
        // progress dialog.
        click(forget, R.id.btn_next);
        assertEquals("帐号不能为空", ShadowToast.getTextOfLatestToast());
        assertNull("nothing sent", ShadowAlertDialog.getLatestAlertDialog());

        type(forget, R.id.accountinput, "13299999999");
        click(forget, R.id.btn_next);
        assertEquals("无效的帐号", awaitAlert());
        assertFalse(forget.isFinishing());

        // Points only the next request at a server whose answer is not JSON; restoreServer puts
        // the property back after the test.
        System.setProperty("lvdao.server", answering("<html>502 Bad Gateway</html>"));
        click(forget, R.id.btn_next);
        // Waits for this exact message, since the request's progress dialog shows first.
        waitFor(() -> "网络返回错误".equals(alertText()));
        assertFalse(forget.isFinishing());
    }

    @Test
    public void printedCodeOpensTheResetScreenAndAWrongCodeIsRefused() {
        registerAndLogin("13200000002");
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
        type(forget, R.id.accountinput, "13200000002");
        String code = codeSentBy(() -> click(forget, R.id.btn_next), forget::isFinishing, "13200000002");
        VerifyPhoneActivity verify = next(forget, VerifyPhoneActivity.class);

        click(verify, R.id.btn_next);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // wrong changes only the first digit, so the code keeps its length and form.
        type(verify, R.id.accountinput, wrong(code));
        click(verify, R.id.btn_next);
        assertEquals("验证错误", awaitAlert());
        assertFalse(verify.isFinishing());

        type(verify, R.id.accountinput, code);
        click(verify, R.id.btn_next);
        waitFor(verify::isFinishing);
        ResetPasswordActivity reset = next(verify, ResetPasswordActivity.class);
        // The reset screen receives both the phone number and the accepted code as extras.
        assertEquals("13200000002", reset.getIntent().getStringExtra("phoneNum"));
        assertEquals(code, reset.getIntent().getStringExtra("verifyNum"));
    }

    @Test
    public void countdownGoesOnAfterAPauseAndThenTheResendButtonSendsAFreshCode() {
        registerAndLogin("13200000003");
        ActivityController<VerifyPhoneActivity> screen = verifyScreen("13200000003");
        VerifyPhoneActivity verify = screen.get();
        screen.pause();
        // Five seconds pass while the screen is paused, and on resume the countdown still shows
        // 120, so it did not run meanwhile.
        idle(5000);
        screen.resume();
        assertEquals("120秒", text(verify, R.id.timeshow));
        idle(1000);
        assertEquals("119秒", text(verify, R.id.timeshow));
        // each tick also waits for the screen's next frame (15 ms here), so 120 ticks take a little over 120 s
        idle(115000);
        // At 116 s the countdown has not finished, so the resend button is still hidden.
        assertEquals(View.INVISIBLE, verify.findViewById(R.id.btn_getphone).getVisibility());
        // By 126 s all 120 ticks are done: the countdown hides and resend appears.
        idle(10000);
        assertEquals(View.INVISIBLE, verify.findViewById(R.id.timeshow).getVisibility());
        assertEquals(View.VISIBLE, verify.findViewById(R.id.btn_getphone).getVisibility());

        // The resend counts as done when its button hides again, and only the output printed
        // during it is searched, so the code found is the fresh one.
        String code = codeSentBy(() -> click(verify, R.id.btn_getphone),
                () -> verify.findViewById(R.id.btn_getphone).getVisibility() == View.INVISIBLE, "13200000003");
        assertEquals("120秒", text(verify, R.id.timeshow));
        type(verify, R.id.accountinput, code);
        click(verify, R.id.btn_next);
        waitFor(verify::isFinishing);
        next(verify, ResetPasswordActivity.class);
    }

    @Test
    public void resetSetsTheNewPasswordForLoginAndRefusesShortOrDifferentInputs() {
        registerAndLogin("13200000004");
        // Logged out, so the reset and the login that follow run with nobody signed in.
        UserAccount.getInstance().loginout();
        VerifyPhoneActivity verify = verifyScreen("13200000004").get();
        type(verify, R.id.accountinput, lastCode);
        click(verify, R.id.btn_next);
        waitFor(verify::isFinishing);
        ResetPasswordActivity reset = next(verify, ResetPasswordActivity.class);

        // Each row holds a password, its repeat and the expected alert. The second row fails on
        // length even though the first entry is long enough, so both entries are checked for
        // length before they are compared.
        String[][] refused = {
                {"12345", "12345", "密码不能少于6位"},
                {"123456", "12345", "密码不能少于6位"},
                {"123456", "1234567", "两次输入的密码不一致"},
        };
        for (String[] r : refused) {
            type(reset, R.id.accountinput, r[0]);
            type(reset, R.id.reinput, r[1]);
            click(reset, R.id.btn_reset);
            // These alerts come at once, without a request, so alertText is read directly instead
            // of waiting with awaitAlert.
            assertEquals(r[0] + "/" + r[1], r[2], alertText());
        }
        type(reset, R.id.accountinput, "newpass1");
        type(reset, R.id.reinput, "newpass1");
        click(reset, R.id.btn_reset);
        assertEquals("密码修改成功！", awaitAlert());
        LoginAccountActivity login = next(reset, LoginAccountActivity.class);

        type(login, R.id.accountinput, "13200000004");
        type(login, R.id.pwdinput, "secret1");
        click(login, R.id.btn_login);
        // The old password from registerAndLogin must no longer work.
        assertEquals("帐号或密码错误", awaitAlert());
        type(login, R.id.pwdinput, "newpass1");
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        next(login, AccountCenterActivity.class);
        assertTrue(UserAccount.getInstance().hasLogined());
    }

    // ---- helpers ----

    private String lastCode;

    /** Asks for a code on the forgotten-password screen and returns its verify screen, started (the code in lastCode). */
    private ActivityController<VerifyPhoneActivity> verifyScreen(String phone) {
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
        type(forget, R.id.accountinput, phone);
        lastCode = codeSentBy(() -> click(forget, R.id.btn_next), forget::isFinishing, phone);
        // The verify screen is built from the intent the forgotten-password screen started, and
        // the controller is returned so that a test can pause and resume it.
        return Robolectric.buildActivity(VerifyPhoneActivity.class, shadowOf(forget).getNextStartedActivity()).setup();
    }

    /** Does the action, waits until done, and returns the code that the server printed for the account meanwhile. */
    private static String codeSentBy(Runnable action, BooleanSupplier done, String account) {
        // Swapping System.out captures what any thread of this process prints during the action,
        // including the server's handler. The finally restores the stream even when waitFor times
        // out.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            action.run();
            waitFor(done);
        } finally {
            System.setOut(out);
        }
        // The account is quoted, so "." and "+" in it match literally. The first code printed for
        // this account during the action is taken.
        Matcher m = Pattern.compile("code for " + Pattern.quote(account) + ": (\\d+)")
                .matcher(new String(printed.toByteArray(), StandardCharsets.UTF_8));
        assertTrue("no code printed", m.find());
        return m.group(1);
    }

    private static String wrong(String code) {
        // Swaps the first digit between 1 and 2, or sets it to 1: "123456" gives "223456" and
        // "654321" gives "154321".
        String other = (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
        assertNotEquals(code, other);
        return other;
    }
}
