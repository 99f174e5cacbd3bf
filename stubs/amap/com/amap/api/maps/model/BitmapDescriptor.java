// Plain stand-in for the AMap SDK (own code, only the members this app calls).
package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * An icon: either a drawable resource id or a bitmap.
 */
public class BitmapDescriptor {
	final int mResourceId;
	final Bitmap mBitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		mResourceId = resourceId;
		mBitmap = bitmap;
	}
}
