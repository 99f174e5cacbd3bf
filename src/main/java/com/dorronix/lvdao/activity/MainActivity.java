/*
 * Builds the home screen. The screen has an ad strip at the top, sized from the screen width, and
 * a map that fills the rest. Four buttons open other screens, and the map-route button first
 * checks for a logged-in session. On creation it requests the ad list over HTTP and, on a
 * successful reply, fills a gallery with one clickable page per ad. The map is handed to a
 * MapController, which receives this activity's pause, resume and destroy calls, and the app exits
 * only on a second back press within three seconds.
 */
package com.dorronix.lvdao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.dorronix.generaltool.AppContext;
import com.dorronix.generaltool.BaseActivity;
import com.dorronix.lvdao.R;
import com.dorronix.lvdao.data.json.AdItem;
import com.dorronix.lvdao.data.json.AdResult;
import com.dorronix.lvdao.login.LoginAccountActivity;
import com.dorronix.lvdao.ride.RideActivity;
import com.dorronix.lvdao.useraccount.UserAccount;
import com.dorronix.network.HttpCallback;
import com.dorronix.network.HttpHelper;
import com.dorronix.widget.GalleryOne;
import com.dorronix.widget.UrlImageView;

import flexjson.JSONDeserializer;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends BaseActivity {

	private MapView mapView;
	private AMap aMap;
	private MapController mMapController;
	
	private LinearLayout mContentLinearLayout;
	private RelativeLayout adRelativeLayout;
	/**
	 * Time of the last back press that showed the exit hint; starting at 0 puts the first press
	 * outside the three-second window.
	 */
	private long mLastBackKeyPressTime = 0;

	/**
	 * initUI must run before mapView.onCreate because initUI creates mapView, and initMap needs
	 * the created view to fetch its AMap.
	 */
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_main);
		initUI();
		mapView.onCreate(bundle);
		initMap();
	}


	private void initUI() {
		mContentLinearLayout = (LinearLayout) findViewById(R.id.content);
		// Keeps the ad area at a 640:470 ratio using integer math; a 1080-pixel-wide screen gives
		// 1080 * 470 / 640 = 793 pixels.
		int adHeight = getWindowManager().getDefaultDisplay().getWidth() * 470 / 640;
		adRelativeLayout = new RelativeLayout(this);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, adHeight);
		mContentLinearLayout.addView(adRelativeLayout, lParams);
		mapView = new MapView(this);
		// Zero height with weight 1 lets the map take whatever vertical space is left under the ad
		// strip.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		params.weight = 1;
		mContentLinearLayout.addView(mapView, params);
		findViewById(R.id.btn_accountcenter).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext,AccountCenterActivity.class));
			}
		});
		findViewById(R.id.btn_ride).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, RideActivity.class));
			}
		});
		findViewById(R.id.btn_greenway).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				startActivity(new Intent(mContext, GreenWayListActivity.class));
			}
		});
		findViewById(R.id.btn_bicyclenavi).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null session id counts as not logged in; the dialog then offers the login
				// screen instead of opening RidePathActivity.
				if(UserAccount.getInstance().getSessionId() == null){
					new AlertDialog.Builder(MainActivity.this)
					.setTitle("提示").setMessage("请登录后使用")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(MainActivity.this,LoginAccountActivity.class));
						}
					}).setNegativeButton("取消", null).setCancelable(true).create().show();
				}else {
					startActivity(new Intent(getApplicationContext(),RidePathActivity.class));
				}
			}
		});
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("action", "getAdList");
		param.put("module", "Ad");
		// The ad strip stays empty until this callback fills it.
		HttpHelper.lvdaoHttp_Get("api", param, new HttpCallback() {
			@Override
			public void onResponse(byte[] response, int statuscode, int id, Object object) {
				// Only a status code of 1 is handled; any other reply leaves the ad strip empty.
				if (1==statuscode) {
					ArrayList<View> views = new ArrayList<View>();
					JSONDeserializer<AdResult> myDeserializer = new JSONDeserializer<AdResult>();
					AdResult adResult = myDeserializer.deserialize(new String(response), AdResult.class);
					
					for (int i = 0; i < adResult.getResult().length; i++) {
						// Declared final so each page's click listener keeps its own ad and opens
						// GreenWayActivity with that ad's source id.
						final AdItem item = adResult.getResult()[i];
						View view1 = View.inflate(getApplicationContext(), R.layout.item_ad, null);
						UrlImageView imageView1 = (UrlImageView) view1.findViewById(R.id.image);
						imageView1.setbackGroundUrl(item.getImg());
						views.add(view1);
						imageView1.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getApplicationContext(), GreenWayActivity.class);
								intent.putExtra("id", item.getSource_id());
								startActivity(intent);
							}
						});
						TextView titleTextView = (TextView) view1.findViewById(R.id.name);
						titleTextView.setText(item.getTitle());
					}
					// The gallery is built once, after all ad pages are collected, inside the
					// container added at the top of initUI.
					GalleryOne.createGallery(views, getLayoutInflater(), adRelativeLayout);
				}
			}
		}, 0, null);
	}

	private void initMap() {
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		// Uses the three-argument constructor with no load callback, so the default locate type
		// stays at 2.
		mMapController = new MapController(aMap, this, null);
	}

	/**
	 * Forwarded so the controller cancels its pending locate-type reset while paused.
	 */
	protected void onPause() {
		super.onPause();
		mMapController.onPause();
	}

	protected void onResume() {
		super.onResume();
		mMapController.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
		mMapController.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts true so a back press handled here is consumed rather than passed to the base
		// class.
		boolean returnValue = true;
	
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// A press more than 3000 ms after the last hint shows the hint again and restarts the
			// window; a press inside the window finishes this screen and exits the app.
			if (System.currentTimeMillis() - mLastBackKeyPressTime > 3000) {
				Toast.makeText(this, getString(R.string.pressagaintoback), Toast.LENGTH_SHORT).show();
				mLastBackKeyPressTime = System.currentTimeMillis();
			} else { // 退出应用程序
				MainActivity.this.finish();
				AppContext.getInstance().exitApp();
			}
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

}
