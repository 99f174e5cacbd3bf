/*
 * Connects an AMap to device location. It serves as the map's location source, starts location
 * updates when the map activates it, and passes each fix to the map's own listener and to one
 * optional outside listener. Setup waits for the map-loaded event, then styles the position
 * marker, enables the location layer and zooms to 16. Touching the map switches the locate type to
 * 1 and schedules a return to type 2 three seconds later. The owner must forward onPause, onResume
 * and onDestroy.
 */
package com.dorronix.lvdao.activity;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.dorronix.generaltool.AppContext;
import com.dorronix.lvdao.R;

public class MapController implements AMapLocationListener, LocationSource {

	public static interface IMyLocationChangeListener {
		void onLocationChanged(AMapLocation location);
	}

	private AMap aMap;
	private Activity mActivity;
	private OnLocationChangedListener mLocationChangedListener;
	private LocationManagerProxy mAMapLocationManager;
	private IMyLocationChangeListener mMyLocationChangeListener;
	/**
	 * Locate type last applied through setLocationType; the touch handler reads it so that type 1
	 * is not applied again.
	 */
	private int mLocateType = 1;
	/**
	 * The type the map starts with, and the only type for which the delayed reset after a touch
	 * restores type 2.
	 */
	private int mDefaultLocateType = 2;
	private Runnable mMapModeRunnable;
	
	@Override
	public void onLocationChanged(Location location) {

	}
	
	public MapController(AMap amap, Activity activity, Runnable mapLoadedCallBack){
		aMap = amap;
		mActivity = activity;
		// A single shared instance, so the touch handler and onPause can cancel a pending reset by
		// identity.
		mMapModeRunnable = new Runnable() {
			@Override
			public void run() {
				if(mDefaultLocateType == 2){
					setLocationType(2);
				}
			}
		};
		
		// Setup is deferred until the map reports it has loaded; the caller's callback runs after
		// initMap.
		aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
			@Override
			public void onMapLoaded() {
				initMap();
				if(mapLoadedCallBack != null){
					mapLoadedCallBack.run();
				}
			}
		});
	}
	
	public MapController(AMap amap, Activity activity, Runnable mapLoadedCallBack, int defaultLocateType){
		this(amap, activity, mapLoadedCallBack);
		mDefaultLocateType = defaultLocateType;
		// Applied immediately here and again by initMap once the map loads.
		setLocationType(defaultLocateType);
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		// Called by the map through LocationSource. The manager is created only once, so
		// activating again just swaps the listener.
		mLocationChangedListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(mActivity);
			// 为获取地理位置信息时设置查询条件
			mAMapLocationManager.requestLocationUpdates("lbs", 2000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		mLocationChangedListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onLocationChanged(AMapLocation location) {

		// The map listener is skipped when the source is not active or there is no fix. The
		// outside listener below still receives the location, even when it is null.
		if (mLocationChangedListener != null && location != null) {
			mLocationChangedListener.onLocationChanged(location);// 显示系统小蓝点
			float bearing = aMap.getCameraPosition().bearing;
			aMap.setMyLocationRotateAngle(bearing);// 设置小蓝点的旋转角度
		}
		
		if (mMyLocationChangeListener != null) {
			mMyLocationChangeListener.onLocationChanged(location);
		}
	}

	/**
	 * Holds a single listener; registering another replaces it.
	 */
	public void registerListener(IMyLocationChangeListener listener) {
		mMyLocationChangeListener = listener;
	}

	public void unRegisterListener(IMyLocationChangeListener listener) {
		// Clears only when the given listener is the current one, so an old caller cannot remove a
		// newer registration.
		if (mMyLocationChangeListener == listener) {
			mMyLocationChangeListener = null;
		}
	}
	
	private void initMap() {
		setMyLocationIcon();
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.getUiSettings().setZoomControlsEnabled(false);
		setLocationType(mDefaultLocateType);
		aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent event) {
				if(mLocateType != 1){
					setLocationType(1);
				}
				// Each touch cancels any pending reset and schedules a fresh one, so the reset
				// runs 3000 ms after the last touch, not the first.
				AppContext.getInstance().removeCall(mMapModeRunnable);
				AppContext.getInstance().runOnUIThread(mMapModeRunnable, 3000);
			}
		});
		setZoom(16);
	}
	
	public void setMyLocationIcon(){
		MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.BLUE);// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(0.2f);// 设置圆形的边框粗细
		myLocationStyle.strokeColor(AppContext.getInstance().getResources().getColor(R.color.mistyrose));
		aMap.setMyLocationStyle(myLocationStyle);
	}
	
	public void onPause() {
		// Cancels a pending reset so it does not change the locate type while paused.
		AppContext.getInstance().removeCall(mMapModeRunnable);
	}
	
	public void onResume(){
		// Restores type 2 regardless of the default that was given.
		setLocationType(2);
	}
	
	public void clear(){
		aMap.clear();
	}
	
	public void setLocationType(int type){
		aMap.setMyLocationType(type);
		mLocateType = type;
	}
	
	public void onDestroy(){
		/*---停止定位---*/
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
		aMap.clear();
	}
	
	public void setZoom(float zoom) {
		CameraUpdate zoomUpdate = CameraUpdateFactory.zoomTo(zoom);
		aMap.moveCamera(zoomUpdate);
		Log.v("dog", "set zoom " + zoom);
	}
	
	public void moveToLatLng(LatLng latLng){
		CameraUpdate moveUpdate = CameraUpdateFactory.changeLatLng(latLng);
		aMap.moveCamera(moveUpdate);
	}
}
