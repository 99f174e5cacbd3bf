/*
 * Runs a screen with a text box whose commit button posts the text to the server's "api" path as
 * module Feedback, action addFeedback. The request is an inner class so that its success handler
 * can finish this screen. Failures and non-zero statuses come back through BaseHttpRequest as an
 * alert carrying the message, and the screen stays open for another try.
 */
package com.dorronix.lvdao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dorronix.generaltool.AppContext;
import com.dorronix.generaltool.BaseActivity;
import com.dorronix.lvdao.R;
import com.dorronix.lvdao.useraccount.UserAccount;
import com.dorronix.network.BaseHttpRequest;
import com.dorronix.network.HttpHelper;

import java.util.HashMap;

/**
 * Sends the typed text to the server as feedback. Empty text is refused with an alert.
 */
public class FeedBackActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = ((EditText) findViewById(R.id.content)).getText().toString();
				// Only an empty string is refused; text made only of spaces passes and is sent.
				if (content.isEmpty()) {
					AppContext.getInstance().alert("请输入反馈内容");
					return;
				}
				new FeedbackHttpRequest(content).sendRequest();
			}
		});
	}

	class FeedbackHttpRequest extends BaseHttpRequest {
		private String mContent;

		public FeedbackHttpRequest(String content) {
			mContent = content;
		}

		@Override
		public void sendRequest() {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("module", "Feedback");
			param.put("action", "addFeedback");
			param.put("content", mContent);
			// Attaches the session id only when one exists, so anonymous feedback has no
			// session_id field. HttpHelper's encoder would also skip a null value.
			if (UserAccount.getInstance().getSessionId() != null) {
				param.put("session_id", UserAccount.getInstance().getSessionId());
			}
			// Passes no extra headers, this object as the callback, id 0 and no callback data.
			HttpHelper.lvdaoHttp_Post("api", param, null, this, 0, null);
		}

		@Override
		protected void onResultSuccess(byte[] result, int id, Object callbackData) {
			AppContext.getInstance().showToastShort("反馈成功，谢谢！");
			finish();
		}

		@Override
		protected void onResultFail(String errMsg) {
			AppContext.getInstance().alert(errMsg);
		}
	}
}
