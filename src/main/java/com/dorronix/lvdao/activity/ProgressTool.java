/*
 * Wraps one ProgressDialog tied to an activity: it shows the dialog with a message and hides it on
 * request, and it starts out closable by an outside touch.
 */
package com.dorronix.lvdao.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

public class ProgressTool {

	private ProgressDialog mProgressDialog;
	private Activity mActivity;
	
	public ProgressTool(Activity activity){
		mActivity = activity;
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}
	
	public void setOnDismissListener(DialogInterface.OnDismissListener listener){
		mProgressDialog.setOnDismissListener(listener);
	}
	
	public void setCanceledOnTouchOutside(boolean value){
		mProgressDialog.setCanceledOnTouchOutside(value);
	}
	
	public void hideProgressDialog() {
		// Does nothing when the dialog is not showing, so it can be called repeatedly.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	public void showProgressDialog(final String tip) {
		// The message is set before each show, so one instance can be reused with different tips.
		mProgressDialog.setMessage(tip);
		mProgressDialog.show();
	}
	
	/**
	 * Covers both outside touches and the back key, while setCanceledOnTouchOutside covers only the
	 * former.
	 */
	public void setCancelable(boolean value){
		mProgressDialog.setCanceledOnTouchOutside(value);
		mProgressDialog.setCancelable(value);
	}
	
	
}
