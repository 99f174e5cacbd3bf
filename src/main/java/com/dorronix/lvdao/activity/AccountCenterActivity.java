/*
 * Account hub screen that switches between a logged-in and a logged-out layout, depending on
 * whether UserAccount reports a login. initUI registers the button handlers once and then calls
 * refresh. onResume also calls refresh, so the header, profile fields and logout button are
 * redrawn from UserAccount each time the screen returns to the front. The ride record, route and
 * team buttons check the login and show a toast when logged out. The rank, terms, privacy, about
 * and feedback entries open with no check. When logged out, tapping the avatar opens login; when
 * logged in, it opens profile editing.
 */
package com.dorronix.lvdao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorronix.generaltool.BaseActivity;
import com.dorronix.lvdao.R;
import com.dorronix.lvdao.data.json.AccountInfo;
import com.dorronix.lvdao.login.LoginAccountActivity;
import com.dorronix.lvdao.useraccount.UserAccount;
import com.dorronix.widget.RoundImageView;

public class AccountCenterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accountcenter);

		initUI();
	}

	private void initUI() {
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// setUnLogin also disables this button and the route button, so the login check here is a
		// second guard for when they are still enabled.
		findViewById(R.id.btn_riderecordeveryday).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(UserAccount.getInstance().hasLogined() == false) {
					Toast.makeText(mContext, "您还未登录", Toast.LENGTH_LONG).show();
				}else {
				Intent intent = new Intent(mContext, RideRecordListActivity.class);
				startActivity(intent);
				}
			}
		});
		
		findViewById(R.id.btn_accountroutemanager).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(UserAccount.getInstance().hasLogined() == false) {
					Toast.makeText(mContext, "您还未登录", Toast.LENGTH_LONG).show();
				}else {
				Intent intent = new Intent(mContext, RouteManagerAcitivity.class);
				startActivity(intent);
				}
			}
		});
		
		findViewById(R.id.jointeam).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(UserAccount.getInstance().hasLogined() == false) {
					Toast.makeText(mContext, "您还未登录", Toast.LENGTH_LONG).show();
				}else {
				Intent intent = new Intent(mContext, TeamListActivity.class);
				startActivity(intent);
				}
			}
		});
		
		findViewById(R.id.rank).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), RankActivity.class);
				startActivity(intent);
			}
		});
		
		// Terms and privacy reuse TermsActivity, which is told the asset file in "data" and the
		// header text in "title".
		findViewById(R.id.terms).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), TermsActivity.class);
				intent.putExtra("data", "terms.html");
				intent.putExtra("title", getString(R.string.terms_title));
				startActivity(intent);
			}
		});
		findViewById(R.id.privacy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), TermsActivity.class);
				intent.putExtra("data", "privacy.html");
				intent.putExtra("title", getString(R.string.privacy_title));
				startActivity(intent);
			}
		});
		
		findViewById(R.id.aboutus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), AboutUSActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), FeedBackActivity.class);
				startActivity(intent);
			}
		});	
		
		// Runs after all listeners are set, because setLogin and setUnLogin replace the avatar
		// listener that matches the current state.
		refresh();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Picks up changes made on screens launched from here, such as an edited profile.
		refresh();
	}
	
	private void refresh(){
		if(UserAccount.getInstance().hasLogined()) {
			setLogin();
		}else {
			setUnLogin();
		}
	}

	/**
	 * Resets every profile field to a "--" placeholder and shows the gray header and login tip.
	 * This matters after a logout, because setInfo's old values are still on screen.
	 */
	private void setUnLogin() {
		findViewById(R.id.accountheadgraybg).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.sexual)).setText("性别:    --");
		((TextView)findViewById(R.id.birthday)).setText("生日:    --");
		((TextView)findViewById(R.id.height)).setText("身高:    --");
		((TextView)findViewById(R.id.weight)).setText("体重:    --");
		((TextView)findViewById(R.id.accountname)).setText("");
		((TextView)findViewById(R.id.teamName)).setText("所属车队：--");
		findViewById(R.id.unlogintip).setVisibility(View.VISIBLE);
		findViewById(R.id.accounthead).setBackgroundResource(R.drawable.accountcenterhead_gray);
		findViewById(R.id.accounthead).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AccountCenterActivity.this.mContext,LoginAccountActivity.class));
				// The screen finishes itself after opening login, so returning from login creates
				// it fresh and not through onResume.
				AccountCenterActivity.this.finish();			
			}
		});
		findViewById(R.id.btn_unlogin).setVisibility(View.GONE);
		
		findViewById(R.id.btn_riderecordeveryday).setEnabled(false);
		findViewById(R.id.btn_accountroutemanager).setEnabled(false);
	}
	
	private void setLogin() {
		// Both buttons are re-enabled here because setUnLogin may have disabled these same views
		// earlier in this activity's life.
		findViewById(R.id.btn_riderecordeveryday).setEnabled(true);
		findViewById(R.id.btn_accountroutemanager).setEnabled(true);
		
		AccountInfo info = UserAccount.getInstance().getAccountInfo();
		String head = info == null ? null : info.getHead();
		// A null head URL, or no account info, falls back to the gray placeholder drawable.
		if(head != null) {
			((RoundImageView)	findViewById(R.id.accounthead)).setImageUrl(head);
			
		}else {
			findViewById(R.id.accounthead).setBackgroundResource(R.drawable.accountcenterhead_gray);
		}
		findViewById(R.id.btn_unlogin).setVisibility(View.VISIBLE);
		findViewById(R.id.unlogintip).setVisibility(View.INVISIBLE);
		findViewById(R.id.accountheadgraybg).setVisibility(View.INVISIBLE);
		findViewById(R.id.accounthead).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AccountCenterActivity.this.mContext,UpdateUserInfoActivity.class));
			}
		});
		findViewById(R.id.btn_unlogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After loginout, refresh takes the logged-out branch and switches the screen to
				// the placeholder layout in place.
				UserAccount.getInstance().loginout();
				refresh();
			}
		});		
		
		setInfo();
	}

	/**
	 * When getAccountInfo returns null nothing is written, so the fields keep their earlier text.
	 * Zero or null values show 未知, or an empty name and "--" for the team. For example, a height
	 * of 175 shows "175(cm)".
	 */
	private void setInfo() {		
		AccountInfo info = UserAccount.getInstance().getAccountInfo();
		if(info != null) {
			String sex = "未知";
			// Male shows 男, female shows 女, and any other value keeps 未知.
			if(info.getSex() == AccountInfo.SEX_MALE) {
				sex = "男";
			}else if(info.getSex() == AccountInfo.SEX_FEMALE) {
				sex = "女";
			}
			((TextView)findViewById(R.id.sexual)).setText("性别:    "+sex);
			String birthday="未知";
			// A birthday of 0 means unset. Otherwise, seconds times 1000L gives a long millisecond
			// value, so 946684800 becomes 946684800000 and formats as "2000-01".
			if(info.getBirthday() !=0 ) {
				// birthday is stored in seconds
				birthday = DateFormat.format("yyyy-MM", info.getBirthday()*1000L).toString();
			}
			((TextView)findViewById(R.id.birthday)).setText("生日:    "+birthday);
			String height="未知";
			if(info.getHeight() != 0) {
				height = info.getHeight() + "(cm)";
			}
			((TextView)findViewById(R.id.height)).setText("身高:    "+height);
			String weight="未知";
			if(info.getWeight() != 0) {
				weight = info.getWeight() + "(kg)";
			}
			((TextView)findViewById(R.id.weight)).setText("体重:    "+weight);
			
			String name="";
			if(info.getName() != null) {
				name = info.getName();
			}
			((TextView)findViewById(R.id.accountname)).setText(name);
			
			String team_name="--";
			if(info.getTeam_name() != null) {
				team_name = info.getTeam_name();
			}
			((TextView)findViewById(R.id.teamName)).setText("所属车队："+team_name);
		}
	}
}
