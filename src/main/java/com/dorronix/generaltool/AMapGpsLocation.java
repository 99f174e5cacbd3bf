/*
 * Keeps one app-wide listener that asks for "lbs" updates when first built and stores each
 * AMapLocation it is handed. The constructor reads AppContext.getInstance(), so the first
 * getInstance call must come after AppContext.onCreate, which makes that call itself.
 */
package com.dorronix.generaltool;

import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

/**
 * Listens for location fixes for the whole app and keeps the latest one.
 */
public class AMapGpsLocation implements AMapLocationListener {

	private static AMapGpsLocation mInstance;

	private AMapLocation mCurLocation;

	public static AMapGpsLocation getInstance() {
		if (mInstance == null) {
			mInstance = new AMapGpsLocation();
		}
		return mInstance;
	}

	private AMapGpsLocation() {
		// every 2000 ms or every 10 m
		LocationManagerProxy.getInstance(AppContext.getInstance()).requestLocationUpdates("lbs", 2000, 10, this);
	}

	/**
	 * The latest fix, null before the first one.
	 */
	public AMapLocation getCurLocation() {
		return mCurLocation;
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A null callback is dropped, so a stored fix is never replaced by null.
		if (location != null) {
			mCurLocation = location;
		}
	}

	@Override
	public void onLocationChanged(Location location) {

	}
}
