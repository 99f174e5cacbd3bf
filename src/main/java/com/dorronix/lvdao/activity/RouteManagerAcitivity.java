/*
 * Shows the user's routes as a pull-to-refresh list, newest first, fetched page by page from the
 * server. Each request is a GetRouteListHttpCallback built with its page number. Its response
 * either replaces the routes (page 1) or appends to them, then sorts by creation time and drops
 * neighbouring entries with the same line id before the adapter is notified. mRecordItems is
 * shared by the callbacks and the adapter, and mReceivedCount picks the next page. Tapping a row
 * sends that route, as JSON, to RouteDetailActivity.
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
import com.dorronix.lvdao.data.json.RouteData;
import com.dorronix.lvdao.data.json.RouteListResult;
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

public class RouteManagerAcitivity extends BaseActivity {
    private PullRefreshAndLoadMoreListView mPullRefreshAndLoadMoreListView;
    private RouteListAdapter mAdapter;
    private ArrayList<RouteData> mRecordItems = new ArrayList<>();
    /**
     * Page size that load-more compares received counts against; a remainder means the last page
     * came back short.
     */
    private int Num_Per_Page = 20;
    /**
     * Page of the most recent request; it starts at 1, so the request made at the end of initUI
     * fetches page 1.
     */
    private int mCurPage = 1;
    /**
     * Routes the server has sent since the last page 1, copies included: it tells the next page.
     */
    private int mReceivedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routemanager);
        initUI();
    }

    private void initUI() {
        mPullRefreshAndLoadMoreListView = (PullRefreshAndLoadMoreListView) findViewById(R.id.ridelist);
        mAdapter = new RouteListAdapter();
        mPullRefreshAndLoadMoreListView.setAdapter(mAdapter);
        mPullRefreshAndLoadMoreListView.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Only request another page when the last one came back full
                if (mRecordItems.isEmpty() || mReceivedCount % Num_Per_Page == 0) {
                    // Next page is derived from what has been received, e.g. 40 routes at 20 per
                    // page gives page 40 / 20 + 1 = 3; an empty list gives page 1.
                    mCurPage = mReceivedCount / Num_Per_Page + 1;
                    GetRouteListHttpCallback getCallback = new GetRouteListHttpCallback(mCurPage);
                    getCallback.getRouteData();
                } else {
                    // Nothing more to fetch, so only the footer is closed. For example, 45
                    // received at 20 per page leaves a remainder of 5.
                    mPullRefreshAndLoadMoreListView.onLoadMoreComplete();
                }
            }
        });
        mPullRefreshAndLoadMoreListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh always asks for page 1, whose answer replaces the routes loaded so far.
                mCurPage = 1;
                GetRouteListHttpCallback getCallback = new GetRouteListHttpCallback(mCurPage);
                getCallback.getRouteData();
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Initial load, made once the list and its listeners are in place.
        GetRouteListHttpCallback getCallback = new GetRouteListHttpCallback(mCurPage);
        getCallback.getRouteData();
    }

    class RouteListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mRecordItems == null ? 0 : mRecordItems.size();
        }

        @Override
        public Object getItem(int i) {
            // getItem and getItemId carry no data; getView reads mRecordItems by position
            // directly.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View content, ViewGroup viewGroup) {
            if (content == null) {
                content = View.inflate(AppContext.getInstance(), R.layout.listitem_riderecord, null);
            }
            // getCreated is taken as seconds and multiplied by 1000L, in long arithmetic, to give
            // milliseconds for Date. For example, 1500000000 becomes 1500000000000 ms, shown as
            // yyyy.MM.dd.
            String date = DateFormat.format("yyyy.MM.dd", new Date(mRecordItems.get(position).getCreated() * 1000L)).toString();
            ((TextView) content.findViewById(R.id.name)).setText(mRecordItems.get(position).getName());
            ((TextView) content.findViewById(R.id.date)).setText(date);
            // Set on every bind because a recycled row gets a new position; the captured position
            // selects the route that opens.
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONSerializer serializer = new JSONSerializer();
                    Intent intent = new Intent(getApplicationContext(), RouteDetailActivity.class);
                    intent.putExtra("data", serializer.deepSerialize(mRecordItems.get(position)));
                    startActivity(intent);
                }
            });
            return content;
        }
    }

    /**
     * One instance per request; it keeps the page it asked for so its response knows whether to
     * replace or append.
     */
    class GetRouteListHttpCallback implements HttpCallback {
        private int pageNum;

        public GetRouteListHttpCallback(int pageNum) {
            this.pageNum = pageNum;
        }

        public void getRouteData() {
            HashMap<String, String> paramHashMap = new HashMap<>();
            paramHashMap.put("module", "Line");
            paramHashMap.put("action", "getLineList");
            paramHashMap.put("session_id", UserAccount.getInstance().getSessionId());
            paramHashMap.put("page", "" + pageNum);
            // Posts to "api" with this object as the callback, so the answer arrives in
            // onResponse.
            HttpHelper.lvdaoHttp_Post("api", paramHashMap, null, this, 0, null);
        }

        @Override
        public void onResponse(byte[] result, int status, int id, Object callbackData) {
            // Both spinners are closed first on every response, whichever gesture started the
            // request and whether or not it succeeded.
            mPullRefreshAndLoadMoreListView.onLoadMoreComplete();
            mPullRefreshAndLoadMoreListView.onRefreshComplete();
            if (status == 1) {
                JSONDeserializer<RouteListResult> deserializer = new JSONDeserializer<>();
                RouteListResult networkResult = deserializer.deserialize(new String(result), RouteListResult.class);
                // A nonzero server status shows the mapped message and leaves the list as it was.
                if (networkResult.getStatus() != 0) {
                    Toast.makeText(AppContext.getInstance(), NetworkRetMeans.getLoginRetMeans(networkResult.getStatus()), Toast.LENGTH_LONG).show();
                } else {
                    if (networkResult.getResult() != null) {
                        if (pageNum == 1) {
                            mRecordItems.clear();
                            mReceivedCount = 0;
                        }
                        // Counted before duplicates are dropped, so the page arithmetic follows
                        // what the server sent rather than what is shown.
                        mReceivedCount += networkResult.getResult().length;
                        for (int i = 0; i < networkResult.getResult().length; i++) {
                            mRecordItems.add(networkResult.getResult()[i]);
                        }
                        Collections.sort(mRecordItems, new Comparator<RouteData>() {
                            @Override
                            public int compare(RouteData rd1, RouteData rd2) {
                                // Descending by creation time. For example, rd1 created at 100 and
                                // rd2 at 200 gives 200 - 100 = 100 > 0, so the route from 200
                                // comes first.
                                return (int) (rd2.getCreated() - rd1.getCreated());
                            }
                        });
                        // Drop neighbouring entries that refer to the same line
                        for (int i = 0; i < mRecordItems.size() - 1; ) {
                            // i advances only when a pair differs, so a run of equal ids shrinks
                            // to one. For example, A,A,A loses index 0 twice, leaving the last A,
                            // the oldest after the sort.
                            if (mRecordItems.get(i).getLine_id() == mRecordItems.get(i + 1).getLine_id()) {
                                mRecordItems.remove(i);
                            } else {
                                i++;
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // Status 0 with no result array is reported with the login-error text.
                        Toast.makeText(AppContext.getInstance(), AppContext.getInstance().getString(R.string.loginerror), Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // Any status other than 1 ends in the network-timeout toast, and the list is left
                // as it was.
                Toast.makeText(AppContext.getInstance(), AppContext.getInstance().getString(R.string.networktimeout), Toast.LENGTH_LONG).show();
            }
        }
    }
}
