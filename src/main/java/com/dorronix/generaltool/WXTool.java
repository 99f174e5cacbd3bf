/*
 * Builds one IWXAPI the first time getInstance is called, using the application context, registers
 * the app id with it, and reuses it for every send. shareTextToSession wraps the text in a
 * WXTextObject inside a WXMediaMessage. It tags the request with a time-based transaction and a
 * scene, and returns whether sendReq accepted it.
 */
package com.dorronix.generaltool;

import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Sends text to WeChat through the WeChat Open SDK. The app id is the system property
 * lvdao.wx.appid.
 */
public class WXTool {

	private static WXTool mInstance;

	private IWXAPI mApi;

	public static WXTool getInstance() {
		if (mInstance == null) {
			mInstance = new WXTool();
		}
		return mInstance;
	}

	private WXTool() {
		String appId = System.getProperty("lvdao.wx.appid", "");
		mApi = WXAPIFactory.createWXAPI(AppContext.getInstance().getApplicationContext(), appId, true);
		mApi.registerApp(appId);
	}

	/**
	 * Sends the text to a chat (toSession) or to the moments; returns the SDK's answer.
	 */
	public boolean shareTextToSession(String text, boolean toSession) {
		WXTextObject textObject = new WXTextObject();
		textObject.text = text;
		WXMediaMessage message = new WXMediaMessage(textObject);
		message.description = text;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Prefixing "text" to the current millisecond count gives each send its own transaction
		// string.
		req.transaction = "text" + System.currentTimeMillis();
		req.message = message;
		req.scene = toSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

		boolean ret = mApi.sendReq(req);
		Log.v("dog", "wx share to " + (toSession ? "session" : "timeline") + ": " + ret);
		return ret;
	}
}
