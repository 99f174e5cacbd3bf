/*
 * Shows one greenway route. The id from the launching intent is passed to GreenWayDataManager, and
 * the reply arrives in onDetail, which fills the text and image views and draws the route on an
 * AMap map. The detail reply and the map's load callback can arrive in either order. So onDetail
 * stores the detail and draws only once mMapLoaded is set, and onMapLoaded replays the stored
 * detail. The MapView receives the activity's create, resume, pause and destroy calls.
 */
package com.dorronix.lvdao.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.PolylineOptions;
import com.dorronix.generaltool.BaseActivity;
import com.dorronix.generaltool.SocialShare;
import com.dorronix.lvdao.R;
import com.dorronix.lvdao.data.GreenWayDataManager;
import com.dorronix.lvdao.data.GreenWayNavi;
import com.dorronix.lvdao.data.json.GreenWayDetails;
import com.dorronix.widget.UrlImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class GreenWayActivity extends BaseActivity implements AMap.OnMapLoadedListener,GreenWayDataManager.IOnDetailResult {
	private AMap aMap;
	private MapView mapView;
	boolean mMapLoaded = false;
	private GreenWayDetails mDetail;
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_greenway);
		mapView = (MapView) findViewById(R.id.map);
		aMap = mapView.getMap();
		mapView.onCreate(bundle);
		
		Intent intent = getIntent();
		if(intent != null ){
			// Without an id extra the default -1 skips the request, so the details panel stays
			// hidden and the ride button does nothing.
			int id = intent.getIntExtra("id", -1);
			if(-1 != id){
				GreenWayDataManager.getInstance().getDetail(id,this);
			}
		}
		findViewById(R.id.details).setVisibility(View.INVISIBLE);
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.btn_share).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SocialShare.getInstance().startShare(GreenWayActivity.this,"","");
			}
		});
		findViewById(R.id.btn_ride).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mDetail != null){
					// The ride button is ignored until a detail has arrived.
					GreenWayNavi.getInstance().startNavi(mDetail.getLatLngs());
				}
			}
		});
		
		
		
		aMap.setOnMapLoadedListener(this);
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
		// The map is torn down before the activity's own destroy runs.
		mapView.onDestroy();
		super.onDestroy();
	}
	@Override
	public void onDetail(GreenWayDetails greenWayDetail){
		// Kept so that onMapLoaded can redraw the route when the map finishes loading after this
		// reply.
		mDetail = greenWayDetail;
		findViewById(R.id.details).setVisibility(View.VISIBLE);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
		
		
		((TextView)findViewById(R.id.name)).setText(greenWayDetail.getName());  
		((TextView)findViewById(R.id.length)).setText(String.format("长度%.2f km", greenWayDetail.getDistance()));
		((TextView)findViewById(R.id.created)).setText(this.getString(R.string.created)+" "+ formatter.format(new Date(1000L*greenWayDetail.getCreated())));
		((TextView)findViewById(R.id.introduction)).setText(Html.fromHtml(greenWayDetail.getIntroduction()));
		((UrlImageView)findViewById(R.id.image)).setImageUrl(greenWayDetail.getImage());
		
		// The route can only be drawn once the map has finished loading
		if(mMapLoaded){
			// Clearing first stops a replayed detail from drawing a second polyline on top of the
			// first.
			aMap.clear();
			ArrayList<LatLng> latLngs = greenWayDetail.getLatLngs();
			PolylineOptions options = new PolylineOptions();
			options.addAll(latLngs);
			options.width(10);
			options.color(Color.GREEN);
			options.visible(true);
			
			LatLngBounds.Builder builder = LatLngBounds.builder();
			for(int i=0;i<latLngs.size();i++){
				builder.include(latLngs.get(i));
			}
			aMap.addPolyline(options);
			// Fits the camera to the box around every route point, with a padding of 10.
			aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10)); 
			
		}
	}
	@Override
	public void onMapLoaded() {
		mMapLoaded = true;
		// Covers the case where the detail arrived before the map was ready and skipped drawing.
		if(mDetail != null ){
			onDetail(mDetail);
		}
	}
}
