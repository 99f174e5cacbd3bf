// Plain stand-in for the AMap SDK (own code, only the members this app calls).
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DriveStep {
	private List<LatLonPoint> mPolyline;

	DriveStep(List<LatLonPoint> polyline) {
		mPolyline = polyline;
	}

	public List<LatLonPoint> getPolyline() {
		return mPolyline;
	}
}
