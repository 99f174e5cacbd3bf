/*
 * Shows a splash screen and, if login details are stored, starts a login in the background. After
 * 2000 ms the content becomes a three-page gallery, and touching the last page opens MainActivity.
 * The login result reaches handleLoginResult no sooner than 2000 ms after startTime, so the splash
 * always gets its full time.
 */
package com.dorronix.lvdao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dorronix.generaltool.AppContext;
import com.dorronix.generaltool.BaseActivity;
import com.dorronix.lvdao.R;
import com.dorronix.lvdao.useraccount.UserAccount;
import com.dorronix.widget.GalleryOne;

import java.util.ArrayList;

public class StartActivity extends BaseActivity implements UserAccount.IAccountListener{

    /**
     * Set in onCreate and used by onResult to measure how much of the 2000 ms splash time has
     * passed.
     */
    private long startTime = 0L;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        startTime = System.currentTimeMillis();
        // A login is attempted only when both the stored name and the stored password are
        // non-null. Otherwise onResult is never called from here.
        if (!(UserAccount.getInstance().getLoginName() == null
                || UserAccount.getInstance().getLoginPassword() == null)) {
            UserAccount.getInstance().login(StartActivity.this);
        }
        // The gallery replaces the splash layout 2000 ms after onCreate, whatever the login
        // outcome.
        AppContext.getInstance().runOnUIThread(new Runnable() {

            @Override
            public void run() {
                ArrayList<View> pages = new ArrayList<View>();
                pages.add(View.inflate(getApplicationContext(), R.layout.page_start,null));
                pages.add(View.inflate(getApplicationContext(), R.layout.page_start2,null));
                View start = View.inflate(getApplicationContext(), R.layout.page_start3,null);
                pages.add(start);
                // Any touch action on the third page, not only a tap, opens the main screen, once:
                // the rest of the gesture finds this screen finishing. Returning true consumes the
                // event.
                start.setOnTouchListener(new View.OnTouchListener() {
                    
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        Log.e("sss","" + event.getAction());
                        if (!isFinishing()) {
                            goToMainActivity();
                        }
                        
                        return true;
                    }
                });
                // This second setContentView drops the splash layout, and the gallery becomes the
                // whole screen.
                setContentView(GalleryOne.createGallery(pages, getLayoutInflater(), null));
            }
        }, 2000L);
    }

    @Override
    public void onResult(final boolean success, final String msg) {
        // A result that arrives after more than 2000 ms is handled at once.
        if (System.currentTimeMillis() - startTime > 2000L) {
            handleLoginResult(success, msg);
        } else {
            // An earlier result is delayed by the time left. For example, a result at 700 ms waits
            // 2000 - 700 = 1300 ms, and one at exactly 2000 ms runs with a delay of 0.
            AppContext.getInstance().runOnUIThread(new Runnable() {

                @Override
                public void run() {
                    handleLoginResult(success, msg);
                }
            }, 2000L - System.currentTimeMillis() + startTime);
        }

    }

    private void handleLoginResult(boolean success , String msg) {
    }
    
    /**
     * finish removes the splash from the back stack, so Back from MainActivity does not return
     * here.
     */
    private void goToMainActivity() {
        startActivity(new Intent(mContext, MainActivity.class));
        finish();
    }

}
