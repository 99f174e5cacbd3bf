// Plain stand-in for the AMap SDK (own code, only the members this app calls).
package com.amap.api.services.core;

public class LatLonPoint {
	private double mLatitude;
	private double mLongitude;

	public LatLonPoint(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
