// Plain stand-in for the AMap SDK (own code, only the members this app calls).
package com.amap.api.maps.model;

import java.util.List;

/**
 * A marker on a map. It is made by AMap.addMarker with the map's list of markers, and remove()
 * takes it out of that list.
 */
public class Marker {
	private List<Marker> mOwner;
	private LatLng mPosition;
	private BitmapDescriptor mIcon;
	private float mAnchorU;
	private float mAnchorV;
	private String mTitle;
	private boolean mPerspective;
	private boolean mDraggable;
	private boolean mVisible = true;

	public Marker(MarkerOptions options, List<Marker> owner) {
		mOwner = owner;
		mPosition = options.mPosition;
		mIcon = options.mIcon;
		mAnchorU = options.mAnchorU;
		mAnchorV = options.mAnchorV;
		mTitle = options.mTitle;
		mPerspective = options.mPerspective;
		mDraggable = options.mDraggable;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void remove() {
		mOwner.remove(this);
		mVisible = false;
	}

	public void setIcon(BitmapDescriptor icon) {
		mIcon = icon;
	}

	public void setDraggable(boolean draggable) {
		mDraggable = draggable;
	}

	public boolean isVisible() {
		return mVisible;
	}
}
