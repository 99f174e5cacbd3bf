/*
 * Builds a full URL from the base and a path, then hands the URL, headers, content type and body
 * to request, which runs the exchange on a shared cached thread pool. The worker reads the body
 * only on HTTP 200. It posts the callback to the main looper both after success and after an
 * IOException. GET and form POST differ only in where the encoded parameters go, and post_file
 * wraps raw bytes in one multipart part.
 */
package com.dorronix.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests to the app's server. The base address is the system property lvdao.server, read at
 * each request; a path is taken under it, "api" and "/api" alike. Requests run on a background
 * thread and the callback runs on the main thread.
 */
public class HttpHelper {

	private static final ExecutorService mExecutor = Executors.newCachedThreadPool();

	public static void lvdaoHttp_Get(String path, Map<String, String> params, HttpCallback cb, int id, Object data) {
		String query = encode(params);
		// A map that is empty, or has only null values, adds no "?"; e.g. {a=1} gives path?a=1.
		request(getUrl(path) + (query.isEmpty() ? "" : "?" + query), null, null, null, cb, id, data);
	}

	public static void lvdaoHttp_Post(String path, Map<String, String> params, Map<String, String> headers,
			HttpCallback cb, int id, Object data) {
		// The body uses the same encoding a GET puts in the query, sent as UTF-8 bytes. headers
		// may be null.
		request(getUrl(path), headers, "application/x-www-form-urlencoded", utf8(encode(params)), cb, id, data);
	}

	/**
	 * Sends the bytes as a multipart/form-data file "head.jpg" (image/jpeg) in the given field.
	 */
	public static void post_file(String path, String field, byte[] bytes, HttpCallback cb, int id, Object data) {
		String boundary = "----lvdao" + System.currentTimeMillis();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			body.write(utf8("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + field + "\"; filename=\"head.jpg\"\r\n"
					+ "Content-Type: image/jpeg\r\n\r\n"));
			body.write(bytes);
			body.write(utf8("\r\n--" + boundary + "--\r\n"));
		} catch (IOException e) {
			// a ByteArrayOutputStream does not throw
		}
		request(getUrl(path), null, "multipart/form-data; boundary=" + boundary, body.toByteArray(), cb, id, data);
	}

	private static String getUrl(String path) {
		String base = System.getProperty("lvdao.server", "http://127.0.0.1:8080");
		// Inserts a slash only when path lacks one, so "api" and "/api" both end in "/api".
		return base + (path.startsWith("/") ? path : "/" + path);
	}

	/**
	 * UTF-8 form encoding; a null value is left out.
	 */
	private static String encode(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				// The separator goes before every pair except the first one written, so skipped
				// entries leave no stray "&". E.g. {a=1, b=null, c=x y} gives a=1&c=x+y, in map
				// iteration order.
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	private static byte[] utf8(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A GET when body is null, otherwise a POST of body with the given content type.
	 */
	private static void request(final String url, final Map<String, String> headers, final String contentType,
			final byte[] body, final HttpCallback cb, final int id, final Object data) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				byte[] result = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// A silent server leads to status 0 once a 10 s connect or read wait runs out.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// Caller headers are set first, so a Content-Type among them is replaced by
					// the one set for a body.
					if (headers != null) {
						for (Map.Entry<String, String> entry : headers.entrySet()) {
							conn.setRequestProperty(entry.getKey(), entry.getValue());
						}
					}
					// The method, doOutput and the body write must all come before
					// getResponseCode, which completes the request.
					if (body != null) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", contentType);
						OutputStream out = conn.getOutputStream();
						out.write(body);
						out.close();
					}
					// Any other status, even 201 or 204, leaves result null and is reported as
					// status 0 with no body.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						result = readAll(conn.getInputStream());
					}
					conn.disconnect();
				} catch (IOException e) {
					Log.w("dog", "request failed: " + url, e);
				}
				final byte[] answer = result;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						cb.onResponse(answer, answer != null ? 1 : 0, id, data);
					}
				});
			}
		});
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
