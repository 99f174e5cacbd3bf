/*
 * Lazily creates one instance whose startShare launches ShareActivity from the given activity with
 * an intent that carries no extras.
 */
package com.dorronix.generaltool;

import android.app.Activity;
import android.content.Intent;

import com.dorronix.lvdao.activity.ShareActivity;

/**
 * Opens the share screen, which builds its own content.
 */
public class SocialShare {

	private static SocialShare mInstance;

	public static SocialShare getInstance() {
		if (mInstance == null) {
			mInstance = new SocialShare();
		}
		return mInstance;
	}

	public void startShare(Activity activity, String title, String content) {
		// This is a plain start, so no result comes back to the caller.
		activity.startActivity(new Intent(activity, ShareActivity.class));
	}
}
