package com.brilaren.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telterel.util.ServerUrl;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Form POSTs to the job site.
 */
public class HttpUtil {

	/** answer handed over when the request fails; callers parse it as JSON */
	private static final String ERROR_BODY = "{\"status\":\"0\",\"errormsg\":\"网络错误\"}";

	private static final int TIMEOUT = 15000;

	public interface CallBack {
		/**
		 * Called on the main thread with the body of the answer (never null).
		 */
		void onRequestComplete(String result);
	}

	/**
	 * Posts the params url-encoded (UTF-8) on a new thread to url, whose scheme and host are
	 * replaced by the server setting, and hands the answer's body to callBack on the main thread,
	 * where the callers' lists and adapters live.
	 */
	public static void doPostAsyn2(Context context, String url,
			final List<NameValuePair> params, final CallBack callBack) {
		// Swapped once on the calling thread; the worker only uses the final address.
		final String target = ServerUrl.swap(context, url);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result;
				try {
					result = doPost(target, params);
				} catch (Exception e) {
					result = ERROR_BODY;
				}
				final String body = result;
				// With no callback the request is still sent and the answer is dropped.
				if (callBack != null) {
					// Posted to the main looper, so the callback runs on the main thread whichever
					// thread called.
					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							callBack.onRequestComplete(body);
						}
					});
				}
			}
		}, "HttpUtil").start();
	}

	private static String doPost(String url, List<NameValuePair> params)
			throws Exception {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				// The '&' goes only between pairs: two pairs give "a=1&b=2".
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				form.append('=');
				// A null value is sent as an empty one, "name=".
				form.append(URLEncoder.encode(
						pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		}
		byte[] body = form.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			// Sets Content-Length up front; it must equal the bytes written, or the request fails.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Any status other than 200 gives ERROR_BODY and the answer's body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return ERROR_BODY;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			// Runs on success and on exceptions; the exceptions still reach run().
			conn.disconnect();
		}
	}
}
