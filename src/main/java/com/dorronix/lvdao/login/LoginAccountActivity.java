/*
 * Login screen: reads the account and password, asks the UserAccount singleton to log in, and
 * shows a progress dialog until its listener answers. On success it shows a toast, opens
 * AccountCenterActivity unless the "jumpBack" extra was true, and finishes; on failure it alerts
 * the message. It also prefills the fields from the stored login name and password, and links to
 * registration, password recovery and the other login options.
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
import com.dorronix.lvdao.activity.AccountCenterActivity;
import com.dorronix.lvdao.activity.ProgressTool;
import com.dorronix.lvdao.useraccount.UserAccount;

/**
 * 登陆界面
 */
public class LoginAccountActivity extends BaseActivity 
{
	OtherLoginOptionalView mOtherLoginOptionalView;
	ProgressTool mProgressTool;
	/**
	 * Read once in onCreate from the "jumpBack" extra, defaulting to false when the extra is
	 * absent.
	 */
	private boolean mJumpBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginaccount);

		mJumpBack = getIntent().getBooleanExtra("jumpBack", false);
		
		initUI();
	}
	
	void initUI()
	{
		mProgressTool = new ProgressTool(this);
		
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String accountString = ((EditText)findViewById(R.id.accountinput)).getEditableText().toString();
				String pwdString = ((EditText)findViewById(R.id.pwdinput)).getEditableText().toString();
				// If either field is empty, the user gets an alert and no login request is made.
				if (accountString.equals("") || pwdString.equals(""))
				{
					AppContext.getInstance().alert(getString(R.string.accountpwdempty));
				}
				else
				{
					mProgressTool.showProgressDialog(getString(R.string.pleasewait));
					
					UserAccount.getInstance().login(accountString, pwdString, new UserAccount.IAccountListener() {
						@Override
						public void onResult(boolean result, String msg)
						{
							mProgressTool.hideProgressDialog();
							if (result)
							{
								Toast.makeText(mContext, getString(R.string.loginSuccess), Toast.LENGTH_LONG).show();
								// With jumpBack set, only finish runs, so the user returns to
								// whichever activity started this one.
								if (!mJumpBack) {
									startActivity(new Intent(mContext, AccountCenterActivity.class));
								}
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
		});

		findViewById(R.id.goregist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, RegistActivity.class));
				// Registration replaces this screen instead of stacking on top of it, and
				// RegistActivity's login link does the same in reverse, so switching back and
				// forth does not pile up activities.
				finish();
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The password is filled only when a login name is stored as well.
		if (UserAccount.getInstance().getLoginName() != null)
		{
			((EditText)findViewById(R.id.accountinput)).setText(UserAccount.getInstance().getLoginName());
			if (UserAccount.getInstance().getLoginPassword() != null)
			{
				((EditText)findViewById(R.id.pwdinput)).setText(UserAccount.getInstance().getLoginPassword());
			}
		}
		
		findViewById(R.id.forgetpwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				// This screen is not finished, so leaving the recovery screen with back returns
				// here.
				startActivity(new Intent(mContext, ForgetPasswordActivity.class));
			}
		});
		
		mOtherLoginOptionalView = new OtherLoginOptionalView(this);
		((LinearLayout)findViewById(R.id.otherloginview)).addView(mOtherLoginOptionalView.getView());
	}
}
