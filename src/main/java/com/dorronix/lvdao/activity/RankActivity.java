/*
 * Shows a list of members with avatar, name and distance, loaded once over HTTP. The adapter sends
 * the request from its constructor and keeps an empty list until a reply with status 1 arrives. It
 * then stores the result array and tells the list to redraw.
 */
package com.dorronix.lvdao.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorronix.generaltool.BaseActivity;
import com.dorronix.lvdao.R;
import com.dorronix.lvdao.data.json.RankItem;
import com.dorronix.lvdao.data.json.RankListResult;
import com.dorronix.network.HttpCallback;
import com.dorronix.network.HttpHelper;
import com.dorronix.widget.RoundImageView;

import flexjson.JSONDeserializer;

import java.util.HashMap;

public class RankActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_memberrank);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((ListView)findViewById(R.id.ranklist)).setAdapter(new RankAdapter());
		
	}
	
	class RankAdapter extends BaseAdapter{
		/**
		 * Null until the reply arrives; getCount treats null as zero rows, so no row is requested
		 * before the data exists.
		 */
		RankItem[] mItems ;
		RankAdapter() {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("module", "Record");
			param.put("action", "getMemberDistance");
			HttpHelper.lvdaoHttp_Get("api", param, new HttpCallback() {
				
				@Override
				public void onResponse(byte[] response, int statuscode, int id, Object object) {
					if (1==statuscode) {
						JSONDeserializer<RankListResult> myDeserializer = new JSONDeserializer<RankListResult>();
						RankListResult rankListResult = myDeserializer.deserialize(new String(response),RankListResult.class);
						mItems = rankListResult.getResult();
						// Makes the ListView query getCount again and draw the newly stored rows.
						notifyDataSetChanged();
					} 
					
				}
			}, 0,
			null);
		}
		@Override
		public int getCount() {
			return mItems ==null? 0 : mItems.length;
		}

		@Override
		public Object getItem(int position) {
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is offered; the distance is shown with
			// two decimals, so 3.5 becomes 3.50km.
			if(convertView == null){
				convertView = View.inflate(RankActivity.this,R.layout.item_headnamedis, null);
			}
			// Bind on every call so recycled rows show their own item
			((RoundImageView)convertView.findViewById(R.id.head)).setImageUrl(mItems[position].getHead());
			((TextView)convertView.findViewById(R.id.name)).setText(mItems[position].getMember_name());
			((TextView)convertView.findViewById(R.id.distance)).setText(String.format("%.2fkm", mItems[position].getDistance()));
			return convertView;
		}
		
	}
	
}
