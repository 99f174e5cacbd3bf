/*
 * Serves as the application object, reached through a static instance that is set in onCreate, so
 * getInstance returns null before that point. BaseActivity feeds it the list of live activities
 * and the resumed one. alert builds its dialog on that front activity, and exitApp finishes every
 * listed activity. Posted runnables go to one Handler bound to the main looper, so they run on the
 * UI thread whichever thread posts them.
 */
package com.dorronix.generaltool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dorronix.lvdao.R;

import java.util.ArrayList;

/**
 * The application: knows the open activities and the one in front, and posts to the main thread.
 */
public class AppContext extends Application {

	private static AppContext mInstance;

	private Handler mHandler = new Handler(Looper.getMainLooper());
	private ArrayList<Activity> mActivities = new ArrayList<Activity>();
	private Activity mCurActivity;

	public static AppContext getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		// Locating starts now so that a fix is known before navigation asks for it.
		AMapGpsLocation.getInstance();
	}

	public void alert(String text) {
		new AlertDialog.Builder(getCurActivity())
				.setTitle(R.string.tip)
				.setMessage(text)
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	public void showToastLong(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public void showToastShort(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void runOnUIThread(Runnable runnable, long delayMs) {
		mHandler.postDelayed(runnable, delayMs);
	}

	public void removeCall(Runnable runnable) {
		mHandler.removeCallbacks(runnable);
	}

	public Activity getCurActivity() {
		return mCurActivity;
	}

	public void exitApp() {
		// Walks a copy, so removals made through BaseActivity.onDestroy cannot alter the list
		// being iterated.
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			activity.finish();
		}
	}

	void addActivity(Activity activity) {
		mActivities.add(activity);
	}

	void setCurActivity(Activity activity) {
		mCurActivity = activity;
	}

	void removeActivity(Activity activity) {
		mActivities.remove(activity);
		// Clears the front activity only when it is the one closing, so a screen destroyed behind
		// another leaves the current one in place.
		if (mCurActivity == activity) {
			mCurActivity = null;
		}
	}
}
