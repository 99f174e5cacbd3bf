/*
 * Deserializes the RideRecord passed as JSON and fills the name, distance, speed and duration
 * labels at once. Drawing waits for the map's loaded callback. The red polyline runs through
 * RouteData.getLatLngs (start, via points, end), and the camera is fitted to the box around all of
 * them. The MapView is forwarded each lifecycle step the activity receives.
 */
package com.dorronix.lvdao.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.PolylineOptions;
import com.dorronix.generaltool.BaseActivity;
import com.dorronix.lvdao.R;
import com.dorronix.lvdao.data.json.RideRecord;

import flexjson.JSONDeserializer;

import java.util.ArrayList;

/**
 * Shows one ride record (extra "data", the record as JSON): its figures, and its track on the map
 * once the map has loaded.
 */
public class RideRecordActivity extends BaseActivity implements AMap.OnMapLoadedListener {

	private MapView mapView;
	private AMap aMap;

	RideRecord mRideRecord;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_riderecord);
		mapView = (MapView) findViewById(R.id.map);
		aMap = mapView.getMap();
		mapView.onCreate(bundle);

		// onMapLoaded draws only when mRideRecord is set, so a missing extra leaves a plain map.
		aMap.setOnMapLoadedListener(this);

		String data = getIntent().getStringExtra("data");
		// Without the extra, the labels keep their layout text and mRideRecord stays null.
		if (null != data) {
			mRideRecord = new JSONDeserializer<RideRecord>().deserialize(data, RideRecord.class);
			((TextView) findViewById(R.id.name)).setText(mRideRecord.getName());
			((TextView) findViewById(R.id.distance)).setText(String.format("%.2f km", mRideRecord.getDistance()));
			((TextView) findViewById(R.id.speed)).setText(String.format("%.2f km/h", mRideRecord.getSpeed()));
			((TextView) findViewById(R.id.time)).setText(getTimeString(mRideRecord.getTake_time()));
		}

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RideRecordActivity.this.finish();
			}
		});
	}

	/**
	 * Seconds as zero-padded hh:mm:ss, e.g. 3725 is "01:02:05".
	 */
	private String getTimeString(long seconds) {
		// Hours do not wrap at 24, so 90000 seconds gives "25:00:00".
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}

	@Override
	public void onMapLoaded() {
		// Draws the track and fits the camera to every point with 10 pixels of padding.
		if (null != mRideRecord) {
			// Clearing first keeps a repeated load callback from stacking a second polyline.
			aMap.clear();
			ArrayList<LatLng> latLngs = mRideRecord.getLatLngs();
			PolylineOptions polylineOptions = new PolylineOptions();
			polylineOptions.addAll(latLngs);
			polylineOptions.width(10);
			polylineOptions.color(Color.RED);
			polylineOptions.visible(true);

			LatLngBounds.Builder builder = LatLngBounds.builder();
			// The builder always gets at least the start and end points, since getLatLngs adds
			// both, so build has points to bound.
			for (int i = 0; i < latLngs.size(); ++i) {
				builder.include(latLngs.get(i));
			}
			aMap.addPolyline(polylineOptions);
			// This 10 is padding in pixels, unrelated to the line width above.
			aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}
}
