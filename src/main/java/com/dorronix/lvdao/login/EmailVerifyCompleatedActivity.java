/*
 * Shows the screen that follows a successful forgot-password request for an email account. Both of
 * its buttons and the back key close it with no further action, and the shared block of other
 * login options is inflated into the layout's container.
 */
package com.dorronix.lvdao.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dorronix.generaltool.BaseActivity;
import com.dorronix.lvdao.R;

/*
发送验证邮件
 */
public class EmailVerifyCompleatedActivity extends BaseActivity{

    OtherLoginOptionalView mOtherLoginOptionalView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifyemailsended);
        init();
    }

    private void init()
    {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        // The inflated options view has no parent yet, so it can be attached to this container
        // directly.
        mOtherLoginOptionalView = new OtherLoginOptionalView(this);
        ((LinearLayout) findViewById(R.id.otherloginview)).addView(mOtherLoginOptionalView.getView());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = false;
        // 返回键退出
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
