/*
 * Shows a share screen with a cancel button and three share buttons. Each share button builds the
 * same Frontia share content: a link, the launcher icon as the image, a title and a text. It then
 * hands that content to Frontia's social share, aimed at a different platform for each button. The
 * share listeners have empty callbacks, so success, failure and cancel all leave the screen open
 * and unchanged. Only the cancel button closes it.
 */
package com.dorronix.lvdao.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.dorronix.generaltool.BaseActivity;
import com.dorronix.lvdao.R;

public class ShareActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        
        // Cancel only finishes this activity, and nothing is shared.
        findViewById(R.id.cancle).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 微信
        findViewById(R.id.share_friends).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The content object and the bitmap are built again on every click, so nothing is
                // cached or reused between shares.
                FrontiaSocialShareContent imageContent = new FrontiaSocialShareContent();
                imageContent.setLinkUrl("http://share.example/pub/share?from=singlemessage&isappinstalled=1");
                imageContent.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
                imageContent.setTitle("绿道骑行");
                imageContent.setContent("绿道骑行邀请您呼吸广州的新鲜空气");
                // The same media object type is passed for all three targets, including Weibo.
                imageContent.setWXMediaObjectType(5);
                // This button, under the WeChat heading, posts to the WeChat timeline rather than
                // to a chat.
                Frontia.getSocialShare().share(imageContent, FrontiaAuthorization.MediaType.WEIXIN_TIMELINE.toString(), new FrontiaSocialShareListener() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
       // This handler is identical to the one above except for the target, which here is a single
       // WeChat friend chat.
       findViewById(R.id.share_wechat).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                FrontiaSocialShareContent imageContent = new FrontiaSocialShareContent();
                imageContent.setLinkUrl("http://share.example/pub/share?from=singlemessage&isappinstalled=1");
                imageContent.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
                imageContent.setTitle("绿道骑行");
                imageContent.setContent("绿道骑行邀请您呼吸广州的新鲜空气");
                imageContent.setWXMediaObjectType(5);
                // The listener ignores every outcome, so the user gets no feedback here on the
                // result.
                Frontia.getSocialShare().share(imageContent, FrontiaAuthorization.MediaType.WEIXIN_FRIEND.toString(), new FrontiaSocialShareListener() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
        // 微博
        findViewById(R.id.share_weibo).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Only the Weibo path is wrapped in a try block.
                try {
                    FrontiaSocialShareContent imageContent = new FrontiaSocialShareContent();
                    imageContent.setLinkUrl("http://share.example/pub/share?from=singlemessage&isappinstalled=1");
                    imageContent.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
                    imageContent.setTitle("绿道骑行");
                    imageContent.setContent("绿道骑行邀请您呼吸广州的新鲜空气");
                    imageContent.setWXMediaObjectType(5);
                    Frontia.getSocialShare().share(imageContent, FrontiaAuthorization.MediaType.SINAWEIBO.toString(), new FrontiaSocialShareListener() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } catch(Exception e) {
                    // Any exception thrown while building or sending the Weibo share is swallowed,
                    // and the click has no visible effect.
                    return;
                }
            }
        });
    }

}
