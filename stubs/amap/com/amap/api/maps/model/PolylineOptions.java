// Plain stand-in for the AMap SDK (own code, only the members this app calls).
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
	List<LatLng> mPoints = new ArrayList<LatLng>();
	float mWidth = 10f;
	int mColor = 0xff000000;
	boolean mVisible = true;
	boolean mGeodesic;

	public PolylineOptions add(LatLng... points) {
		for (LatLng point : points) {
			mPoints.add(point);
		}
		return this;
	}

	public PolylineOptions addAll(Iterable<LatLng> points) {
		for (LatLng point : points) {
			mPoints.add(point);
		}
		return this;
	}

	public PolylineOptions width(float width) {
		mWidth = width;
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions visible(boolean visible) {
		mVisible = visible;
		return this;
	}

	public PolylineOptions geodesic(boolean geodesic) {
		mGeodesic = geodesic;
		return this;
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}
}
