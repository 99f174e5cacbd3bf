/*
 * Like the list variant, but it expects "result" to be a JSON object; on a parse or key failure
 * the defaults -1 and null remain.
 */
package com.dorronix.lvdao.network;

import android.util.Log;

import org.json.JSONObject;

public class NetworkResult {
	public int status = -1;
	public JSONObject dataJsonObject = null;
	
	public NetworkResult(byte[] data){
		Log.v("dog", new String(data));
		
		try {
			JSONObject jo = new JSONObject(new String(data));
			this.status = jo.getInt("status");
			this.dataJsonObject = jo.getJSONObject("result");
		} catch (Exception e) {
		}
	}
}
