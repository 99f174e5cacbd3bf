// Plain stand-in for the AMap SDK (own code, only the members this app calls).
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line on a map, holding its own copy of the points. It is made by AMap.addPolyline with the
 * map's list of polylines, and remove() takes it out of that list.
 */
public class Polyline {
	private List<Polyline> mOwner;
	private List<LatLng> mPoints;
	private float mWidth;
	private int mColor;
	private boolean mVisible;
	private boolean mGeodesic;

	public Polyline(PolylineOptions options, List<Polyline> owner) {
		mOwner = owner;
		mPoints = new ArrayList<LatLng>(options.mPoints);
		mWidth = options.mWidth;
		mColor = options.mColor;
		mVisible = options.mVisible;
		mGeodesic = options.mGeodesic;
	}

	public void remove() {
		mOwner.remove(this);
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}
}
