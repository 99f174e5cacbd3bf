/*
 * Lists greenways in one of three sort orders, hot, length and nearby, each chosen by a tab. A tab
 * recolors the labels and underline markers and asks the inner adapter for its order. The adapter
 * sends a GET request with the order code and a position, and its onResponse replaces the rows
 * when the reply matches the latest order. Each row shows an image, a creation date, a length and
 * a name. Tapping a row opens GreenWayActivity with that greenway's id.
 */
package com.dorronix.lvdao.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.dorronix.generaltool.AMapGpsLocation;
import com.dorronix.generaltool.BaseActivity;
import com.dorronix.lvdao.R;
import com.dorronix.lvdao.data.json.GreenWaySimple;
import com.dorronix.lvdao.data.json.ListResult;
import com.dorronix.network.HttpCallback;
import com.dorronix.network.HttpHelper;
import com.dorronix.widget.UrlImageView;

import flexjson.JSONDeserializer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class GreenWayListActivity extends BaseActivity {
	/**
	 * Holds both the row data and the last requested order, so it must live as long as the list.
	 */
	GreenWayAdapter mGreenWayAdapter = new GreenWayAdapter();
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_greenwaylist);
		ListView listview = (ListView)findViewById(R.id.greenwaylist);
		
		
		listview.setAdapter(mGreenWayAdapter);
		
		((TextView)findViewById(R.id.text_hot)).setTextColor(Color.RED);
		// Hot is the tab selected at start, so it is highlighted and requested before any tap.
		mGreenWayAdapter.updateGreenWayList(GreenWayAdapter.TYPE_HOT);
		findViewById(R.id.hot_line).setVisibility(View.VISIBLE);
		
		findViewById(R.id.btn_hot).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((TextView)findViewById(R.id.text_hot)).setTextColor(Color.RED);
				findViewById(R.id.hot_line).setVisibility(View.VISIBLE);
				findViewById(R.id.nearest_line).setVisibility(View.INVISIBLE);
				findViewById(R.id.length_line).setVisibility(View.INVISIBLE);
				((TextView)findViewById(R.id.text_nearest)).setTextColor(Color.BLACK);
				((TextView)findViewById(R.id.text_length)).setTextColor(Color.BLACK);
				mGreenWayAdapter.updateGreenWayList(GreenWayAdapter.TYPE_HOT);
			}
		});
		
		findViewById(R.id.btn_length).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((TextView)findViewById(R.id.text_length)).setTextColor(Color.RED);
				findViewById(R.id.length_line).setVisibility(View.VISIBLE);
				findViewById(R.id.nearest_line).setVisibility(View.INVISIBLE);
				findViewById(R.id.hot_line).setVisibility(View.INVISIBLE);
				((TextView)findViewById(R.id.text_hot)).setTextColor(Color.BLACK);
				((TextView)findViewById(R.id.text_nearest)).setTextColor(Color.BLACK);
			
				mGreenWayAdapter.updateGreenWayList(GreenWayAdapter.TYPE_LENGTH);
			}
		});
		
		findViewById(R.id.btn_nearest).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((TextView)findViewById(R.id.text_nearest)).setTextColor(Color.RED);
				findViewById(R.id.nearest_line).setVisibility(View.VISIBLE);
				findViewById(R.id.length_line).setVisibility(View.INVISIBLE);
				findViewById(R.id.hot_line).setVisibility(View.INVISIBLE);
				((TextView)findViewById(R.id.text_hot)).setTextColor(Color.BLACK);
				((TextView)findViewById(R.id.text_length)).setTextColor(Color.BLACK);
				mGreenWayAdapter.updateGreenWayList(GreenWayAdapter.TYPE_NEARBY);
			}
		});
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Acts as the list adapter and as the HTTP callback, so a reply updates the same list the
	 * ListView draws from.
	 */
	class GreenWayAdapter extends BaseAdapter implements HttpCallback {
		public GreenWayAdapter() {
		}
		ArrayList<GreenWaySimple> mGreenWays = new ArrayList<GreenWaySimple>();
		public static final int TYPE_NEARBY = 1;
		public static final int TYPE_HOT = 2;
		public static final int TYPE_LENGTH = 3;
		/**
		 * Starts at -1, which matches no order code, so the first update always sends a request.
		 * It changes when a request is sent, not when the reply succeeds, so tapping the same tab
		 * again sends nothing.
		 */
		int mtype = -1;
		// Requests the list sorted by the given order, unless it is already shown
		public void updateGreenWayList(int type){
			if(mtype != type){
				mtype = type;
				HashMap<String, String> param = new HashMap<String,String>();
				param.put("module", "Greenway");
				param.put("action", "getGreenwayList");
				// Nearby is measured from the latest fix; before the first one, from the default point.
				AMapLocation curLocation = AMapGpsLocation.getInstance().getCurLocation();
				param.put("lat", (curLocation != null ? curLocation.getLatitude() : 22.65854) +"");
				param.put("lng", (curLocation != null ? curLocation.getLongitude() : 113.9852)+"");
				// The order code is the tab's constant, for example 3 for length.
				param.put("order", ""+type);
				// The reply comes back through this adapter's onResponse, tagged with its order.
				HttpHelper.lvdaoHttp_Get("api", param, this,type,null);
			}
		}
		@Override
		public int getCount() {
			return mGreenWays.size();
		}
		/**
		 * getItem and getItemId return placeholders; the click handler in getView captures its
		 * greenway directly.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
	
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final GreenWaySimple greenWay = mGreenWays.get(position);
			// A recycled row view is reused, and every field is rewritten below so nothing from
			// the previous item remains.
			if(view == null){
				view = View.inflate(GreenWayListActivity.this,R.layout.item_greenway	, null);
			}
			((UrlImageView)view.findViewById(R.id.image)).setbackGroundUrl(greenWay.getImage());
			
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
			((TextView)view.findViewById(R.id.created)).setText(GreenWayListActivity.this.getString(R.string.created)+"\n"+ formatter.format(new Date(1000L*greenWay.getCreated())));
			((TextView)view.findViewById(R.id.length)).setText(String.format(GreenWayListActivity.this.getString(R.string.length)+" %.1f km",greenWay.getDistance()));
			((TextView)view.findViewById(R.id.name)).setText(greenWay.getName());
			
			// The listener is set on every bind so a recycled row opens its current greenway, not
			// the one it showed before.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), GreenWayActivity.class);
					// GreenWayActivity reads this id with -1 as its default.
					intent.putExtra("id", greenWay.getGreenway_id());
					GreenWayListActivity.this.startActivity(intent);
				}
			});
			
			return view;
		}

		@Override
		public void onResponse(byte[] response, int status, int id,Object callbackData) {
			// Only status 1 replaces the data, and only for the order last asked for. Anything else
			// leaves the current list on screen.
			if(status == 1 && id == mtype){
				// For example, if Length (3) is tapped and then Hot (2), a late reply tagged 3 no
				// longer matches mtype 2 and is dropped.
				JSONDeserializer<ListResult> deserializer = new JSONDeserializer<ListResult>();
				ListResult result = deserializer.deserialize(new String(response), ListResult.class);
				// The old rows are cleared and all results copied before notifyDataSetChanged
				// redraws the list.
				mGreenWays.clear();
				for(int i=0;i<result.getResult().length;i++){
					mGreenWays.add(result.getResult()[i]);
				}
				this.notifyDataSetChanged();
			}

		}

	}
}
