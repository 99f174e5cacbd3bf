/*
 * Shows the user's ride records, fetched with the account's session id, as a pull-to-refresh list
 * that loads further pages from the server. Each request is a GetRideRecordListHttpCallback for
 * one page number. Its onResponse merges that page into mRecordItems, sorts the list, drops
 * duplicates and refreshes the adapter, while mReceivedCount decides which page load-more asks for
 * next. Page 1 is requested on start and on refresh, and tapping a row opens RideRecordActivity
 * with that record as JSON.
 */
package com.dorronix.lvdao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dorronix.generaltool.AppContext;
import com.dorronix.generaltool.BaseActivity;
import com.dorronix.lvdao.R;
import com.dorronix.lvdao.data.json.RecordListResult;
import com.dorronix.lvdao.data.json.RideRecord;
import com.dorronix.lvdao.network.NetworkRetMeans;
import com.dorronix.lvdao.useraccount.UserAccount;
import com.dorronix.network.HttpCallback;
import com.dorronix.network.HttpHelper;
import com.dorronix.widget.PullRefreshAndLoadMoreListView;
import com.dorronix.widget.PullToRefreshListView;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class RideRecordListActivity extends BaseActivity {
	private PullRefreshAndLoadMoreListView mPullRefreshAndLoadMoreListView;
	private RideRecordListAdapter mAdapter;
	private ArrayList<RideRecord> mRecordItems = new ArrayList<RideRecord>();
	
	/**
	 * The page size that the paging arithmetic assumes; a page with fewer records than this is
	 * taken to be the last one.
	 */
	private int Num_Per_Page = 20;
	/**
	 * Read only when a request is built; each callback keeps its own page number.
	 */
	private int mCurPage = 1;
	/**
	 * Records the server has sent since the last page 1, copies included: it tells the next page.
	 */
	private int mReceivedCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_riderecordlist);
		initUI();
	}
	
	private void initUI() {
		mPullRefreshAndLoadMoreListView = (PullRefreshAndLoadMoreListView) findViewById(R.id.ridelist);
		
		mAdapter = new RideRecordListAdapter();
		mPullRefreshAndLoadMoreListView.setAdapter(mAdapter);
		mPullRefreshAndLoadMoreListView.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// A full last page means more may follow. For example, 40 records received asks for
				// page 3, while 45 means the last page was short, so only the indicator is stopped.
				// An empty list asks for page 1.
				if(mRecordItems.isEmpty() || mReceivedCount % Num_Per_Page == 0){
					mCurPage = mReceivedCount / Num_Per_Page + 1;
					GetRideRecordListHttpCallback getCallback = new GetRideRecordListHttpCallback(mCurPage);
					getCallback.getRecordData();
				}else{
					mPullRefreshAndLoadMoreListView.onLoadMoreComplete();
				}
			}
		});
		mPullRefreshAndLoadMoreListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Refresh asks for page 1 again; its answer replaces the records loaded so far.
				mCurPage = 1;
				GetRideRecordListHttpCallback getCallback = new GetRideRecordListHttpCallback(mCurPage);
				getCallback.getRecordData();
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RideRecordListActivity.this.finish();
			}
		});
		
		// Initial load of page 1, since mCurPage still holds its starting value here.
		GetRideRecordListHttpCallback getCallback = new GetRideRecordListHttpCallback(mCurPage);
		getCallback.getRecordData();
	}
	
	class RideRecordListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return null == mRecordItems ? 0 : mRecordItems.size();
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
		public View getView(final int position, View view, ViewGroup parent) {
			if(null == view){
				view = View.inflate(AppContext.getInstance(), R.layout.listitem_riderecord, null);
			}
			
			// created is in seconds, hence the factor 1000 for Date's milliseconds; the literal
			// 1000L makes the product a long.
			String datestring = DateFormat.format("yyyy.MM.dd", new Date(mRecordItems.get(position).getCreated()*1000L)).toString();
			((TextView)view.findViewById(R.id.name)).setText(mRecordItems.get(position).getName());
			((TextView)view.findViewById(R.id.date)).setText(datestring);
			// The listener is set anew on every call, because a recycled row view would otherwise
			// keep the position of an earlier row.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					JSONSerializer jsonSerializer = new JSONSerializer();
					Intent startIntent = new Intent(getApplicationContext(), RideRecordActivity.class);
					// The whole record, nested values included, goes to RideRecordActivity as a
					// JSON string in the data extra.
					startIntent.putExtra("data", jsonSerializer.deepSerialize(mRecordItems.get(position)));
					startActivity(startIntent);
				}
			});
			return view;
		}
	}
	
	/**
	 * One request for one page. The page number is kept so that the response knows whether to
	 * start the list over.
	 */
	class GetRideRecordListHttpCallback implements HttpCallback{
		private int pageNum;
		public GetRideRecordListHttpCallback(int pageNum) {
			this.pageNum = pageNum;
		}
		public void getRecordData(){
			HashMap<String, String> paramHashMap = new HashMap<String, String>();
			paramHashMap.put("module", "Record");
			paramHashMap.put("action", "getRecordList");
			paramHashMap.put("session_id", UserAccount.getInstance().getSessionId());
			paramHashMap.put("page", pageNum + "");
			// The reply comes back to this object's onResponse.
			HttpHelper.lvdaoHttp_Post("api", paramHashMap, null, this, 0, null);
		}
		@Override
		public void onResponse(byte[] result, int status, int id, Object callbackData) {
			// Both indicators stop first, whatever the outcome, so neither keeps spinning after an
			// error.
			mPullRefreshAndLoadMoreListView.onLoadMoreComplete();
			mPullRefreshAndLoadMoreListView.onRefreshComplete();
			// A status of 1 means the request came back; anything else is reported as a timeout.
			// Inside, a JSON status of 0 is success, and a null result shows the login error text.
			if(1 == status){
				JSONDeserializer<RecordListResult> jsonDeserializer = new JSONDeserializer<RecordListResult>();
				RecordListResult networkResult = jsonDeserializer.deserialize(new String(result), RecordListResult.class);
				if(networkResult.getStatus() == 0){
					if(null != networkResult.getResult()){
						if(pageNum == 1){
							mRecordItems.clear();
							mReceivedCount = 0;
						}
						// Records are counted before duplicates are removed. If page 2 brings 20
						// records and one is already held, the list grows by 19 but the count
						// reaches 40, so load-more still asks for page 3.
						mReceivedCount += networkResult.getResult().length;
						for(int i=0 ; i<networkResult.getResult().length ; ++i)
							mRecordItems.add(networkResult.getResult()[i]);
						// Sorted newest first by created, so that copies of one record that
						// arrived twice (a page shifted by a newer record) end up side by side.
						Collections.sort(mRecordItems, new Comparator<RideRecord>() {
							@Override
							public int compare(RideRecord lhs, RideRecord rhs) {
								// Newer created values come first: comparing a record created at
								// 100 with one created at 200 returns 100, which places the 200
								// one ahead.
								return (int) (rhs.getCreated() - lhs.getCreated());
							}
						});
						// drop adjacent duplicates left after merging pages
						for(int i=0 ; i<mRecordItems.size()-1 ;){
							if(mRecordItems.get(i).getRecord_id() == mRecordItems.get(i+1).getRecord_id()){
								mRecordItems.remove(i);
							}else{
								i++;
							}
						}
						mAdapter.notifyDataSetChanged();
					}else{
						Toast.makeText(AppContext.getInstance(), AppContext.getInstance().getString(R.string.loginerror), Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(AppContext.getInstance(), NetworkRetMeans.getLoginRetMeans(networkResult.getStatus()), Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(AppContext.getInstance(), AppContext.getInstance().getString(R.string.networktimeout), Toast.LENGTH_LONG).show();
			}
		}
		
	};
}
