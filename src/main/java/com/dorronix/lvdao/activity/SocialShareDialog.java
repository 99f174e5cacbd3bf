/*
 * Wraps a dialog that asks the user to confirm a share and then sends a fixed text through WXTool.
 * The dialog and its view are created once in the constructor, and show, hide and dismiss all act
 * on that one Dialog. The share type given to the constructor picks, on OK, between a chat share
 * and a timeline share.
 */
package com.dorronix.lvdao.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import com.dorronix.generaltool.AppContext;
import com.dorronix.generaltool.WXTool;
import com.dorronix.lvdao.R;

public class SocialShareDialog {
    
    /**
     * OK shares to a chat for SocialShare_Session and to the moments for SocialShare_TimeLine. A
     * type of SocialShare_Weibo, or any other value, makes OK only close the dialog.
     */
    public static int SocialShare_Session = 1;
    public static int SocialShare_TimeLine = 2;
    public static int SocialShare_Weibo = 3;

    Activity mActivity;
    View mView;
    Dialog mDialog;

   
    /**
     * Never read or written in this class.
     */
    int doorId;
  

    private int mType;
    
    /**
     * initDialog runs before mType is set. This is harmless because mType is read only when OK is
     * clicked, and that happens after construction.
     */
    public SocialShareDialog(Activity activity,int type) {
        mActivity = activity;
        initDialog();
        mType = type;
    }

    @SuppressLint("InflateParams")
    private void initDialog() {
        // The dialog is built on the application context rather than the given activity. That is
        // why its window is given a system window type below.
        mDialog = new Dialog(AppContext.getInstance(), R.style.dialog);
        mDialog.setCanceledOnTouchOutside(false);
        // The back key can close the dialog, but touches outside it cannot.
        mDialog.setCancelable(true);
        mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
        // This second setType replaces the first, so the window ends up as TYPE_SYSTEM_ALERT.
        mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        mView = LayoutInflater.from(AppContext.getInstance().getApplicationContext()).inflate(R.layout.dialog_socialshare, null);
        mDialog.setContentView(mView);
       
        mView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mView.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is closed before the share starts. For example, type 1 passes true
                // and type 2 passes false to shareTextToSession.
                mDialog.dismiss();
                String contentString = "绿道骑行";
                if (mType == SocialShare_Session) {
                    WXTool.getInstance().shareTextToSession(contentString, true);
                } else if (mType == SocialShare_TimeLine) {
                    WXTool.getInstance().shareTextToSession(contentString, false);
                }
                dismiss();
            }

        });
    }

     /**
     * 显示
     */
    public void show() {
        // Any number of show, hide and show cycles reuse the same Dialog and view.
        mDialog.show();
    }

    /**
     * 隐藏
     */
    public void hide() {
        // hide only makes the dialog invisible and keeps it for a later show. Use dismiss to close
        // it for good.
        mDialog.hide();
    }

    /**
     * 关闭dialog
     */
    public void dismiss() {
        mDialog.dismiss();
    }

}
