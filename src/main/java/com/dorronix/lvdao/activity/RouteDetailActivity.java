/*
 * Shows one stored route: its name, length and date, plus the route drawn as a red line with the
 * camera fitted to it. The route comes either as JSON in the data extra or, when only an id extra
 * is given, from a getLine request that is answered in onResponse. Drawing happens in onMapLoaded,
 * which onResponse also calls directly, so the line appears whether the map or the reply is ready
 * first. The buttons start navigation along the route's points or open sharing.
 */
package com.dorronix.lvdao.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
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
import com.dorronix.lvdao.data.GreenWayNavi;
import com.dorronix.lvdao.data.json.RouteData;
import com.dorronix.lvdao.data.json.RouteDataResult;
import com.dorronix.lvdao.useraccount.UserAccount;
import com.dorronix.network.HttpCallback;
import com.dorronix.network.HttpHelper;

import flexjson.JSONDeserializer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class RouteDetailActivity extends BaseActivity implements AMap.OnMapLoadedListener,HttpCallback {

	private MapView mapView;  
	private AMap aMap;
	
	RouteData mRouteData;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_routedetail);
		mapView = (MapView) findViewById(R.id.map); 
        aMap = mapView.getMap();
		mapView.onCreate(bundle);
		
		aMap.setOnMapLoadedListener(this);
		
		Intent intent = getIntent();
		if(null != intent){
			String data = intent.getStringExtra("data");
			if(null != data){
				JSONDeserializer<RouteData> jsonDeserializer = new JSONDeserializer<RouteData>();
				mRouteData = jsonDeserializer.deserialize(data);
				setRouteData();
			}else{
				int id = intent.getIntExtra("id", -1);
				// With neither a data extra nor an id, nothing is loaded and the detail panel
				// stays as the layout leaves it.
				if(-1 != id){
					HashMap<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("module", "Line");
					paramMap.put("action", "getLine");
					paramMap.put("session_id", UserAccount.getInstance().getSessionId());
					paramMap.put("line_id", String.valueOf(id));
					// The reply arrives in onResponse, which fills mRouteData and the text fields and
					// draws the line.
					HttpHelper.lvdaoHttp_Get("api", paramMap, this, 0, null);
				}
			}
		}
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RouteDetailActivity.this.finish();
			}
		});
		findViewById(R.id.btn_ride).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mRouteData is null until a route is loaded; that exception, like any other
				// thrown by navigation, is printed and ignored.
				try{
					GreenWayNavi.getInstance().startNavi(mRouteData.getLatLngs());
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SocialShare.getInstance().startShare(RouteDetailActivity.this, "", "");
			}
		});
	}
	
	private void setRouteData(){
		if(null != mRouteData){
			// The length is shown with four decimals, so 12.5 becomes 12.5000. created is in
			// seconds and is turned into milliseconds for Date.
			findViewById(R.id.detail).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.length)).setText(String.format("长度 (km)： %.4f", mRouteData.getDistance()));
			((TextView)findViewById(R.id.name)).setText(mRouteData.getName());
			((TextView)findViewById(R.id.created)).setText(DateFormat.format("yyyy.MM.dd", new Date(mRouteData.getCreated()*1000L)).toString());
		}
	}

	@Override
	public void onMapLoaded() {
		if(null != mRouteData){
			// Clearing first stops a second run, once from the map load and once from onResponse,
			// from leaving two lines on the map.
			aMap.clear();
			ArrayList<LatLng> latLngs = mRouteData.getLatLngs();
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.addAll(latLngs);
            polylineOptions.width(10);
            polylineOptions.color(Color.RED);
            polylineOptions.visible(true);
            
            // The bounds take in every point, so the camera move shows the whole route with 10
            // pixels of padding.
            LatLngBounds.Builder builder = LatLngBounds.builder();
			for(int i=0 ; i<latLngs.size() ; ++i){
				builder.include(latLngs.get(i));
			}
			aMap.addPolyline(polylineOptions);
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

	@Override
	public void onResponse(byte[] result, int status, int id, Object callbackData) {
		// Replies with any status other than 1 are dropped without a message.
		if(1 == status){
			JSONDeserializer<RouteDataResult> jsonDeserializer = new JSONDeserializer<RouteDataResult>();
			RouteDataResult dataResult = jsonDeserializer.deserialize(new String(result), RouteDataResult.class);
			mRouteData = dataResult.getResult();
			setRouteData();
			// Called directly in case the map finished loading before the reply arrived; otherwise
			// the load callback draws the route later.
			onMapLoaded();
			
		}
	}
}
