/*
 * The id and callbackData arrive exactly as they were passed to the HttpHelper call, so one
 * callback can tell several requests apart.
 */
package com.dorronix.network;

/**
 * Answer of one HttpHelper request, on the main thread: status 1 with the body when the server
 * answered HTTP 200, otherwise status 0 and a null result.
 */
public interface HttpCallback {
	void onResponse(byte[] result, int status, int id, Object callbackData);
}
