/*
 * Sends one POST and routes the outcome to a BeeHttpResListener. The caller supplies either a
 * ready form map or a TransferObject; execute turns the object into JSON, wraps everything in a
 * PostRequest and adds it to the shared NormalQueue. Volley's success or error callback becomes
 * onSuccess or onFailed on the listener, and onEnd follows either one.
 */
package com.brilaren.http;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telterel.util.Json;
import com.brilaren.entity.TransferObject;

import java.util.HashMap;
import java.util.Map;

public class BeeRequest {

	private TransferObject data;
	private Map<String, String> mMap;
	private String url;
	private BeeHttpResListener responseListener;

	public BeeRequest(String url, BeeHttpResListener mResListener,
			Map<String, String> map) {
		this.mMap = map;
		this.url = url;
		this.responseListener = mResListener;
	}

	public BeeRequest(String url, BeeHttpResListener mResListener,
			TransferObject mt) {
		this.data = mt;
		this.url = url;
		this.responseListener = mResListener;
	}

	public void execute() {
		// A TransferObject takes precedence: the map becomes a new one holding only its JSON under
		// the form field "jsonStr".
		if (data != null) {
			mMap = new HashMap<String, String>();
			mMap.put("jsonStr", Json.get().toString(data));
		}
		PostRequest request = new PostRequest(url,
				new Response.Listener<TransferObject>() {
					@Override
					public void onResponse(TransferObject response) {
						// With a null listener the result is dropped. Otherwise onEnd runs after
						// both outcomes, so callers can close progress UI in one place.
						if (responseListener != null) {
							responseListener.onSuccess(response);
							responseListener.onEnd();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (responseListener != null) {
							responseListener.onFailed(error);
							responseListener.onEnd();
						}
					}
				}, mMap);
		NormalQueue.getInstance().addToQueue(request);
	}
}
