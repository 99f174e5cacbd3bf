// Plain stand-in for the AMap SDK (own code, only the members this app calls).
package com.amap.api.maps;

import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map behind a MapView: keeps the overlays added to it, the camera, and the listeners it is
 * given. Its MapView tells it when it has been laid out (the map is then loaded) and passes it the
 * user's gestures.
 */
public class AMap {

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng latLng);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	/** How far (px) from a marker's screen point a tap still hits it. */
	private static final int MARKER_HIT_RADIUS = 40;

	private MapView mMapView;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private List<Marker> mMarkers = new ArrayList<Marker>();
	private List<Polyline> mPolylines = new ArrayList<Polyline>();
	private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 10, 0);
	private UiSettings mUiSettings = new UiSettings();
	private boolean mLoaded;

	private OnMapLoadedListener mOnMapLoadedListener;
	private OnMapLongClickListener mOnMapLongClickListener;
	private OnMapTouchListener mOnMapTouchListener;
	private OnMarkerClickListener mOnMarkerClickListener;

	private LocationSource mLocationSource;
	private MyLocationStyle mMyLocationStyle;
	private int mMyLocationType;
	private float mMyLocationRotateAngle;
	private Location mMyLocation;
	private LocationSource.OnLocationChangedListener mLocationLayer = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			mMyLocation = location;
		}
	};

	AMap(MapView mapView) {
		mMapView = mapView;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, mMarkers);
		mMarkers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options, mPolylines);
		mPolylines.add(polyline);
		return polyline;
	}

	/**
	 * Removes every marker and polyline.
	 */
	public void clear() {
		for (Marker marker : new ArrayList<Marker>(mMarkers)) {
			marker.remove();
		}
		mPolylines.clear();
	}

	/**
	 * Returns every marker, including those outside the view, unlike AMap, which lists only the
	 * markers in the visible region.
	 */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(mMarkers);
	}

	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(mPolylines);
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	public void moveCamera(CameraUpdate update) {
		mCameraPosition = update.applyTo(mCameraPosition);
	}

	/**
	 * Jumps to the new camera at once in this stub, while AMap animates the move over time.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public Projection getProjection() {
		return new Projection(mCameraPosition, mMapView.getWidth(), mMapView.getHeight());
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setLocationSource(LocationSource source) {
		mLocationSource = source;
	}

	/**
	 * true activates the location source with the map's own location layer, false deactivates it.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		if (mLocationSource == null) {
			return;
		}
		if (enabled) {
			mLocationSource.activate(mLocationLayer);
		} else {
			mLocationSource.deactivate();
		}
	}

	/**
	 * The last location the location source gave the map (null before one).
	 */
	public Location getMyLocation() {
		return mMyLocation;
	}

	/**
	 * The style, type and rotate angle are only stored in this stub and never drawn, whereas AMap
	 * uses them to draw the location marker.
	 */
	public void setMyLocationStyle(MyLocationStyle style) {
		mMyLocationStyle = style;
	}

	public void setMyLocationType(int type) {
		mMyLocationType = type;
	}

	public void setMyLocationRotateAngle(float angle) {
		mMyLocationRotateAngle = angle;
	}

	/**
	 * A listener set after the map has loaded is told at once (posted on the main thread).
	 */
	public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
		mOnMapLoadedListener = listener;
		if (mLoaded && listener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onMapLoaded();
				}
			});
		}
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mOnMapLongClickListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		mOnMapTouchListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	void onLaidOut() {
		mLoaded = true;
		if (mOnMapLoadedListener != null) {
			mOnMapLoadedListener.onMapLoaded();
		}
	}

	void onTouch(MotionEvent event) {
		if (mOnMapTouchListener != null) {
			mOnMapTouchListener.onTouch(event);
		}
	}

	void onLongPress(float x, float y) {
		if (mOnMapLongClickListener != null) {
			mOnMapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(new Point((int) x, (int) y)));
		}
	}

	/**
	 * Tells the marker click listener about the marker nearest the tap, if one is close enough.
	 */
	void onSingleTap(float x, float y) {
		if (mOnMarkerClickListener == null) {
			return;
		}
		Projection projection = getProjection();
		Marker hit = null;
		double best = MARKER_HIT_RADIUS;
		for (Marker marker : mMarkers) {
			Point point = projection.toScreenLocation(marker.getPosition());
			double distance = Math.hypot(point.x - x, point.y - y);
			if (distance <= best) {
				best = distance;
				hit = marker;
			}
		}
		if (hit != null) {
			mOnMarkerClickListener.onMarkerClick(hit);
		}
	}
}
