/*
 * Subclasses build and send their request in sendRequest, passing themselves as the callback, and
 * then receive the checked outcome. onResponse parses the body once, only for its status. It then
 * hands the same raw bytes to onResultSuccess, so the subclass parses its own type from them.
 */
package com.dorronix.network;

import com.dorronix.generaltool.AppContext;
import com.dorronix.lvdao.R;
import com.dorronix.lvdao.data.json.BaseResult;
import com.dorronix.lvdao.network.NetworkRetMeans;

import flexjson.JSONDeserializer;

/**
 * A request whose answer is checked here: no answer, an empty answer or a non-zero status go to
 * onResultFail as text, the rest to onResultSuccess.
 */
public abstract class BaseHttpRequest implements HttpCallback {

	protected abstract void sendRequest();

	protected abstract void onResultSuccess(byte[] result, int id, Object callbackData);

	protected abstract void onResultFail(String errMsg);

	@Override
	public void onResponse(byte[] result, int status, int id, Object callbackData) {
		// Status 1 is the only success value HttpHelper sends; anything else is shown as the
		// timeout text.
		if (status != 1) {
			onResultFail(AppContext.getInstance().getString(R.string.networktimeout));
		} else if (result == null) {
			onResultFail(AppContext.getInstance().getString(R.string.networkreterror));
		} else {
			JSONDeserializer<BaseResult> deserializer = new JSONDeserializer<BaseResult>();
			BaseResult baseResult = deserializer.deserialize(new String(result), BaseResult.class);
			if (baseResult.getStatus() != 0) {
				onResultFail(NetworkRetMeans.getLoginRetMeans(baseResult.getStatus()));
			} else {
				onResultSuccess(result, id, callbackData);
			}
		}
	}
}
