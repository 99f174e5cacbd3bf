// Plain stand-in for the Baidu Frontia SDK (own code, only the members this app calls).
package com.baidu.frontia.api;

import android.graphics.Bitmap;

public class FrontiaSocialShareContent {
	private String mLinkUrl;
	/**
	 * These two are stored but unused here, unlike Frontia, which shares them.
	 */
	private Bitmap mImageData;
	private String mTitle;
	private String mContent;
	private int mWXMediaObjectType;

	public void setLinkUrl(String linkUrl) {
		mLinkUrl = linkUrl;
	}

	public void setImageData(Bitmap imageData) {
		mImageData = imageData;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public void setWXMediaObjectType(int type) {
		mWXMediaObjectType = type;
	}

	public String getLinkUrl() {
		return mLinkUrl;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getContent() {
		return mContent;
	}
}
