/*
 * Callback contract that receives an HTTP request's status and response body.
 */
package com.telterel.listener;

public interface HttpResponseListener {

	void onSuccess(final int status, final String response);
	
	void onFailure(int status, Throwable throwable, String response);
}
