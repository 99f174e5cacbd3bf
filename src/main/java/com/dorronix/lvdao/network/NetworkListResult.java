/*
 * Parses a server reply into its integer status and "result" array. If parsing fails, the fields
 * keep -1 and null, or the status is set but no array is.
 */
package com.dorronix.lvdao.network;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkListResult {
	public int status = -1;
	public JSONArray dataJsonObject = null;
	
	public NetworkListResult(byte[] data){
		Log.v("dog", new String(data));
		
		try {
			JSONObject jo = new JSONObject(new String(data));
			this.status = jo.getInt("status");
			this.dataJsonObject = jo.getJSONArray("result");
		} catch (Exception e) {
		}
	}
}
