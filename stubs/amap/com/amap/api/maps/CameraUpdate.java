// Plain stand-in for the AMap SDK (own code, only the members this app calls).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * A change of the camera: a new target, a new zoom, or both (null keeps the current one).
 */
public class CameraUpdate {
	private LatLng mTarget;
	private Float mZoom;

	CameraUpdate(LatLng target, Float zoom) {
		mTarget = target;
		mZoom = zoom;
	}

	CameraPosition applyTo(CameraPosition position) {
		return new CameraPosition(mTarget != null ? mTarget : position.target,
				mZoom != null ? mZoom : position.zoom, position.bearing);
	}
}
