// Plain stand-in for the AMap SDK (own code, only the members this app calls).
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Answers a drive query with one path running straight from the start through the passed-by
 * points in order to the end: one step per leg, each step's polyline being [leg start, leg end].
 * The answer (code 0) is posted on the main thread.
 */
public class RouteSearch {

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int code);

		void onDriveRouteSearched(DriveRouteResult result, int code);

		void onWalkRouteSearched(WalkRouteResult result, int code);
	}

	public static class FromAndTo {
		private LatLonPoint mFrom;
		private LatLonPoint mTo;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			mFrom = from;
			mTo = to;
		}
	}

	public static class DriveRouteQuery {
		private FromAndTo mFromAndTo;
		private int mMode;
		private List<LatLonPoint> mPassedBy;
		private List<List<LatLonPoint>> mAvoidPolygons;
		private String mAvoidRoad;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			mFromAndTo = fromAndTo;
			mMode = mode;
			mPassedBy = passedBy;
			mAvoidPolygons = avoidPolygons;
			mAvoidRoad = avoidRoad;
		}
	}

	private OnRouteSearchListener mListener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		mListener = listener;
	}

	/**
	 * No route service is asked here, unlike AMap, which plans along roads. This stub ignores the
	 * mode, the avoid polygons and the avoid road.
	 */
	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		List<LatLonPoint> points = new ArrayList<LatLonPoint>();
		points.add(query.mFromAndTo.mFrom);
		if (query.mPassedBy != null) {
			points.addAll(query.mPassedBy);
		}
		points.add(query.mFromAndTo.mTo);
		List<DriveStep> steps = new ArrayList<DriveStep>();
		for (int i = 0; i < points.size() - 1; i++) {
			steps.add(new DriveStep(new ArrayList<LatLonPoint>(Arrays.asList(points.get(i), points.get(i + 1)))));
		}
		List<DrivePath> paths = new ArrayList<DrivePath>();
		paths.add(new DrivePath(steps));
		final DriveRouteResult result = new DriveRouteResult(paths);
		final OnRouteSearchListener listener = mListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onDriveRouteSearched(result, 0);
				}
			}
		});
	}
}
