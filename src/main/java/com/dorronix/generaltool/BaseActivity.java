/*
 * Registers each screen with AppContext in onCreate, makes it the current activity on every
 * onResume and removes it in onDestroy. Subclasses must call these super methods, or AppContext's
 * list and front activity go stale.
 */
package com.dorronix.generaltool;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of every screen: mContext is the activity itself, and AppContext is told when the screen
 * opens, comes to the front and closes.
 */
public class BaseActivity extends Activity {

	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		AppContext.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppContext.getInstance().setCurActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppContext.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
