/*
 * Collects a name for a finished ride in a dialog that is prefilled with today's date, then
 * reports the choice to an ISaveListener. The save button passes a non-empty name to onSave and
 * then dismisses the dialog. The cancel button dismisses it and then calls onCancel.
 */
package com.dorronix.lvdao.ride;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.dorronix.generaltool.AppContext;
import com.dorronix.lvdao.R;

import java.util.Date;

public class RideSaveRecordFileDialog{
	Activity mActivity;
	
	Dialog mDialog;
	View mView;
	int doorId;
	
	private String mFileName;
	public interface ISaveListener{
		public void onSave(String name);
		public void onCancel();
	}
	private ISaveListener mSaveListener;
	
	/**
	 * The listener comes first and the activity second; RideActivity passes itself as both.
	 */
	public RideSaveRecordFileDialog(ISaveListener listener, Activity activity){
		mSaveListener = listener;
		mActivity = activity;
		initDialog();
	}
	
	@SuppressLint("InflateParams")
	private void initDialog() {
		// The dialog is built on the application context and uses a system window type; of the two
		// setType calls, the later one is in effect.
		mDialog = new Dialog(AppContext.getInstance(), R.style.dialog);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(true);
		mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
		mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		
		mView = LayoutInflater.from(AppContext.getInstance().getApplicationContext()).inflate(R.layout.dialog_saveride, null);
		mDialog.setContentView(mView);
		
		((EditText)mView.findViewById(R.id.name)).setText(DateFormat.format("yyyy-MM-dd", new Date(System.currentTimeMillis())));
				
		mView.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFileName = ((EditText)mView.findViewById(R.id.name)).getEditableText().toString();
				// An empty name is ignored and the dialog stays open. onSave runs before the
				// dismiss, so any dialog the listener opens appears while this one is still
				// showing.
				if(!mFileName.isEmpty()){
					mSaveListener.onSave(mFileName);
					dismiss();
				}
			}
		});
		
		mView.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only this button reaches onCancel; closing with the back key sets no cancel
				// listener, so the listener is not told.
				mDialog.dismiss();
				mSaveListener.onCancel();
			}
		});
	}
	
	public void show(){
		mDialog.show();
	}
	
	public void hide(){
		mDialog.hide();
	}
	
	public void dismiss(){
		mDialog.dismiss();
	}
}
