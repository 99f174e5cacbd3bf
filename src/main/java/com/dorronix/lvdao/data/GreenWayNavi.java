/*
 * Plans a route with two chained asynchronous drive-route searches and opens RideActivity when
 * both succeed. startNavi shows a progress dialog, stores the points and searches from the current
 * location to the last point. onDriveRouteSearched uses calCount to tell the two results apart. It
 * stores the first result and starts a second search from the first point to the last, with every
 * inner point as a waypoint. It then stores the second result and starts RideActivity. The getters
 * read the points and both results from the shared instance, and resetRouteResult clears the
 * results.
 */
package com.dorronix.lvdao.data;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.dorronix.generaltool.AMapGpsLocation;
import com.dorronix.generaltool.AppContext;
import com.dorronix.lvdao.activity.ProgressTool;
import com.dorronix.lvdao.ride.RideActivity;

import java.util.ArrayList;

public class GreenWayNavi implements RouteSearch.OnRouteSearchListener {
	static GreenWayNavi mInstance;
	
	/**
	 * Result of the first search, from the current location to the last point; it stays null until
	 * that search succeeds.
	 */
	DriveRouteResult mToStartResult;
	ArrayList<LatLng> mPoints=new ArrayList<LatLng>();
	DriveRouteResult mGreenWayRouteResult;
	
	/**
	 * Number of searches handled so far in the current chain; zero means the next callback carries
	 * the first result.
	 */
	int calCount=0;
	ProgressTool mProgressTool;
	
	public static GreenWayNavi getInstance()
	{
		if(mInstance==null)
			mInstance=new GreenWayNavi();
		return mInstance;
	}
	
	/**
	 * points must not be empty. Its last point is the destination of both searches.
	 */
	public void startNavi(ArrayList<LatLng> points)
	{
		calCount=0;
		mProgressTool=new ProgressTool(AppContext.getInstance().getCurActivity());
		mProgressTool.showProgressDialog("");
		
		AMapLocation curLocation=AMapGpsLocation.getInstance().getCurLocation();
		// Both results are cleared here, so the getters return null rather than an earlier route
		// until the new searches finish.
		mToStartResult=null;
		mGreenWayRouteResult=null;
		mPoints=points;
		if(curLocation==null)
		{
			// No search runs, so nothing else would close the dialog.
			mProgressTool.hideProgressDialog();
			Toast.makeText(AppContext.getInstance(), "正在为您定位...", Toast.LENGTH_LONG).show();
			return;
		}
		// First search: from the current location to the end of the green way
		LatLonPoint start=new LatLonPoint(curLocation.getLatitude(), curLocation.getLongitude());
		LatLonPoint end=new LatLonPoint(points.get(points.size()-1).latitude, points.get(points.size()-1).longitude);
		RouteSearch.FromAndTo fromAndTo=new RouteSearch.FromAndTo(start,end);
		RouteSearch.DriveRouteQuery query=new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");
		RouteSearch search=new RouteSearch(AppContext.getInstance());
		search.setRouteSearchListener(this);
		search.calculateDriveRouteAsyn(query);
	}
	
	public void resetRouteResult()
	{
		mGreenWayRouteResult=null;
		mToStartResult=null;
	}
	
	public DriveRouteResult getStartRouteResult()
	{
		return mToStartResult;
	}
	
	public DriveRouteResult getGreenDriveRouteResult()
	{
		return mGreenWayRouteResult;
	}
	
	public ArrayList<LatLng> getAllPoints()
	{
		return mPoints;
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int code) {
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int code) {
		// The dialog is hidden after the first callback and the field is cleared, so the second
		// search runs with no dialog and a later callback skips this block.
		if(mProgressTool!=null)
		{
			mProgressTool.hideProgressDialog();
			mProgressTool=null;
		}
		// A nonzero code ends the chain silently: the dialog is already hidden, no further search
		// starts and calCount is left unchanged.
		if(code==0)
		{
			if(0==calCount)
			{
				// Second search: along the green way through all intermediate points
				mToStartResult=result;
				++calCount;
				LatLonPoint start=new LatLonPoint(mPoints.get(0).latitude, mPoints.get(0).longitude);
				LatLonPoint end=new LatLonPoint(mPoints.get(mPoints.size()-1).latitude, mPoints.get(mPoints.size()-1).longitude);
				RouteSearch.FromAndTo fromAndTo=new RouteSearch.FromAndTo(start,end);
				ArrayList<LatLonPoint> list=new ArrayList<LatLonPoint>();
				// Only inner points become waypoints, because index 0 is the start and the last
				// index is the end. For example, five points give waypoints 1 to 3, and two points
				// give an empty list.
				for (int i = 1; i < mPoints.size()-1; i++) {
					LatLonPoint ll=new LatLonPoint(mPoints.get(i).latitude, mPoints.get(i).longitude);
					list.add(ll);
				}
				RouteSearch.DriveRouteQuery query=new RouteSearch.DriveRouteQuery(fromAndTo, 0, list, null, "");
				RouteSearch search=new RouteSearch(AppContext.getInstance());
				search.setRouteSearchListener(this);
				search.calculateDriveRouteAsyn(query);
			}
			else
			{
				mGreenWayRouteResult=result;
				// RideActivity is launched from whichever activity is current when the second
				// result arrives.
				Activity activity=AppContext.getInstance().getCurActivity();
				activity.startActivity(new Intent(activity,RideActivity.class));
			}
		}
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int code) {
	}
}
