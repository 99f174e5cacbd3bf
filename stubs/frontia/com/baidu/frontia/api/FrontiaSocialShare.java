// Plain stand-in for the Baidu Frontia SDK (own code, only the members this app calls).
package com.baidu.frontia.api;

import android.util.Log;

/**
 * Logs the share and reports success.
 */
public class FrontiaSocialShare {

	/**
	 * Unlike Frontia, nothing is sent to any platform.
	 */
	public void share(FrontiaSocialShareContent content, String mediaType, FrontiaSocialShareListener listener) {
		Log.i("Frontia", "share to " + mediaType + ": " + content.getTitle() + " / " + content.getContent() + " / " + content.getLinkUrl());
		listener.onSuccess();
	}
}
