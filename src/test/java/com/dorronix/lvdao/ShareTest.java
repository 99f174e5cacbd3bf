/*
 * Checks the share screen opened from the greenway detail and the WeChat share dialog. Each check
 * reads the log output the sharing code writes, collected under a tag by logs. In the first test
 * each button's log line names a media and carries CONTENT. In the second test no WeChat app is
 * installed, so the SDK refuses every request and the app logs the scene and that refusal.
 */
package com.dorronix.lvdao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.dorronix.lvdao.activity.GreenWayActivity;
import com.dorronix.lvdao.activity.ShareActivity;
import com.dorronix.lvdao.activity.SocialShareDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareTest extends AppTestBase {

    /**
     * The text every share log line ends with, after the media's name.
     */
    private static final String CONTENT = ": 绿道骑行 / 绿道骑行邀请您呼吸广州的新鲜空气 / "
            + "http://share.example/pub/share?from=singlemessage&isappinstalled=1";

    @Test
    public void eachShareButtonHandsItsContentToItsMediaAndCancelCloses() {
        // The detail screen is opened for the greenway with id 1, whose share content is expected
        // below.
        GreenWayActivity detail = open(GreenWayActivity.class, new Intent().putExtra("id", 1));
        click(detail, R.id.btn_share);
        ShareActivity share = next(detail, ShareActivity.class);
        click(share, R.id.share_friends);
        click(share, R.id.share_wechat);
        click(share, R.id.share_weibo);
        // The log order follows the click order: friends goes to the timeline, wechat to a friend,
        // and weibo to Sina Weibo.
        assertEquals(Arrays.asList("share to weixin_timeline" + CONTENT, "share to weixin_friend" + CONTENT,
                "share to sinaweibo" + CONTENT), logs("Frontia"));
        // Sharing leaves the screen open, and only cancel closes it.
        assertFalse(share.isFinishing());
        click(share, R.id.cancle);
        assertTrue(share.isFinishing());
    }

    @Test
    public void weChatDialogSendsTheTextToChatOrMomentsOnlyForTypesOneAndTwo() {
        GreenWayActivity detail = open(GreenWayActivity.class);
        answer(new SocialShareDialog(detail, SocialShareDialog.SocialShare_Session), R.id.btn_ok);
        answer(new SocialShareDialog(detail, SocialShareDialog.SocialShare_TimeLine), R.id.btn_ok);
        // The Weibo type and the cancel button send no request, so only two requests reach the
        // SDK.
        answer(new SocialShareDialog(detail, SocialShareDialog.SocialShare_Weibo), R.id.btn_ok);
        answer(new SocialShareDialog(detail, SocialShareDialog.SocialShare_Session), R.id.btn_cancel);
        // no WeChat here: the SDK refuses each request it is given, and WXTool logs the scene and that answer
        List<String> sdk = logs("MicroMsg.SDK.WXApiImplV10");
        // Only the request lines of the SDK's log are kept.
        sdk.removeIf(message -> !message.startsWith("sendReq"));
        assertEquals(Arrays.asList("sendReq failed for wechat app signature check failed",
                "sendReq failed for wechat app signature check failed"), sdk);
        assertEquals(Arrays.asList("wx share to session: false", "wx share to timeline: false"), logs("dog"));
    }

    /** Shows the dialog, taps one of its buttons and checks that it closed. */
    private static void answer(SocialShareDialog dialog, int button) {
        dialog.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // performClick returns true only when a click listener ran.
        assertTrue(shown.findViewById(button).performClick());
        assertFalse(shown.isShowing());
    }

    /**
     * Returns the messages logged under tag, in the order they were logged.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
