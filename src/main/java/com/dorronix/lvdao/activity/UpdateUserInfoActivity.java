/*
 * An Android screen that lets the signed-in user edit their name, birth year and month, height,
 * weight, sex and head picture, then posts these to the server. On creation it copies the stored
 * account info into mAccountInfo and fills the fields from it. The sex buttons and the picture
 * picker change that copy at once, while the text fields are read and range-checked only when save
 * is pressed. A saved edit replaces the stored account info only after the server answers with
 * status zero; the screen then opens the account center and closes.
 */
package com.dorronix.lvdao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;

import com.dorronix.generaltool.AppContext;
import com.dorronix.generaltool.BaseActivity;
import com.dorronix.lvdao.R;
import com.dorronix.lvdao.data.json.AccountInfo;
import com.dorronix.lvdao.data.json.BaseResult;
import com.dorronix.lvdao.network.NetworkRetMeans;
import com.dorronix.lvdao.useraccount.UserAccount;
import com.dorronix.network.HttpCallback;
import com.dorronix.network.HttpHelper;
import com.dorronix.widget.RoundImageView;

import flexjson.JSONDeserializer;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class UpdateUserInfoActivity extends BaseActivity {

	/**
	 * Working copy that every edit goes into; setInfo replaces it with a copy of the stored info,
	 * so nothing stored changes until a save succeeds.
	 */
	AccountInfo mAccountInfo = new AccountInfo();

	ProgressTool mProgressTool;

	EditText mNameEditText;

	EditText mYearEditText;

	EditText mMonthEditText;

	EditText mHeightEditText;

	EditText mWeightEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updateuserinfo);
		init();
	}

	private void init() {
		mProgressTool = new ProgressTool(this);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mNameEditText = (EditText) findViewById(R.id.nameinput);
		mYearEditText = (EditText) findViewById(R.id.yearinput);
		mMonthEditText = (EditText) findViewById(R.id.monthnput);
		mHeightEditText = (EditText) findViewById(R.id.heightinput);
		mWeightEditText = (EditText) findViewById(R.id.weightinput);

		setInfo();

		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getInfoFromEditText()) {
					mProgressTool.showProgressDialog("");

					new UpdateUserInfoHttpRequest(mAccountInfo).sendRequest();
				}
			}
		});

		findViewById(R.id.img_male).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAccountInfo.setSex(AccountInfo.SEX_MALE);

				setSexInfo();
			}
		});

		findViewById(R.id.img_female).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAccountInfo.setSex(AccountInfo.SEX_FEMALE);
				setSexInfo();
			}
		});

		findViewById(R.id.headimg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 3 is the value onActivityResult checks for before reading the
				// returned picture.
				startActivityForResult(new Intent(getApplicationContext(), PictureWayActivity.class),
						3);
			}
		});
	}

	/**
	 * Returns true only when every field is valid, and stops at the first bad field with an alert.
	 * Fields that passed before that point are already written into mAccountInfo.
	 */
	private boolean getInfoFromEditText() {
		boolean ret = true;

		String name = mNameEditText.getEditableText().toString();
		if (name == null || name.equals("")) {
			AppContext.getInstance().alert("请填写你的名称");
			ret = false;
		} else {
			mAccountInfo.setName(mNameEditText.getEditableText().toString());
			int year;
			try {
				year = Integer.parseInt(mYearEditText.getEditableText().toString());
				int curYear = Calendar.getInstance().get(Calendar.YEAR);
				// A parse failure also lands in the catch below. The year must lie between 1900
				// and the current year inclusive, so a typed 1899 fails.
				if (year < 1900 || year > curYear) throw new Exception("年份错误");
			} catch (Exception e) {
				e.printStackTrace();
				ret = false;
				AppContext.getInstance().alert("请输入正确的生日年份，格式为: 1990");
				return ret;
			}

			int month;
			try {
				month = Integer.parseInt(mMonthEditText.getEditableText().toString());
				if (month > 12 || month < 1) throw new Exception("月份错误");

				// birthday is stored in seconds, on the first day of the month
				Calendar curCalendar = Calendar.getInstance();
				// Calendar months are zero-based, so a typed 3 sets March 1; the time of day stays
				// at the current time.
				curCalendar.set(year, month-1, 1);
				long birthDay = curCalendar.getTimeInMillis()/1000;
				mAccountInfo.setBirthday(birthDay);
			} catch (Exception e) {
				e.printStackTrace();
				ret = false;
				AppContext.getInstance().alert("请输入正确的生日月份，格式为: 01");
				return ret;
			}

			try {
				int height = Integer.parseInt(mHeightEditText.getEditableText().toString());
				// Height must be 100 to 250 cm inclusive; weight below must be 10 to 300 kg
				// inclusive.
				if (height > 250 || height < 100) throw new Exception("身高错误");
				mAccountInfo.setHeight(height);
			} catch (Exception e) {
				e.printStackTrace();
				ret = false;
				AppContext.getInstance().alert("请输入正确的身高(cm)！");
				return ret;
			}

			try {
				int weight = Integer.parseInt(mWeightEditText.getEditableText().toString());
				if (weight > 300 || weight < 10) throw new Exception("体重错误");
				mAccountInfo.setWeight(weight);
			} catch (Exception e) {
				e.printStackTrace();
				ret = false;
				// Unlike the earlier checks there is no early return here, but ret is already
				// false, so the method still returns false.
				AppContext.getInstance().alert("请输入正确的体重(kg)！");
			}

		}
		return ret;
	}

	private void setSexInfo() {
		if (mAccountInfo != null) {
			// An unknown sex is written back as male, so an unset sex is saved as male unless the
			// user picks female.
			if (mAccountInfo.getSex() == AccountInfo.SEX_UNKNOWN) mAccountInfo.setSex(AccountInfo.SEX_MALE);

			if (mAccountInfo.getSex() == AccountInfo.SEX_UNKNOWN) {
				findViewById(R.id.img_male).setBackgroundResource(R.drawable.male);
				findViewById(R.id.img_female).setBackgroundResource(R.drawable.female_gray);
			} else if (mAccountInfo.getSex() == AccountInfo.SEX_MALE) {
				findViewById(R.id.img_male).setBackgroundResource(R.drawable.male);
				findViewById(R.id.img_female).setBackgroundResource(R.drawable.female_gray);
			} else if (mAccountInfo.getSex() == AccountInfo.SEX_FEMALE) {
				findViewById(R.id.img_female).setBackgroundResource(R.drawable.female);
				findViewById(R.id.img_male).setBackgroundResource(R.drawable.male_gray);
			}
		}
	}

	private void setBirthday() {
		String yearString;
		String monthString;

		// A birthday of zero is treated as unset and the fields show the current year and month.
		// Otherwise seconds are multiplied by 1000 to get the milliseconds Date expects.
		if (mAccountInfo.getBirthday() != 0) {
			yearString = DateFormat.format("yyyy", new Date(mAccountInfo.getBirthday() * 1000)).toString();
			monthString = DateFormat.format("MM", new Date(mAccountInfo.getBirthday() * 1000)).toString();
		} else {
			yearString = DateFormat.format("yyyy", new Date().getTime()).toString();
			monthString = DateFormat.format("MM", new Date()).toString();
		}

		mYearEditText.setText(yearString);
		mMonthEditText.setText(monthString);
	}

	private void setHeightAndWeightInfo() {
		String heightString = "";
		String weightString = "";

		// A zero height or weight leaves the field empty instead of showing "0".
		if (mAccountInfo.getHeight() != 0) heightString += mAccountInfo.getHeight();
		if (mAccountInfo.getWeight() != 0) weightString += mAccountInfo.getWeight();

		mHeightEditText.setText(heightString);
		mWeightEditText.setText(weightString);
	}

	private void setNameInfo() {
		mNameEditText.setText(mAccountInfo.getName());
	}

	private void setInfo() {
		AccountInfo accountInfo = UserAccount.getInstance().getAccountInfo();
		// Without stored account info, no fields are filled and the edits start from an empty
		// mAccountInfo.
		if (accountInfo != null) {
			// A copy is edited so the stored info stays unchanged if the user leaves without
			// saving.
			mAccountInfo = AccountInfo.copyFrom(accountInfo);

			setSexInfo();
			setBirthday();
			setHeightAndWeightInfo();
			setNameInfo();

			if (mAccountInfo.getHead() != null) setHead(mAccountInfo.getHead());
		}
	}

	private void setHead(String head) {
		((RoundImageView) findViewById(R.id.headimg)).setImageUrl(head);
		// The tip view is hidden once a head picture is shown.
		findViewById(R.id.tip).setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (3 == requestCode && data != null) {
			Bundle extras = data.getExtras();

			if (extras != null) {
				// The picture is read from the "data" extra. It is shown at once, compressed to
				// JPEG at quality 75 and uploaded as form field "file".
				Bitmap head = (Bitmap) extras.getParcelable("data");
				if (head != null) {
					((RoundImageView) findViewById(R.id.headimg)).setImageBitmap(head);
					findViewById(R.id.tip).setVisibility(View.INVISIBLE);

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					head.compress(Bitmap.CompressFormat.JPEG, 75, baos);

					HttpHelper.post_file("api/uploadimg", "file", baos.toByteArray(), new HttpCallback() {
						@Override
						public void onResponse(byte[] bytes, int status, int id, Object callbackData) {
							// Only on status 1 does the response body become the new head value. A
							// save sent before the upload ends carries the earlier head.
							if (1 == status) {
								mAccountInfo.setHead(new String(bytes));
							}
						}
					}, 0, null);
				}
			}
		}
	}

	/**
	 * Builds the update form from one AccountInfo and receives the reply through its own
	 * onResponse.
	 */
	class UpdateUserInfoHttpRequest implements HttpCallback {
		private AccountInfo userAccount;

		public UpdateUserInfoHttpRequest(AccountInfo userAccount) {
			this.userAccount = userAccount;
		}

		public void sendRequest() {
			// The save click has already shown the progress dialog, so it must be hidden on this
			// early exit too.
			if (userAccount == null) {
				mProgressTool.hideProgressDialog();
				return;
			} else {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("module", "Member");
				params.put("action", "updateMemberinfo");
				params.put("session_id", UserAccount.getInstance().getSessionId());
				params.put("name", userAccount.getName());
				params.put("height", "" + userAccount.getHeight());
				params.put("birthday", "" + userAccount.getBirthday());
				params.put("weight", "" + userAccount.getWeight());
				params.put("sex", "" + userAccount.getSex());
				// Head comes from the stored info or from a finished upload.
				params.put("head", userAccount.getHead());

				HttpHelper.lvdaoHttp_Post("/api", params, null, this, 0, null);
			}
		}

		@Override
		public void onResponse(byte[] bytes, int httpFlag, int id, Object callbackData) {
			// The dialog is hidden before any outcome is handled, so it never stays up after a
			// reply.
			mProgressTool.hideProgressDialog();

			// A flag other than 1 is reported as a timeout and a null body as a return error. A
			// parsed status of 0 means success, and any other status is turned into a message by
			// NetworkRetMeans.
			if (httpFlag != 1) {
				onResultFail(AppContext.getInstance().getString(R.string.networktimeout));
			} else if (bytes == null) {
				onResultFail(AppContext.getInstance().getString(R.string.networkreterror));
			} else {
				String resultString = new String(bytes);
				JSONDeserializer<BaseResult> deserializer = new JSONDeserializer<BaseResult>();
				BaseResult resultData = deserializer.deserialize(resultString, BaseResult.class);

				if (resultData.getStatus() == 0) {
					onResultSuccess();
				} else {
					onResultFail(NetworkRetMeans.getVerifyRetMeans(resultData.getStatus()));
				}
			}
		}

		private void onResultSuccess() {
			AppContext.getInstance().alert("用户信息更新成功！");
			// The stored info gets its own copy, so later changes to mAccountInfo do not reach it.
			UserAccount.getInstance().setAccountInfo(AccountInfo.copyFrom(mAccountInfo));
			startActivity(new Intent(UpdateUserInfoActivity.this, AccountCenterActivity.class));
			finish();
		}

		private void onResultFail(String errMsg) {
			AppContext.getInstance().alert(errMsg);
		}
	}
}
