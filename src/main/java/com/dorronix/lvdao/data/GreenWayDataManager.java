/*
 * Caches green-way details in memory, keyed by green-way id, behind a shared instance that is
 * created on first use. getDetail answers from the cache right away, or else sends the
 * Greenway/getGreenway request. When that response has status 1, it deserializes a DetailsResult,
 * caches a non-null result and passes the result to the listener.
 */
package com.dorronix.lvdao.data;

import android.util.SparseArray;

import com.dorronix.lvdao.data.json.DetailsResult;
import com.dorronix.lvdao.data.json.GreenWayDetails;
import com.dorronix.network.HttpCallback;
import com.dorronix.network.HttpHelper;

import flexjson.JSONDeserializer;

import java.util.HashMap;

public class GreenWayDataManager {

	static GreenWayDataManager mInstance;
	/**
	 * Entries are keyed by the greenway_id inside the returned details, not by the id the caller
	 * asked for.
	 */
	SparseArray<GreenWayDetails> mDetails=new SparseArray<GreenWayDetails>();
	
	public static GreenWayDataManager getInstance()
	{
		if(mInstance==null)
			mInstance=new GreenWayDataManager();
		return mInstance;
	}
	
	// Returns cached details if present, otherwise fetches them from the server
	public void getDetail(final int greenWayId,final IOnDetailResult listener)
	{
		GreenWayDetails details=mDetails.get(greenWayId);
		if(details!=null)
		{
			listener.onDetail(details);
		}
		else
		{
			HashMap<String, String> param=new HashMap<String, String>();
			param.put("module", "Greenway");
			param.put("action", "getGreenway");
			param.put("greenway_id", greenWayId+"");
			HttpHelper.lvdaoHttp_Get("api", param, new HttpCallback() {
				
				@Override
				public void onResponse(byte[] result, int statusCode, int itemId, Object addData) {
					// Any other status code leaves the listener uncalled. On status 1 the listener
					// also receives null when the response has no result, and that null is not
					// cached.
					if(1==statusCode)
					{
						JSONDeserializer<DetailsResult> deserializer=new JSONDeserializer<DetailsResult>();
						DetailsResult detailsResult=deserializer.deserialize(new String(result), DetailsResult.class);
						if(detailsResult.getResult()!=null)
							mDetails.append(detailsResult.getResult().getGreenway_id(), detailsResult.getResult());
						listener.onDetail(detailsResult.getResult());
					}
				}
			}, 0, null);
		}
	}
	
	public interface IOnDetailResult
	{
		void onDetail(GreenWayDetails details);
	}
}
