/*
 * Builds a ride path from a start, a destination and an ordered list of via points, and saves it
 * to the server as a named line. save first checks that both ends are set and that a session
 * exists. It then sends the Line/addLine request with the coordinates, a colon-joined via string
 * and a straight-line distance, and reports one of the ISaveListener codes. remove clears
 * whichever slot equals the given point.
 */
package com.dorronix.lvdao.data;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.dorronix.lvdao.useraccount.UserAccount;
import com.dorronix.network.HttpCallback;
import com.dorronix.network.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RidePather {

	LatLng mStart;
	LatLng mDst;
	ArrayList<LatLng> mViasList=new ArrayList<LatLng>();
	
	public void save(String name,final ISaveListener listener)
	{
		if(mStart==null || mDst==null)
		{
			listener.onSaved(ISaveListener.ERROR_PARAM_NULL);
			return;
		}
		// An empty or a null session id both count as not logged in. These early failures call the
		// listener synchronously, before any request is sent.
		if("".equals(UserAccount.getInstance().getSessionId())==true || UserAccount.getInstance().getSessionId()==null)
		{
			listener.onSaved(ISaveListener.ERROR_NOT_LOGIN);
			return;
		}
		HashMap<String, String> param=new HashMap<String, String>();
		param.put("module", "Line");
		param.put("action", "addLine");
		// 登录信息
		param.put("session_id", UserAccount.getInstance().getSessionId());
		param.put("start_longitude", ""+mStart.longitude);
		param.put("start_latitude", ""+mStart.latitude);
		param.put("via", getViaString());
		param.put("end_longitude", ""+mDst.longitude);
		param.put("end_latitude", ""+mDst.latitude);
		param.put("distance", getDistance()+"");
		param.put("name", name);
		HttpHelper.lvdaoHttp_Get("api", param, new HttpCallback() {
			
			@Override
			public void onResponse(byte[] result, int statusCode, int itemId, Object addData) {
				try {
					// Success needs both callback status 1 and a JSON status of 0. Any other
					// status, a missing field or a body that cannot be parsed falls through to
					// ERROR_NETWORK.
					if(statusCode==1)
					{
						JSONObject object=new JSONObject(new String(result));
						if(object.getInt("status")==0)
						{
							listener.onSaved(ISaveListener.ERROR_SUCCESS);
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onSaved(ISaveListener.ERROR_NETWORK);
			}
		}, 0, null);
	}
	
	public LatLng getStart()
	{
		return mStart;
	}
	
	public LatLng getDst()
	{
		return mDst;
	}
	
	public ArrayList<LatLng> getViasList()
	{
		return mViasList;
	}
	
	public void setDst(LatLng dst)
	{
		mDst=dst;
	}
	
	public void setStart(LatLng start)
	{
		mStart=start;
	}
	
	public void addVia(LatLng via)
	{
		mViasList.add(via);
	}
	
	public void remove(LatLng point)
	{
		// The start is checked first, so a point equal to both the start and the destination
		// clears only the start. For vias, only the first equal entry is removed.
		if(point.equals(mStart))
			mStart=null;
		else if(point.equals(mDst))
			mDst=null;
		else
			mViasList.remove(point);
	}
	
	/**
	 * Joins the vias as longitude,latitude pairs separated by colons, e.g. "lng1,lat1:lng2,lat2";
	 * with no vias the result is an empty string.
	 */
	private String getViaString()
	{
		StringBuilder sBuilder=new StringBuilder();
		for (int i = 0; i < mViasList.size(); i++) {
			sBuilder.append(mViasList.get(i).longitude+","+mViasList.get(i).latitude);
			if(i!=mViasList.size()-1)
				sBuilder.append(":");
		}
		return sBuilder.toString();
	}
	
	/**
	 * Sums straight-line metres from start through each via in order to the destination, then
	 * divides by 1000. For example, segments of 1200 m and 800 m give 2.0.
	 */
	private double getDistance()
	{
		double dis=0;
		LatLng point1=mStart;
		for (int i = 0; i < mViasList.size(); i++) {
			dis+=AMapUtils.calculateLineDistance(point1, mViasList.get(i));
			point1=mViasList.get(i);
		}
		dis+=AMapUtils.calculateLineDistance(point1, mDst);
		dis/=1000; // 转换为kilometers
		return dis;
	}
	
	public interface ISaveListener
	{
		int ERROR_SUCCESS=0,ERROR_NETWORK=1,ERROR_PARAM_NULL=2,ERROR_NOT_LOGIN=3,ERROR_OTHER=4;
		void onSaved(int errorCode);
	}
}
