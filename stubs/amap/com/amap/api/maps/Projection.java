// Plain stand-in for the AMap SDK (own code, only the members this app calls).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Web-Mercator projection with 256 px tiles at the camera zoom; the camera target sits at the
 * centre of the view.
 */
public class Projection {
	private double mWorldSize;
	private double mCentreX;
	private double mCentreY;
	private int mWidth;
	private int mHeight;

	Projection(CameraPosition camera, int width, int height) {
		mWorldSize = 256 * Math.pow(2, camera.zoom);
		mCentreX = worldX(camera.target.longitude);
		mCentreY = worldY(camera.target.latitude);
		mWidth = width;
		mHeight = height;
	}

	private double worldX(double longitude) {
		return (longitude + 180) / 360 * mWorldSize;
	}

	private double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * mWorldSize;
	}

	public Point toScreenLocation(LatLng latLng) {
		double x = worldX(latLng.longitude) - mCentreX + mWidth / 2.0;
		double y = worldY(latLng.latitude) - mCentreY + mHeight / 2.0;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public LatLng fromScreenLocation(Point point) {
		double x = point.x - mWidth / 2.0 + mCentreX;
		double y = point.y - mHeight / 2.0 + mCentreY;
		double longitude = x / mWorldSize * 360 - 180;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / mWorldSize))));
		return new LatLng(latitude, longitude);
	}
}
