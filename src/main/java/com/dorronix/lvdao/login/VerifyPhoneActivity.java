/*
 * Checks an SMS code for the phone number passed in the "phoneNum" extra and, once the server
 * accepts it, hands the number and code to ResetPasswordActivity. A 120-second countdown hides the
 * resend button until it reaches zero; mTickRunnable keeps it going by reposting itself through
 * AppContext. onPause removes the pending tick and onResume posts it again. The resend button
 * sends a ForgetPasswordHttpRequest, whose onResult restarts the countdown on success. The next
 * button sends a VerifyNumberHttpRequest, whose onResponse closes the progress dialog and then
 * either moves on or shows an alert.
 */
package com.dorronix.lvdao.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorronix.generaltool.AppContext;
import com.dorronix.generaltool.BaseActivity;
import com.dorronix.lvdao.R;
import com.dorronix.lvdao.activity.ProgressTool;
import com.dorronix.lvdao.data.json.BaseResult;
import com.dorronix.lvdao.network.NetworkRetMeans;
import com.dorronix.network.HttpCallback;
import com.dorronix.network.HttpHelper;

import flexjson.JSONDeserializer;

import java.util.HashMap;

public class VerifyPhoneActivity extends BaseActivity implements ForgetPasswordHttpRequest.IForgetPasswordCallbackListener{
	ProgressTool mProgressTool;
	OtherLoginOptionalView mOtherLoginOptionalView;
	
	String mPhoneNumString;
	TextView mTimeShowTextView;
	Runnable mTickRunnable;
	/**
	 * Seconds left before resend is offered. It drops by one each tick and goes back to 120 after
	 * a successful resend.
	 */
	int mTick = 120;
	
	Button mGetPhoneButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verifyphone);
		
		mPhoneNumString = getIntent().getStringExtra("phoneNum");
		
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		AppContext.getInstance().removeCall(mTickRunnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Goes on counting from where the pause left it; the tick queued by onCreate is replaced.
		AppContext.getInstance().removeCall(mTickRunnable);
		setTickTime();
	}

	private void init(){
		initButtons();
		initTimeShow();
		
		mProgressTool = new ProgressTool(this);
		mProgressTool.setCancelable(false);
		
		mOtherLoginOptionalView = new OtherLoginOptionalView(this);
		((LinearLayout)findViewById(R.id.otherloginview)).addView(mOtherLoginOptionalView.getView());
	}

	private void initButtons(){
		findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String verifyNum = ((EditText)findViewById(R.id.accountinput)).getEditableText().toString();
				// An empty code never reaches the server; only a toast is shown.
				if(verifyNum != null && !verifyNum.equals("")){
					mProgressTool.showProgressDialog("");
					
					VerifyNumberHttpRequest httpRequest = new VerifyNumberHttpRequest(verifyNum);
					httpRequest.sendRequest();
				}else
					Toast.makeText(mContext, getString(R.string.pleaseinputverifynum), Toast.LENGTH_LONG).show();
			}
		});
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	private void initTimeShow(){
		mTimeShowTextView = (TextView)findViewById(R.id.timeshow);
		mGetPhoneButton = (Button)findViewById(R.id.btn_getphone);
		mGetPhoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Resend reuses the same phone number. The countdown restarts only in onResult,
				// after the server accepts the request, not at the moment of the click.
				ForgetPasswordHttpRequest httpRequest = new ForgetPasswordHttpRequest(mPhoneNumString, VerifyPhoneActivity.this);
				httpRequest.sendRequest();
				
				mProgressTool.showProgressDialog("");
			}
		});
		
		mTickRunnable = new Runnable() {
			@Override
			public void run() {
				// Decrement first, then redraw. At mTick 1 this drops to 0, so setTickTime shows
				// the button and posts no further tick.
				mTick--;
				setTickTime();
			}
		};
		
		setTickTime();
	}
	
	private void setTickTime(){
		// While the count is positive, each call posts one more tick a second later, so the chain
		// runs itself down to zero.
		if(mTick > 0){
			mTimeShowTextView.setText(mTick+"秒");
			mTimeShowTextView.setVisibility(View.VISIBLE);
			mGetPhoneButton.setVisibility(View.INVISIBLE);
			AppContext.getInstance().runOnUIThread(mTickRunnable, 1000L);
		}else{
			mTimeShowTextView.setVisibility(View.INVISIBLE);
			mGetPhoneButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean ret = true;
		// Back on key-down closes the screen and reports the key as handled; every other key goes
		// to the base class.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			finish();
		}else
			ret = super.onKeyDown(keyCode, event);
		
		return ret;
	}

	@Override
	public void onResult(String accountString, boolean ret, String err) {
		mProgressTool.hideProgressDialog();
		
		if(ret){
			mTick = 120;
			setTickTime();
		}else
			AppContext.getInstance().alert(err);
	}
	
	/**
	 * Carries the typed code so that onResultSuccess can forward it after the server confirms it.
	 */
	class VerifyNumberHttpRequest implements HttpCallback{
		
		String mVerifyNum;
		public VerifyNumberHttpRequest(String verifyNum){
			mVerifyNum = verifyNum;
		}
		
		public void sendRequest(){
			
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("module", "Member");
			paramMap.put("action", "confirmSmsCode");
			
			paramMap.put("account", mPhoneNumString);
			paramMap.put("code", mVerifyNum);
			
			// The account and code go as form fields, beside the module/action pair that selects
			// the server operation.
			HttpHelper.lvdaoHttp_Post("/api", paramMap, null, this, 0, null);
		}

		@Override
		public void onResponse(byte[] result, int status, int id, Object callbackData) {
			mProgressTool.hideProgressDialog();
			
			// A status other than 1 counts as a transport failure and is reported as a network
			// timeout.
			if(status != 1){
				onResultFail(AppContext.getInstance().getString(R.string.networktimeout));
			}else{
				if(result == null){
					onResultFail(AppContext.getInstance().getString(R.string.networkreterror));
				}else{
					String resultString = new String(result);
					JSONDeserializer<BaseResult> jsonDeserializer = new JSONDeserializer<BaseResult>();
					BaseResult resultData;
					try{
						resultData = jsonDeserializer.deserialize(resultString, BaseResult.class);
					}catch(Exception e){
						// An answer that is no JSON, such as a gateway's error page.
						onResultFail(AppContext.getInstance().getString(R.string.networkreterror));
						return;
					}
					
					// Server status 0 means the code was accepted. Any other code is turned into
					// text by the verify table; for example, an unlisted 1234 becomes the fallback
					// prefix followed by 1234.
					if(resultData.getStatus() == 0){
						onResultSuccess();
					}else{
						onResultFail(NetworkRetMeans.getVerifyRetMeans(resultData.getStatus()));
					}
				}
			}
		}
		
		private void onResultSuccess(){
			// The confirmed code goes to the reset screen together with the number, and finishing
			// removes this screen from the back stack.
			Intent intent = new Intent(mContext, ResetPasswordActivity.class);
			intent.putExtra("phoneNum", mPhoneNumString);
			intent.putExtra("verifyNum", mVerifyNum);
			startActivity(intent);
			finish();
		}
		
		private void onResultFail(String errMsg){
			AppContext.getInstance().alert(errMsg);
		}
	}
}
