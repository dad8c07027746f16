/*
 * Callback contract for a BeeRequest: one success or failure result, then an optional onEnd hook.
 */
package com.brilaren.http;

import com.android.volley.VolleyError;
import com.brilaren.entity.TransferObject;

public abstract class BeeHttpResListener {
	public void onEnd() {

	}

	public abstract void onSuccess(TransferObject data);

	public abstract void onFailed(VolleyError error);

}
