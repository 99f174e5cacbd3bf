// Plain stand-in for the AMap SDK (own code, only the members this app calls).
package com.amap.api.maps.model;

public class MarkerOptions {
	LatLng mPosition;
	BitmapDescriptor mIcon;
	float mAnchorU = 0.5f;
	float mAnchorV = 1f;
	String mTitle;
	boolean mPerspective;
	boolean mDraggable;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		mAnchorU = u;
		mAnchorV = v;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		mPerspective = perspective;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		mDraggable = draggable;
		return this;
	}
}
