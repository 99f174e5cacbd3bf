/*
 * Lets the user build a riding route on a map by long-pressing points, then save it and optionally
 * start navigation along it. The start, via and destination buttons swap mFuntion, the handler
 * every long press goes through, into a mode that hands the pressed point to mPather as the start,
 * an extra via point or the destination. After each long press or marker tap, showPath removes the
 * markers and line it drew last and redraws all of mPather's points from scratch, keeping the new
 * markers in mMarkers. Saving takes a name from a dialog, passes it to mPather, and branches on
 * the error code that mPather reports back.
 */
package com.dorronix.lvdao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.dorronix.generaltool.AppContext;
import com.dorronix.generaltool.BaseActivity;
import com.dorronix.lvdao.R;
import com.dorronix.lvdao.data.GreenWayNavi;
import com.dorronix.lvdao.data.RidePather;
import com.dorronix.lvdao.login.LoginAccountActivity;
import com.dorronix.lvdao.ride.RideSaveRecordFileDialog;

import java.util.ArrayList;

public class RidePathActivity extends BaseActivity {

	private MapView mapView;  
	private AMap aMap;
	
	MapController mController;
	
	/**
	 * The line drawn by the latest showPath, kept so that mapClear can take it off the map before
	 * the next draw.
	 */
	Polyline mPolyline;
	
	/**
	 * Handler for the current editing mode: onLatlng receives the point of a map long press, and
	 * onMarker receives a tapped marker.
	 */
	interface IClickFuntion{
		public void onMarker(Marker marker);
		public void onLatlng(LatLng latLng);
	}
	/**
	 * Start mode stores the pressed point as the route's start. It is one shared object that the
	 * start button puts back, while the via and destination buttons create a fresh handler on each
	 * click.
	 */
	IClickFuntion startFuntion = new IClickFuntion() {
		
		@Override
		public void onMarker(Marker marker) {
			
		}
		
		@Override
		public void onLatlng(LatLng latLng) {
			mPather.setStart(latLng);
		}
	};
	/**
	 * Starting in start mode means the first long press sets the start, even before any button is
	 * touched.
	 */
	IClickFuntion mFuntion = startFuntion;
	
