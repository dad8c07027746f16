/*
 * Volley request that POSTs form parameters and parses the reply body as JSON into a
 * TransferObject. The given URL first passes through ServerUrl.swap with the application instance.
 * Volley reads the body from getParams and calls parseNetworkResponse off the main thread. It then
 * calls deliverResponse or deliverError, which pass the result to the two listeners stored at
 * construction. Caching is turned off, so each request goes to the network.
 */
package com.brilaren.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.telterel.util.Json;
import com.telterel.util.ServerUrl;
import com.brilaren.BeeApplication;
import com.brilaren.entity.TransferObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class PostRequest extends Request<TransferObject> {
	private Response.Listener<TransferObject> mListener;
	private Map<String, String> mMap;
	private Response.ErrorListener errorListener;

	public PostRequest(String url, Response.Listener<TransferObject> listener,
			Response.ErrorListener errorListener, Map<String, String> map) {
		// Volley also keeps errorListener itself. The field copy exists because deliverError is
		// overridden and calls it directly.
		super(Method.POST, ServerUrl.swap(BeeApplication.getInstance(), url), errorListener);
		mListener = listener;
		mMap = map;
		this.errorListener = errorListener;
		setShouldCache(false);
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// The map from BeeRequest is used as-is as the form-encoded body.
		return mMap;
	}

	@Override
	protected Response<TransferObject> parseNetworkResponse(
			NetworkResponse response) {

		String parsed;
		Response<TransferObject> res;
		try {
			// Decodes with the charset named in the Content-Type header. If the header names none,
			// Volley's default charset is used.
			parsed = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			res = Response.success(Json.get().toObject(parsed,
					TransferObject.class),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			res = Response.error(new ParseError(e));
		}
		return res;
	}

	@Override
	protected void deliverResponse(TransferObject response) {
		mListener.onResponse(response);
	}

	@Override
	public void deliverError(VolleyError error) {
		error.getMessage();

		errorListener.onErrorResponse(error);
	}

}
