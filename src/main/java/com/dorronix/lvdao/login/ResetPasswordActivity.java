/*
 * Final step of password recovery: takes the account and verification code from the "phoneNum" and
 * "verifyNum" extras, checks the two password entries, and posts them with the new password
 * through an inner HttpCallback. That inner class reads the activity's account, code and progress
 * dialog directly. Its outcome hides the dialog and either finishes this activity or shows an
 * alert. On success a fixed message is shown, a fresh login screen opens and this one closes; any
 * failure alerts and leaves the form for another try.
 */
package com.dorronix.lvdao.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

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

/*
重置密码
 */
public class ResetPasswordActivity extends BaseActivity{

    /**
     * Both come from the intent extras; if either is missing, sendRequest posts nothing.
     */
    private String mAccountString;
    private String mVerifyNum;
    ProgressTool mProgressTool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpassword);
        mAccountString = getIntent().getStringExtra("phoneNum");
        mVerifyNum = getIntent().getStringExtra("verifyNum");
        initUI();
    }

    private void initUI()
    {
        mProgressTool = new ProgressTool(this);
        mProgressTool.setCancelable(false);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The first entry is read from the view with id accountinput, and the second, from
                // reinput, must match it.
                String pwdInput = ((EditText) findViewById(R.id.accountinput)).getEditableText().toString();
                String pwdConfirm = ((EditText) findViewById(R.id.reinput)).getEditableText().toString();
                // Length is checked before the match: "abc" twice triggers the six-character
                // alert, while "abcdef" against "abcdeg" triggers the mismatch alert.
                if (pwdInput != null && pwdInput.length() >= 6
                        && pwdConfirm != null && pwdConfirm.length()>= 6)
                {
                    if (!pwdInput.equals(pwdConfirm))
                    {
                        AppContext.getInstance().alert(getString(R.string.resetpwdinputtwicenotmatch));
                    }
                    else
                    {
                        // 密码重置
                        ResetPasswordHttpRequest request = new ResetPasswordHttpRequest(pwdInput);
                        request.sendRequest();
                        mProgressTool.showProgressDialog("");
                    }
                }
                else
                {
                    AppContext.getInstance().alert(getString(R.string.resetpwdlessthansix));
                }
            }
        });
    }

    // 密码重置
    class ResetPasswordHttpRequest implements HttpCallback
    {
        /**
         * The new password typed by the user, sent as the "password" parameter.
         */
        String mPassword;
        public ResetPasswordHttpRequest(String pwd)
        {
            mPassword = pwd;
        }

        public void sendRequest()
        {
            if (mAccountString != null && mVerifyNum != null) {
                // The POST carries module "Member", action "updatePassword", the account, the
                // verification code as "code", and the new password.
                HashMap<String, String> paramHashMap = new HashMap<String, String>();
                paramHashMap.put("module", "Member");
                paramHashMap.put("action", "updatePassword");
                paramHashMap.put("account", mAccountString);
                paramHashMap.put("code", mVerifyNum);
                paramHashMap.put("password", mPassword);

                HttpHelper.lvdaoHttp_Post("/api", paramHashMap, null, this, 0, null);
            }
        }

        @Override
        public void onResponse(byte[] result, int status, int id, Object callbackData)
        {
            // Hidden before any outcome is reported, so alerts and the next screen are not covered
            // by the dialog.
            mProgressTool.hideProgressDialog();
            // Any status other than 1 is shown as a network timeout. A null body is shown as a
            // return error.
            if (status != 1)
            {
                onResultFail(AppContext.getInstance().getString(R.string.networktimeout));
            }
            else
            {
                if (result == null)
                {
                    onResultFail(AppContext.getInstance().getString(R.string.networkreterror));
                }
                else
                {
                    // Decoded with the platform's default charset before JSON parsing.
                    String resultString = new  String(result);
                    JSONDeserializer<BaseResult> deserializer = new JSONDeserializer<>();
                    BaseResult resultData;
                    try
                    {
                        resultData = deserializer.deserialize(resultString, BaseResult.class);
                    }
                    catch (Exception e)
                    {
                        // An answer that is no JSON, such as a gateway's error page.
                        onResultFail(AppContext.getInstance().getString(R.string.networkreterror));
                        return;
                    }
                    // Status 0 is success; any other server status is turned into text by
                    // getVerifyRetMeans, not by the forgot-password mapper.
                    if (resultData.getStatus() == 0)
                    {
                        onResultSuccess();
                    }
                    else
                    {
                        onResultFail(NetworkRetMeans.getVerifyRetMeans(resultData.getStatus()));
                    }
                }
            }
        }

        private void onResultSuccess()
        {
            // After a fixed success message, a new login screen is opened and this one is
            // finished.
            AppContext.getInstance().alert("密码修改成功！");
            startActivity(new Intent(mContext, LoginAccountActivity.class));
            finish();
        }

        private void onResultFail(String errMsg)
        {
            // Failure only alerts; the activity stays and the fields keep their text, so the user
            // can retry.
            AppContext.getInstance().alert(errMsg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = false;
        // 返回键退出
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            finish();
            result = true;
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
