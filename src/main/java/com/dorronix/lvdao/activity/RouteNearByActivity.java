/*
 * Shows routes near the current position in two views, a list ordered by distance and markers on a
 * map, with a button that switches between them. GetNeerLineHttpCallback posts the latest location
 * fix, or fixed fallback coordinates. On success it refills mAllRouteItems and hands that list to
 * both the list adapter and the marker adapter, then moves the map to one of the routes.
 * mNearbyMarkerHashMap links each marker back to its route. Tapping either a row or a marker
 * serializes the route to JSON and opens RouteDetailActivity. The MapView receives the activity's
 * create, resume, pause and destroy calls.
 */
package com.dorronix.lvdao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dorronix.generaltool.AMapGpsLocation;
import com.dorronix.generaltool.AppContext;
import com.dorronix.generaltool.BaseActivity;
import com.dorronix.lvdao.R;
import com.dorronix.lvdao.data.json.NearbyItem;
import com.dorronix.lvdao.data.json.NearbyResult;
import com.dorronix.lvdao.network.NetworkRetMeans;
import com.dorronix.lvdao.useraccount.UserAccount;
import com.dorronix.network.HttpCallback;
import com.dorronix.network.HttpHelper;
import com.dorronix.widget.NetImageUtils;
import com.dorronix.widget.PullRefreshAndLoadMoreListView;
import com.dorronix.widget.PullToRefreshListView;
import com.dorronix.widget.RoundImageView;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class RouteNearByActivity extends BaseActivity {
    /**
     * A single list shared by reference with RouteListAdapter, which sorts it in place, and read
     * by RouteMarkerAdapter.
     */
    private ArrayList<NearbyItem> mAllRouteItems;
    /**
     * True while the map is showing; the view button reads it to decide which mode to switch to.
     */
    private boolean isMap = false;
    private PullRefreshAndLoadMoreListView mPullRefreshAndLoadMoreListView;
    private RouteListAdapter mAdapter;
    private RouteMarkerAdapter mMarkerAdapter;
    private MapView mapView;
    private AMap aMap;
    private MapController mMapController;
    /**
     * Filled by RouteMarkerAdapter.setData and read by the marker click listener to find the route
     * behind a tapped marker.
     */
    private HashMap<Marker, NearbyItem> mNearbyMarkerHashMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routeneerby);
        // Created before initUI, which already sends the first request whose response writes into
        // these collections.
        mAllRouteItems = new ArrayList<>();
        mNearbyMarkerHashMap = new HashMap<>();
        initUI();
        mapView = (MapView) findViewById(R.id.map);
        // The saved state goes to the MapView before initMap asks it for its map.
        mapView.onCreate(savedInstanceState);
        initMap();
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
        // The map controller is torn down before the MapView it was built on.
        mMapController.onDestroy();
        mapView.onDestroy();
        super.onDestroy();
    }

    private void initUI() {

        // The screen starts in list mode, which also makes the back button close the activity.
        setListView();
        findViewById(R.id.viewBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isMap) {
                    setListView();
                } else {
                    setMapView();
                }
            }
        });
        mPullRefreshAndLoadMoreListView = (PullRefreshAndLoadMoreListView) findViewById(R.id.routelist);
        mAdapter = new RouteListAdapter();
        mMarkerAdapter = new RouteMarkerAdapter();
        mPullRefreshAndLoadMoreListView.setAdapter(mAdapter);
        mPullRefreshAndLoadMoreListView.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load more fetches nothing on this screen; the footer is only closed by a
                // runnable handed to AppContext.runOnUIThread along with 1000.
                AppContext.getInstance().runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mPullRefreshAndLoadMoreListView.onLoadMoreComplete();
                    }
                }, 1000);
            }
        });
        mPullRefreshAndLoadMoreListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh fetches the whole nearby list again, and its response replaces what is
                // shown.
                GetNeerLineHttpCallback getCallback = new GetNeerLineHttpCallback();
                getCallback.getLineData();
            }
        });
        GetNeerLineHttpCallback getCallback = new GetNeerLineHttpCallback();
        getCallback.getLineData();

    }

    private void setListView() {
        findViewById(R.id.viewBtn).setBackgroundResource(R.drawable.mapicon);
        ((TextView) findViewById(R.id.viewText)).setText(AppContext.getInstance().getString(R.string.map));
        // In list mode, back leaves the activity; setMapView rebinds the same button.
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The map is made INVISIBLE rather than GONE, so it keeps its place in the layout while
        // hidden.
        findViewById(R.id.map).setVisibility(View.INVISIBLE);
        findViewById(R.id.routelist).setVisibility(View.VISIBLE);
        isMap = false;
    }

    private void setMapView() {
        findViewById(R.id.viewBtn).setBackgroundResource(R.drawable.list);
        ((TextView) findViewById(R.id.viewText)).setText(AppContext.getInstance().getString(R.string.list));
        findViewById(R.id.routelist).setVisibility(View.INVISIBLE);
        findViewById(R.id.map).setVisibility(View.VISIBLE);
        // In map mode, back returns to the list instead of leaving the screen.
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setListView();
            }
        });
        isMap = true;
    }

    private void initMap() {
        // The map is fetched only once; later calls reuse aMap.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker marker) {
                NearbyItem nearbyItem = mNearbyMarkerHashMap.get(marker);
                // A marker with no entry in the map is ignored.
                if (nearbyItem != null) {
                    JSONSerializer serializer = new JSONSerializer();
                    try {
                        Intent intent = new Intent(RouteNearByActivity.this, RouteDetailActivity.class);
                        intent.putExtra("data", serializer.deepSerialize(nearbyItem));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returning false leaves the click unconsumed, so the map's default marker
                // handling still runs.
                return false;
            }
        });
        mMapController = new MapController(aMap, this, null, 1);
    }

    /**
     * Keeps the markers it added so the next setData can take them off the map before building new
     * ones.
     */
    class RouteMarkerAdapter {
        private ArrayList<Marker> mRouteMarkers;

        public RouteMarkerAdapter() {
            mRouteMarkers = new ArrayList<>();
        }

        public void setData(ArrayList<NearbyItem> data) {
            // Old markers are removed from the map and both collections are cleared, so a refresh
            // does not stack a second set of markers.
            for (Marker marker : mRouteMarkers) {
                marker.remove();
            }
            mRouteMarkers.clear();
            mNearbyMarkerHashMap.clear();
            for (NearbyItem nearbyRouteItem : data) {
                MarkerOptions markerOption = new MarkerOptions();
                // Each marker sits at the route's start point, not at its address.
                markerOption.position(new LatLng(nearbyRouteItem.getStart_latitude(),
                        nearbyRouteItem.getStart_longitude()));
                final Marker marker = aMap.addMarker(markerOption);
                mNearbyMarkerHashMap.put(marker, nearbyRouteItem);
                marker.setDraggable(false);
                // Until the head image arrives, the icon is the gray placeholder scaled to 100 px
                // wide.
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.accountcenterhead_gray))));
                mRouteMarkers.add(marker);
                // The final marker is captured so the downloaded image replaces the icon of the
                // marker it was requested for. If no image bytes come back, or they are no image,
                // the placeholder stays.
                NetImageUtils.getInstance().getImage(nearbyRouteItem.getHead(), new NetImageUtils.IImageListener() {
                    @Override
                    public void onGotImage(byte[] imagebyte) {
                        if (imagebyte != null) {
                            Bitmap bmp = BitmapFactory.decodeByteArray(imagebyte, 0, imagebyte.length);
                            if (bmp == null) {
                                return;
                            }
                            Bitmap scaledBmp = scaleBitmap(bmp);
                            int desRadius;
                            // The radius is half the shorter side, so the circle fits. For
                            // example, a 100x150 scaled image gives a radius of 50.
                            if (scaledBmp.getWidth() < scaledBmp.getHeight()) {
                                desRadius = scaledBmp.getWidth() / 2;
                            } else {
                                desRadius = scaledBmp.getHeight() / 2;
                            }
                            Bitmap roundBmp = RoundImageView.getCroppedRoundBitmap(scaledBmp, desRadius);
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(roundBmp));
                        }
                    }
                });
            }
        }
    }

    /**
     * Scales to 100 px wide and keeps the aspect ratio. For example, 200x300 gives a factor of 0.5
     * and a height of 150. The height is truncated, so 300x451 gives 451 * (100/300) = 150.33,
     * which becomes 150. Both factors are recomputed from descH so the result matches it exactly.
     */
    private Bitmap scaleBitmap(Bitmap bm) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        int descW = 100;
        int descH = (int) (height * ((float) descW / width));
        float scaleWidth = ((float) descW) / width;
        float scaleHeight = ((float) descH) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // The last argument, true, turns on filtering so the downscaled bitmap is smoothed.
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);

    }

    class RouteListAdapter extends BaseAdapter {
        private ArrayList<NearbyItem> mDatas;

        /**
         * Keeps the caller's list rather than a copy, so the sort also reorders mAllRouteItems for
         * everything else that reads it.
         */
        public void setData(ArrayList<NearbyItem> data) {
            mDatas = data;
            Collections.sort(mDatas, new sortByDis());
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mDatas == null ? 0 : mDatas.size();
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
        public View getView(final int position, View content, ViewGroup parent) {
            if (content == null) {
                content = View.inflate(AppContext.getInstance(), R.layout.listitem_routeneerby, null);
            }
			Log.v("dog","position " + position+ ", juli : " + mDatas.get(position).getJuli());
            ((TextView) content.findViewById(R.id.routeName)).setText(mDatas.get(position).getName());
            ((TextView) content.findViewById(R.id.address)).setText(mDatas.get(position).getAddress());
            ((RoundImageView) content.findViewById(R.id.head)).setImageResource(R.drawable.accountcenterhead_gray);
            ((RoundImageView) content.findViewById(R.id.head)).setImageUrl(mDatas.get(position).getHead());
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONSerializer serializer = new JSONSerializer();
                    try {
                        Intent intent = new Intent(RouteNearByActivity.this, RouteDetailActivity.class);
                        intent.putExtra("data", serializer.deepSerialize(mDatas.get(position)));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The row is made clickable so it receives taps through the listener above.
            content.setClickable(true);
            return content;
        }
    }

    public class sortByDis implements Comparator<NearbyItem> {
        @Override
        public int compare(NearbyItem o1, NearbyItem o2) {
            // Ascending by getJuli. For example, 300 and 1200 give -900, so 300 comes first.
            return o1.getJuli() - o2.getJuli();
        }
    }

    /**
     * Asks for the whole nearby list with no page number, so each response replaces everything
     * shown.
     */
    class GetNeerLineHttpCallback implements HttpCallback {
        public void getLineData() {
            HashMap<String, String> paramHashMap = new HashMap<>();
            paramHashMap.put("module", "Line");
            paramHashMap.put("action", "getNearLine");
            paramHashMap.put("session_id", UserAccount.getInstance().getSessionId());
            // Measured from the latest fix; before the first one, from the default point.
            AMapLocation curLocation = AMapGpsLocation.getInstance().getCurLocation();
            // The fallback strings are sent as-is when no fix exists yet; otherwise the numbers
            // are turned into strings by concatenation.
            paramHashMap.put("lat", curLocation != null ? "" + curLocation.getLatitude() : "22.65854");
            paramHashMap.put("lng", curLocation != null ? "" + curLocation.getLongitude() : "113.9852");
            HttpHelper.lvdaoHttp_Post("api", paramHashMap, null, this, 0, null);
        }

        @Override
        public void onResponse(byte[] result, int status, int id, Object callbackData) {
            // Both spinners are closed first, whatever the outcome, as in the list screen.
            mPullRefreshAndLoadMoreListView.onLoadMoreComplete();
            mPullRefreshAndLoadMoreListView.onRefreshComplete();
            if (status == 1) {
            	Log.v("dog","附近路线\n" + new String(result));
                JSONDeserializer<NearbyResult> deserializer = new JSONDeserializer<>();
                NearbyResult networkResult = deserializer.deserialize(new String(result), NearbyResult.class);
                if (networkResult.getStatus() != 0) {
                    Toast.makeText(AppContext.getInstance(), NetworkRetMeans.getLoginRetMeans(networkResult.getStatus()), Toast.LENGTH_LONG).show();
                } else {
                    if (networkResult.getResult() != null) {
                        // Cleared only after a successful, non-null result, so failures leave the
                        // previous routes on screen.
                        mAllRouteItems.clear();
                        for (int i = 0; i < networkResult.getResult().length; i++) {
                            mAllRouteItems.add(networkResult.getResult()[i]);
                        }
                        // Order matters: this call sorts mAllRouteItems in place, so the markers
                        // are built from the sorted list.
                        mAdapter.setData(mAllRouteItems);
                        mMarkerAdapter.setData(mAllRouteItems);
                        if (!mAllRouteItems.isEmpty()) {
                            // After the ascending sort, the last element is the route with the
                            // largest getJuli value, and the map moves to its start point. An
                            // empty result skips the move.
                            mMapController.moveToLatLng(new LatLng(mAllRouteItems.get(mAllRouteItems.size() - 1).getStart_latitude(), mAllRouteItems.get(mAllRouteItems.size() - 1).getStart_longitude()));
                        }
                    } else {
                        Toast.makeText(AppContext.getInstance(), AppContext.getInstance().getString(R.string.loginerror), Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(AppContext.getInstance(), AppContext.getInstance().getString(R.string.networktimeout), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A paged request to the Record module. Each response is appended without clearing, and only
     * the list is refreshed; the markers are left as they were.
     */
    class GetRouteHttpCallback implements HttpCallback {
        private int pageNum;

        public GetRouteHttpCallback(int pageNum) {
            this.pageNum = pageNum;
        }

        public void getRouteData() {
            HashMap<String, String> paramHashMap = new HashMap<>();
            paramHashMap.put("module", "Record");
            paramHashMap.put("action", "getNearLine");
            paramHashMap.put("session_id", UserAccount.getInstance().getSessionId());
            paramHashMap.put("page", "" + pageNum);
            HttpHelper.lvdaoHttp_Post("api", paramHashMap, null, this, 0, null);
        }

        @Override
        public void onResponse(byte[] result, int status, int id, Object callbackData) {
            mPullRefreshAndLoadMoreListView.onLoadMoreComplete();
            mPullRefreshAndLoadMoreListView.onRefreshComplete();
            if (status == 1) {
                JSONDeserializer<NearbyResult> deserializer = new JSONDeserializer<>();
                NearbyResult networkResult = deserializer.deserialize(new String(result), NearbyResult.class);
                if (networkResult.getStatus() != 0) {
                    Toast.makeText(AppContext.getInstance(), NetworkRetMeans.getLoginRetMeans(networkResult.getStatus()), Toast.LENGTH_LONG).show();
                } else {
                    if (networkResult.getResult() != null) {
                        for (int i = 0; i < networkResult.getResult().length; i++) {
                            mAllRouteItems.add(networkResult.getResult()[i]);
                        }
                        mAdapter.setData(mAllRouteItems);
                    } else {
                        Toast.makeText(AppContext.getInstance(), AppContext.getInstance().getString(R.string.loginerror), Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(AppContext.getInstance(), AppContext.getInstance().getString(R.string.networktimeout), Toast.LENGTH_LONG).show();
            }
        }
    }
}
