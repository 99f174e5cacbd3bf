/*
 * Records a ride on an AMap map. Each location fix from setLocation joins the full route. Fixes at
 * least 10 meters from the last drawn point also extend a red track and add to the distance, and
 * the listener gets the running distance, speed and elapsed time. Recording starts at the first
 * non-null point, from the constructor or from setLocation, which places a start marker and starts
 * the clock. saveName ends the ride at the latest fix, writes a JSON summary to ride storage and,
 * when a session exists, posts the same ride to the server.
 */
package com.dorronix.lvdao.ride;

import android.graphics.Color;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.dorronix.generaltool.AppContext;
import com.dorronix.lvdao.R;
import com.dorronix.lvdao.data.StorageTool;
import com.dorronix.lvdao.network.NetworkResult;
import com.dorronix.lvdao.network.NetworkRetMeans;
import com.dorronix.lvdao.useraccount.UserAccount;
import com.dorronix.network.HttpCallback;
import com.dorronix.network.HttpHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RideTrackRecord {
	private AMap aMap;
	/**
	 * Short two-point segments drawn since the last merge; they are removed from the map when they
	 * are merged into one polyline.
	 */
	private ArrayList<Polyline> mLastLinesDrawed;
	/**
	 * Points of the current batch, starting with the last merge point; once it holds 10 points,
	 * the next drawn move merges them.
	 */
	private ArrayList<LatLng> mLastLatLngs;
	/**
	 * Every non-null fix since the start, including moves under 10 meters, later joined into the
	 * "via" field when saved.
	 */
	private ArrayList<LatLng> mAllRideLatLngs;
	private IRideRecordListener mListener;

	private Marker mRecordStartMarker;
	/**
	 * Last point that ended a drawn segment; null means no ride has started, so the next fix calls
	 * setStart.
	 */
	private LatLng mLastLinePointLatLng;
	private LatLng mCurLatLng;
	private long mStartTime = 0;
	/**
	 * Distance so far in meters, counting only moves of at least 10 meters.
	 */
	private float mDistance = 0;
	private LatLng mStartLatLng;
	private LatLng mEndLatLng;

	/**
	 * A non-null initPoint starts recording at once; with null, the first non-null fix passed to
	 * setLocation starts it.
	 */
	public RideTrackRecord(AMap aMap, LatLng initPoint, IRideRecordListener l) {
		this.aMap = aMap;
		mLastLatLngs = new ArrayList<LatLng>();
		mLastLinesDrawed = new ArrayList<Polyline>();
		mAllRideLatLngs = new ArrayList<LatLng>();
		mListener = l;
		mCurLatLng = initPoint;
		if (mCurLatLng != null) {
			setStart();
		}
	}

	public void setLocation(AMapLocation amapLocation, LatLng location) {
		mCurLatLng = location;
		if (mCurLatLng == null) {
			return;
		}
		if (mLastLinePointLatLng == null) {
			setStart();
		} else {
			// Added before the distance check, so the saved route keeps fixes that the drawn track
			// skips.
			mAllRideLatLngs.add(location);
			float moveDis = AMapUtils.calculateLineDistance(mCurLatLng, mLastLinePointLatLng);
			// only movements of at least 10 meters extend the drawn track
			if (moveDis >= 10) {
				mDistance += moveDis;
				// Trace: setStart leaves one point, the next nine moves add nine points and nine
				// segments, and the tenth move merges all eleven points into one polyline and
				// restarts the batch at the current point.
				if (mLastLatLngs.size() >= 10) {
					// replace the recent short segments with a single polyline
					for (Polyline line : mLastLinesDrawed) {
						line.remove();
					}
					mLastLatLngs.add(mCurLatLng);
					// The merged polyline is not kept in mLastLinesDrawed, so later merges and
					// end() leave it on the map.
					aMap.addPolyline(new PolylineOptions().addAll(mLastLatLngs).geodesic(true).color(Color.RED));
					mLastLatLngs.clear();
					mLastLinesDrawed.clear();
					mLastLatLngs.add(mCurLatLng);
					mLastLinePointLatLng = mCurLatLng;
					// Returning here skips onRecordShow for this fix; the listener is updated
					// again on the next one.
					return;
				} else {
					mLastLatLngs.add(mCurLatLng);
					Polyline newPolyline = aMap.addPolyline(new PolylineOptions().add(mLastLinePointLatLng, mCurLatLng)
							.geodesic(true).color(Color.RED));
					mLastLinesDrawed.add(newPolyline);
					mLastLinePointLatLng = mCurLatLng;
				}
			}
			long timeFly = System.currentTimeMillis() - mStartTime;
			// Meters per second times 3.6 gives km/h: 1500 m over 300000 ms is 5 m/s, reported as
			// 18 km/h with a mileage of 1.5 km.
			double speed = mDistance / (timeFly / 1000.0) * 3.6;
			mListener.onRecordShow(mDistance / 1000, speed, timeFly);
		}
	}

	/**
	 * Clears only the drawing state, so the next fix restarts the clock, start point and marker
	 * through setStart; mDistance and mAllRideLatLngs are kept.
	 */
	public void end() {
		mLastLinePointLatLng = null;
		mLastLatLngs.clear();
		mLastLinesDrawed.clear();
	}

	/**
	 * Needs mCurLatLng to already hold the new non-null point, which becomes the start point and
	 * the first point of both the batch and the full route.
	 */
	private void setStart() {
		addStartMarker();
		mStartTime = System.currentTimeMillis();
		mStartLatLng = mCurLatLng;
		mLastLinePointLatLng = mCurLatLng;
		mLastLatLngs.add(mLastLinePointLatLng);
		mAllRideLatLngs.add(mCurLatLng);
	}

	private void addStartMarker() {
		// Only one start marker exists at a time; a restart replaces the earlier one.
		if (mRecordStartMarker != null) {
			mRecordStartMarker.remove();
		}
		mRecordStartMarker = aMap.addMarker(new MarkerOptions().position(mCurLatLng)
				.title(AppContext.getInstance().getString(R.string.startPoint))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.start_icon)).perspective(true).draggable(false));
	}

	/**
	 * Returns 0 once the file is written and any upload is sent, and -1 when saveData throws, for
	 * example when no start point was ever set or the name leads outside ride storage. The upload
	 * result comes later as an alert.
	 */
	public int saveName(String name) {
		int retCode = 0;
		try {
			mEndLatLng = mCurLatLng;
			saveData(name);
		} catch (Exception e) {
			retCode = -1;
			e.printStackTrace();
		}
		return retCode;
	}

	private void saveData(String fileName) {
		Map<String, String> postData = new HashMap<String, String>();
		postData.put("module", "Record");
		postData.put("action", "addRecord");
		if (null != UserAccount.getInstance().getSessionId()) {
			postData.put("session_id", UserAccount.getInstance().getSessionId());
		}
		postData.put("start_longitude", "" + mStartLatLng.longitude);
		postData.put("start_latitude", "" + mStartLatLng.latitude);
		// Points are joined as "lon,lat" pairs separated by colons, such as
		// "121.500000,31.200000:121.500100,31.200100", and the trailing colon is cut.
		String via = "";
		for (LatLng point : mAllRideLatLngs) {
			via += latlngToString(point);
			via += ":";
		}
		if (via.endsWith(":")) {
			via = via.substring(0, via.length() - 1);
		}
		postData.put("via", via);
		postData.put("end_longitude", "" + mEndLatLng.longitude);
		postData.put("end_latitude", "" + mEndLatLng.latitude);
		// The server gets distance in kilometers and take_time in whole seconds, while the JSON
		// file below stores time in milliseconds.
		postData.put("distance", "" + mDistance / 1000);
		long take_time = (System.currentTimeMillis() - mStartTime) / 1000;
		double speed = mDistance / take_time * 3.6;
		postData.put("take_time", "" + take_time);
		postData.put("speed", "" + speed);
		postData.put("name", fileName);

		String rideStorage = StorageTool.getInstance().getRideStorage() + "/";
		String filePathName = rideStorage + fileName;
		try {
			String basePath = new File(rideStorage).getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			// Canonical paths resolve ".." and links, so a name such as "../x" that lands outside
			// the ride storage directory is refused before anything is written.
			if (!new File(filePathName).getCanonicalPath().startsWith(basePath)) {
				throw new IOException("Invalid ride file name: " + fileName);
			}
			JSONObject dataJsonObject = new JSONObject();
			dataJsonObject.put("startLng", latlngToString(mStartLatLng));
			dataJsonObject.put("endLatLng", latlngToString(mEndLatLng));
			dataJsonObject.put("distance", mDistance / 1000);
			dataJsonObject.put("time", System.currentTimeMillis() - mStartTime);
			dataJsonObject.put("speed", speed);
			dataJsonObject.put("name", fileName);
			dataJsonObject.put("via", via);

			try (FileWriter writer = new FileWriter(filePathName)) {
				String dataString = dataJsonObject.toString();
				Log.v("dog", dataString);
				writer.write(dataString);
				writer.flush();
			}
		} catch (Exception e) {
			// The ride is not saved: saveName reports it, and nothing is uploaded.
			throw new RuntimeException(e);
		}

		// The upload is tried only after the local file is written; without a session id the user
		// is alerted instead and the ride stays local.
		if (null != UserAccount.getInstance().getSessionId()) {
			HttpHelper.lvdaoHttp_Post("api", postData, null, new HttpCallback() {
				@Override
				public void onResponse(byte[] result, int status, int id, Object callbackData) {
					// Status 1 means the request completed; then a non-zero server status shows
					// the mapped message, and zero shows the upload success text.
					if (status != 1) {
						AppContext.getInstance().alert(
								AppContext.getInstance().getString(R.string.networktimeout));
					} else {
						NetworkResult networkResult = new NetworkResult(result);
						if (networkResult.status != 0) {
							AppContext.getInstance().alert(NetworkRetMeans.getLoginRetMeans(networkResult.status));
						} else {
							AppContext.getInstance().alert(
									AppContext.getInstance().getString(R.string.rideuploadsuccess));
						}
					}
				}
			}, 0, null);
		} else {
			AppContext.getInstance().alert(AppContext.getInstance().getString(R.string.unloginerror));
		}
	}

	/**
	 * Six decimals, longitude first: latitude 31.2 and longitude 121.5 give
	 * "121.500000,31.200000".
	 */
	private String latlngToString(LatLng latLng) {
		String latString = String.format("%.6f", latLng.latitude);
		String lonString = String.format("%.6f", latLng.longitude);
		return lonString + "," + latString;
	}

	interface IRideRecordListener {
		void onRecordShow(float mileage, double speed, long takeTime);
	}
}
