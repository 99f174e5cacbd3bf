/*
 * Collects an account name and sends a forgot-password request through ForgetPasswordHttpRequest,
 * with this activity as the listener. A non-cancelable progress dialog covers the screen until
 * onResult arrives. On success it opens the phone verification screen when the account has no "@"
 * and the email confirmation screen otherwise, closing this one either way. On failure it shows
 * the returned message and leaves the form open.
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

/*
忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity implements ForgetPasswordHttpRequest.IForgetPasswordCallbackListener{

    OtherLoginOptionalView mOtherLoginOptionalView;
    ProgressTool mProgressTool;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);
        init();
    }

    private void init()
    {
        mProgressTool = new ProgressTool(this);
        // Not cancelable, so the dialog stays up until onResult hides it.
        mProgressTool.setCancelable(false);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                String account = ((EditText) findViewById(R.id.accountinput)).getEditableText().toString();
                // An empty field only shows a toast; no request is sent and no dialog appears.
                if (account != null && !account.equals(""))
                {
                    ForgetPasswordHttpRequest forgetPwdHttp = new ForgetPasswordHttpRequest(account, ForgetPasswordActivity.this);
                    forgetPwdHttp.sendRequest();
                    mProgressTool.showProgressDialog("");
                }
                else
                {
                    Toast.makeText(mContext, getString(R.string.accountisempty), Toast.LENGTH_SHORT).show();
                }
            }
        });

        mOtherLoginOptionalView = new OtherLoginOptionalView(this);
        ((LinearLayout) findViewById(R.id.otherloginview)).addView(mOtherLoginOptionalView.getView());
    }

    @Override
    public void onResult(String accountString, boolean result, String errMsg)
    {
        mProgressTool.hideProgressDialog();
        if (result == true)
        {
            if (!accountString.contains("@"))
            {
                Intent intent = new Intent(mContext, VerifyPhoneActivity.class);
                intent.putExtra("phoneNum", accountString);
                startActivity(intent);
                finish();
            }
            else
            {
                startActivity(new Intent(mContext, EmailVerifyCompleatedActivity.class));
                finish();
            }
        }
        else
        {
            // Failure keeps this activity open so the user can correct the account and send again.
            AppContext.getInstance().alert(errMsg);
        }
    }
}
