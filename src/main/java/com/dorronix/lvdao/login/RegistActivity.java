/*
 * Registration screen: checks that the account and password are filled, asks the UserAccount
 * singleton to register them, and holds a non-cancelable progress dialog until its listener
 * reports back. Success shows a toast, opens UpdateUserInfoActivity and closes this screen;
 * failure alerts the message and keeps the form. A link swaps to the login screen, and the other
 * login options are inflated below.
 */
package com.dorronix.lvdao.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorronix.generaltool.AppContext;
import com.dorronix.generaltool.BaseActivity;
import com.dorronix.lvdao.R;
import com.dorronix.lvdao.activity.ProgressTool;
import com.dorronix.lvdao.activity.UpdateUserInfoActivity;
import com.dorronix.lvdao.useraccount.UserAccount;

/**
 * 注册界面
 */
public class RegistActivity extends BaseActivity
{
	OtherLoginOptionalView mOtherLoginOptionalView;
	ProgressTool mProgressTool;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registaccount);

		init();
	}
	
	private void init()
	{
		mProgressTool = new ProgressTool(this);
		// Non-cancelable, so the dialog stays until the registration listener hides it.
		mProgressTool.setCancelable(false);
		
		findViewById(R.id.btn_regist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				String accountString = ((EditText) findViewById(R.id.accountinput)).getEditableText().toString();
				String passwordString = ((EditText) findViewById(R.id.pwdinput)).getEditableText().toString();
				
				// Only emptiness is checked here, unlike the six-character minimum on the reset
				// screen.
				if (accountString.equals("") || passwordString.equals(""))
				{
					AppContext.getInstance().alert(getString(R.string.accountpwdempty));
				}
				else
				{
					// 注册
					registAccount(accountString, passwordString);
				}
			}
		});

		findViewById(R.id.gologin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, LoginAccountActivity.class));
				// Opening login while finishing here replaces this screen, so login and
				// registration can be swapped without stacking activities.
				finish();
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mOtherLoginOptionalView = new OtherLoginOptionalView(this);
		((LinearLayout) findViewById(R.id.otherloginview)).addView(mOtherLoginOptionalView.getView());
	}
	
	private void registAccount(String accountString, String passwordString)
	{
		mProgressTool.showProgressDialog(getString(R.string.pleasewait));
		UserAccount.getInstance().registAccount(accountString, passwordString, new UserAccount.IAccountListener() {
			@Override
			public void onResult(boolean result, String msg) {
				// Hidden first in both outcomes, so the form is usable again after a failed
				// attempt.
				mProgressTool.hideProgressDialog();
				if (result)
				{
					Toast.makeText(mContext, getString(R.string.registsuccess), Toast.LENGTH_LONG).show();
					// A new account moves on to UpdateUserInfoActivity rather than back to login.
					startActivity(new Intent(mContext, UpdateUserInfoActivity.class));
					finish();
				}
				else
				{
					AppContext.getInstance().alert(msg);
				}
			}
		});
	}
}
