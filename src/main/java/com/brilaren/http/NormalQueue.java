/*
 * Lazily created singleton whose addToQueue hands each Volley request to the RequestQueue owned by
 * BeeApplication; this class keeps no queue of its own.
 */
package com.brilaren.http;

import com.android.volley.Request;
import com.brilaren.BeeApplication;

/**
 * Queues the platform requests on the application's Volley RequestQueue.
 */
public class NormalQueue {

	private static NormalQueue instance;

	private NormalQueue() {
	}

	public static synchronized NormalQueue getInstance() {
		if (instance == null) {
			instance = new NormalQueue();
		}
		return instance;
	}

	public void addToQueue(Request<?> request) {
		BeeApplication.getInstance().getRequestQueue().add(request);
	}
}
