/*
 * Shows a map with any planned routes and records a ride. MapController delivers location fixes
 * while the activity is resumed, and updateLocation forwards them to a RideTrackRecord only while
 * recording. The ride button starts a record, and pressing it again opens the save dialog, whose
 * onSave ends the record and stores it under a name. The record object outlives the recording
 * until it is saved or discarded; onResume uses that to prompt for saving again, for example after
 * a detour to the login screen. Leaving while recording asks for confirmation first.
 */
package com.dorronix.lvdao.ride;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.dorronix.generaltool.AppContext;
import com.dorronix.generaltool.BaseActivity;
import com.dorronix.lvdao.R;
import com.dorronix.lvdao.activity.MapController;
import com.dorronix.lvdao.activity.RouteNearByActivity;
import com.dorronix.lvdao.data.GreenWayNavi;
import com.dorronix.lvdao.login.LoginAccountActivity;
import com.dorronix.lvdao.useraccount.UserAccount;

import java.util.ArrayList;
import java.util.List;

public class RideActivity extends BaseActivity 
							implements MapController.IMyLocationChangeListener
										, RideSaveRecordFileDialog.ISaveListener
										, RideTrackRecord.IRideRecordListener
{
	private AMap aMap;
    private MapView mapView;
    private MapController mMapController;
    /**
     * True only between startRecord and endRecord. A non-null mRideTrackRecord with this flag
     * false means a finished ride that has not been saved yet.
     */
    private boolean mIsRideRecording = false;
    private RideSaveRecordFileDialog mSaveDialog;
    //cur location
    private AMapLocation mCurLocation;
    private LatLng mCurLatLng;
    
    private RideTrackRecord mRideTrackRecord;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ride);
		
		initUI();
		
		// The MapView must get onCreate before initMap asks it for the AMap.
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		initMap();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mMapController.onResume();
		mMapController.registerListener(this);
		
		// A finished but unsaved record brings the save dialog back. One case: onSave found no
		// session, sent the user to log in, and this screen resumed afterwards.
		if(mRideTrackRecord != null)
			showSaveAlert();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapController.onPause();
		mMapController.unRegisterListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapController.onDestroy();
		// Clears the shared route results so that the next ride screen does not draw them again.
		GreenWayNavi.getInstance().resetRouteResult();
	}
	
	private void initUI(){
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activityExit(new IActivityExitListener() {
					@Override
					public void exitConfirm() {
						finish();
					}
				});
			}
		});
		
		findViewById(R.id.btn_ride).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// One button toggles the ride: the first press starts recording, and a later press
				// asks for a name to save under.
				if(!mIsRideRecording)
					startRecord();
				else
					showSaveAlert();
			}
		});
		
		findViewById(R.id.btn_routeneerby).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activityExit(new IActivityExitListener() {
					@Override
					public void exitConfirm() {
						startActivity(new Intent(mContext, RouteNearByActivity.class));
					}
				});
			}
		});
	}

	/**
	 * 初始化AMap对象
	 */
	private void initMap() {
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		
		// The runnable draws the start route in red and the green route in green, each only if
		// GreenWayNavi holds it; MapController decides when to run it.
		mMapController = new MapController(aMap, this, new Runnable() {
			
			@Override
			public void run() {
				if(GreenWayNavi.getInstance().getStartRouteResult()!=null){
					DriveRouteResult routeResult = GreenWayNavi.getInstance().getStartRouteResult();
					drawLine(routeResult, Color.RED);
				}
				if(GreenWayNavi.getInstance().getGreenDriveRouteResult()!=null){
					DriveRouteResult routeResult = GreenWayNavi.getInstance().getGreenDriveRouteResult();
					drawLine(routeResult, Color.GREEN);
				}				
			}
		}, 1);
		
	}
	
	/**
	 * Flattens every step polyline of every path into one point list. The list becomes a single
	 * 10-wide polyline, and the camera fits all its points with 10 of padding.
	 */
	private void drawLine(DriveRouteResult routeResult, int color){
		//add overlay route
		List<DrivePath> paths = routeResult.getPaths();
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		for(int i = 0; i < paths.size(); ++i){
			List<DriveStep> steps = paths.get(i).getSteps();
			for(int j = 0; j < steps.size(); ++j){
				List<LatLonPoint> lines = steps.get(j).getPolyline();
				for(int k = 0; k < lines.size(); ++k){
					points.add(new LatLng(lines.get(k).getLatitude(), lines.get(k).getLongitude()));
				}
			}
		}
		
		PolylineOptions options = new PolylineOptions();
		options.addAll(points);
		options.width(10);
		options.color(color);
		options.visible(true);
		aMap.addPolyline(options);
		
		//move camera
		LatLngBounds.Builder builder = LatLngBounds.builder();
		for(int i = 0; i < points.size(); ++i){
			builder.include(points.get(i));
		}
		
		Log.v("dog", "move camera bounds, points : "+points.size());
		aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));
	}
	
	private void updateLocation(AMapLocation location){
		mCurLocation = location;
		mCurLatLng = new LatLng(location.getLatitude(),location.getLongitude());
		
		//record position if need
		if(mRideTrackRecord != null && mIsRideRecording){
			mRideTrackRecord.setLocation(mCurLocation, mCurLatLng);
		}
	}
	
	private void startRecord(){
		((TextView)findViewById(R.id.ride_text)).setText(getString(R.string.rideend));
		mIsRideRecording = true;
		// The record starts at the last known LatLng, which stays null until the first fix
		// arrives.
		mRideTrackRecord = new RideTrackRecord(aMap, mCurLatLng, this);
		
		mMapController.setZoom(17);
		findViewById(R.id.riderecordinfo).setVisibility(View.VISIBLE);
	}
	
	private void endRecord(){
		// Does nothing unless a ride is in progress. It keeps the record object so that onSave can
		// still name and save it.
		if(mIsRideRecording){
			((TextView)findViewById(R.id.ride_text)).setText(getString(R.string.ridestart));
			mIsRideRecording = false;
			
			mMapController.setZoom(16);
			findViewById(R.id.riderecordinfo).setVisibility(View.INVISIBLE);
			
			mRideTrackRecord.end();
			
			reset();
		}
	}
	
	private void showSaveAlert(){
		if(mSaveDialog == null){
			mSaveDialog = new RideSaveRecordFileDialog(this, this);
		}
		
		mSaveDialog.show();
	}

	@Override
	public void onLocationChanged(AMapLocation curAMapLocation) {
		updateLocation(curAMapLocation);
	}
	
	/**
	 * reset show!
	 */
	private void reset(){
		// Clears what the controller has drawn on the map and puts the location icon back.
		mMapController.clear();
		if(mRideTrackRecord != null)
			mRideTrackRecord.end();
		
		mMapController.setMyLocationIcon();
	}
	
	interface IActivityExitListener{
		public void exitConfirm();
	}
	
	private void activityExit(final IActivityExitListener listener){
		// While recording, leaving needs confirmation. Confirming ends the ride and drops the
		// record unsaved, so onResume won't ask again; cancelling keeps recording.
		if(mIsRideRecording){
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.tip))
			.setMessage(getString(R.string.rideexitalert))
			.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					endRecord();
					mRideTrackRecord = null;
					
					listener.exitConfirm();
				}
			})
			.setNegativeButton(getString(R.string.cancle), null)
			.create()
			.show();
		}
		else{
			listener.exitConfirm();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean ret = true;
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			activityExit(new IActivityExitListener() {
				@Override
				public void exitConfirm() {
					finish();
				}
			});
		}else
			ret = super.onKeyDown(keyCode, event);
		
		return ret;
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onRecordShow(float distance, double speed, long time) {
		String disString = String.format("%.2f", distance);
		((TextView)findViewById(R.id.ridedistance)).setText(disString);
		
		String speedString = String.format("%.2f", speed);
		((TextView)findViewById(R.id.ridespeed)).setText(speedString);
		
		String timeString = getTimeString(time);
		((TextView)findViewById(R.id.ridetime)).setText(timeString);
	}
	
	private String getTimeString(long time){
		// Splits milliseconds into zero-padded hours, minutes and seconds. For example, 3725000 ms
		// gives t 3725, h 1, m 2, s 5, which becomes 01:02:05. Hours from 100 up print in full.
		long t = time/1000;
		
		String ret = "";
		long h = t/3600;
		if(h < 10) ret = "0";
		ret += h+":";
		
		long m = (t%3600)/60;
		if(m < 10) ret += "0";
		ret += m + ":";
		
		long s = t%60;
		if(s < 10) ret += "0";
		ret += s;
		
		return ret;
	}

	@Override
	public void onSave(String name) {
		if(mRideTrackRecord != null){
			endRecord();
			
			// Without a session the record is kept, and the login screen is opened with "jumpBack"
			// set. On return, onResume offers the save dialog again.
			if(UserAccount.getInstance().getSessionId() == null){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.tip));
                builder.setMessage(getString(R.string.unloginerror));
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(mContext, LoginAccountActivity.class);
						intent.putExtra("jumpBack", true);
						startActivity(intent);
					}
				});
                builder.setNegativeButton(getString(R.string.cancle), null);
                builder.create().show();
			}else{
				// A return value of 0 means saved, and the record is dropped. Any other value
				// keeps it, so the save prompt can come back on a later resume.
				if(mRideTrackRecord.saveName(name) == 0){
					mRideTrackRecord = null;
				}else{
					AppContext.getInstance().showToastShort(getString(R.string.saveerror));
				}
			}
		}
	}
}