	/**
	 * Holds the route being edited; showPath draws only the points this object reports.
	 */
	RidePather mPather = new RidePather();
	/**
	 * Markers from the most recent showPath, in the drawing order start, vias, destination;
	 * mapClear removes them from the map and empties the list.
	 */
	ArrayList<Marker> mMarkers = new ArrayList<Marker>();
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_ridepath);
		mapView = (MapView) findViewById(R.id.map); 
        aMap = mapView.getMap();
        // The map view needs the activity's lifecycle calls forwarded to it: onCreate here, and
        // onResume, onPause and onDestroy below.
        mapView.onCreate(bundle);
        
        mController = new MapController(aMap, this, new Runnable() {
			
			@Override
			public void run() {
				 mController.setLocationType(1);
				 aMap.getUiSettings().setZoomControlsEnabled(true);
			}
		});
        
        this.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each mode button first resets all four buttons to crimson text on white and then
				// highlights itself, so at most one button is highlighted at a time.
				setDefaultColor();
				((Button)v).setTextColor(getResources().getColor(R.color.white));
				v.setBackgroundColor(getResources().getColor(R.color.crimson));
				mFuntion = startFuntion;
			}
		});
        this.findViewById(R.id.btn_via).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setDefaultColor();
				((Button)v).setTextColor(getResources().getColor(R.color.white));
				v.setBackgroundColor(getResources().getColor(R.color.crimson));
				// A new handler on each click appends the pressed point to the via list, so every
				// long press in this mode adds one more via point.
				mFuntion = new IClickFuntion() {
					
					@Override
					public void onMarker(Marker marker) {
						
					}
					
					@Override
					public void onLatlng(LatLng latLng) {
						mPather.addVia(latLng);
					}
				};
			}
		});
        this.findViewById(R.id.btn_dst).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setDefaultColor();
				((Button)v).setTextColor(getResources().getColor(R.color.white));
				v.setBackgroundColor(getResources().getColor(R.color.crimson));
				mFuntion = new IClickFuntion() {
					
					@Override
					public void onMarker(Marker marker) {
						
					}
					
					@Override
					public void onLatlng(LatLng latLng) {
						mPather.setDst(latLng);
					}
				};
			}
		});
        this.findViewById(R.id.btn_remove).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Asks for confirmation first; only the positive button changes anything.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("提示");
				builder.setMessage("确定要移除所有标记吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The drawn points are taken out of mPather by way of the tracked markers'
						// positions. Then the list is emptied, and aMap.clear wipes every overlay
						// on the map.
						for(Marker marker : mMarkers){
							mPather.remove(marker.getPosition());
						}
						mMarkers.clear();
						aMap.clear();
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
		});
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
						// The dialog supplies the name, mPather.save reports back through onSaved
						// with an error code, and cancelling the dialog does nothing.
						RideSaveRecordFileDialog dialog = new RideSaveRecordFileDialog(new RideSaveRecordFileDialog.ISaveListener() {
							
							@Override
							public void onSave(String name) {
								mPather.save(name, new RidePather.ISaveListener() {
									
									@Override
									public void onSaved(int error) {
										// A saved route offers navigation, a missing start or
										// destination is asked for, and a missing login offers the
										// login screen. Anything else is reported as a network error.
										if(RidePather.ISaveListener.ERROR_SUCCESS == error){
											Toast.makeText(RidePathActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
											alertToNavi();
										}else if(RidePather.ISaveListener.ERROR_PARAM_NULL == error){
											Toast.makeText(RidePathActivity.this, "请先设置起点和终点", Toast.LENGTH_SHORT).show();
										}else if(RidePather.ISaveListener.ERROR_NOT_LOGIN == error){
											AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
											builder.setTitle(getString(R.string.tip));
											builder.setMessage(AppContext.getInstance().getString(R.string.unloginerror));
											builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													Intent loginIntent = new Intent(mContext, LoginAccountActivity.class);
													loginIntent.putExtra("jumpBack", true);
													startActivity(loginIntent);
												}
											});
											builder.setNegativeButton(getString(R.string.cancle), null);
											builder.create().show();
										}else{
											Toast.makeText(RidePathActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
							
							@Override
							public void onCancel() {
								
							}
						}, RidePathActivity.this);
						dialog.show();
			}
		});
        
        // Long presses are how points are added: the current mode consumes the point, then the
        // whole route is redrawn.
        aMap.setOnMapLongClickListener(new AMap.OnMapLongClickListener() {
			
			@Override
			public void onMapLongClick(LatLng latLng) {
				if(null != mFuntion)
					mFuntion.onLatlng(latLng);
				showPath();
			}
		});
        // None of the three modes does anything on a marker tap, so a tap only redraws the route.
        // Returning true marks the tap as handled by this listener.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				if(null != mFuntion)
					mFuntion.onMarker(marker);
				showPath();
				return true;
			}
		});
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
        // The map view is torn down before super.onDestroy, the reverse of the order used in
        // onCreate.
        mapView.onDestroy();
        super.onDestroy();
    }
    
    private void setDefaultColor(){
    	((Button)findViewById(R.id.btn_start)).setTextColor(getResources().getColor(R.color.crimson));
		((Button)findViewById(R.id.btn_dst)).setTextColor(getResources().getColor(R.color.crimson));
		((Button)findViewById(R.id.btn_via)).setTextColor(getResources().getColor(R.color.crimson));
		((Button)findViewById(R.id.btn_remove)).setTextColor(getResources().getColor(R.color.crimson));
		
		findViewById(R.id.btn_start).setBackgroundColor(getResources().getColor(R.color.white));
		findViewById(R.id.btn_dst).setBackgroundColor(getResources().getColor(R.color.white));
		findViewById(R.id.btn_via).setBackgroundColor(getResources().getColor(R.color.white));
		findViewById(R.id.btn_remove).setBackgroundColor(getResources().getColor(R.color.white));
    }
    
    /**
     * Rebuilds the drawing from mPather in route order: the start, each via point and the
     * destination each get a marker and a point on one green line of width 15.
     */
    private void showPath(){
    	mapClear();
    	
    	MarkerOptions markerOptions = new MarkerOptions();
    	// One options object is reused for every marker, changing only its position and icon. The
    	// anchor puts the icon's horizontal centre and top edge on the point.
    	markerOptions.anchor(0.5f, 0f);
    	
    	PolylineOptions polylineOptions = new PolylineOptions();
    	polylineOptions.width(15f);
    	polylineOptions.color(Color.GREEN);
    	if(null != mPather.getStart()){
    		markerOptions.position(mPather.getStart());
    		markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.start_icon));
        	Marker marker = aMap.addMarker(markerOptions);
    		mMarkers.add(marker);
    		polylineOptions.add(mPather.getStart());
    	}
    	for(int i=0 ; i<mPather.getViasList().size() ; ++i){
    		markerOptions.position(mPather.getViasList().get(i));
    		markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.passby));
    		Marker marker = aMap.addMarker(markerOptions);
    		mMarkers.add(marker);
    		
    		polylineOptions.add(mPather.getViasList().get(i));
    	}
    	if(null != mPather.getDst()){
    		markerOptions.position(mPather.getDst());
    		markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.destinate));
        	Marker marker = aMap.addMarker(markerOptions);
    		mMarkers.add(marker);
    		polylineOptions.add(mPather.getDst());
    	}
    	
    	// A start alone gives only one point, so no line is drawn until the route has a second
    	// point.
    	if(polylineOptions.getPoints().size() > 1)
    		mPolyline = aMap.addPolyline(polylineOptions);
    }
    
    /**
     * Removes only what showPath drew last, the line and the tracked markers, and leaves other map
     * content in place.
     */
    private void mapClear(){
    	if(null != mPolyline)
    		mPolyline.remove();
    	
    	for(int i=0 ; i<mMarkers.size() ; ++i){
    			mMarkers.get(i).remove();
    	}
    	mMarkers.clear();
    }
    
    /**
     * Offered after a successful save. Confirming passes the start, every via point and the
     * destination, in that order, to GreenWayNavi.
     */
    private void alertToNavi(){
    	AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
    	alertBuilder.setTitle("提示");
    	alertBuilder.setMessage("是否立即导航");
    	alertBuilder.setNegativeButton("取消", null);
    	alertBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
				latLngs.add(mPather.getStart());
				latLngs.addAll(mPather.getViasList());
				latLngs.add(mPather.getDst());
				GreenWayNavi.getInstance().startNavi(latLngs);
			}
		});
    	alertBuilder.create().show();
    }
}
