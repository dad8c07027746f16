package com.brilaren;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.brilaren.dao.DBHelper;
import com.brilaren.entity.UserProfile;
import com.brilaren.services.UploadObjectServices;
import com.brilaren.services.UploadResServices;
import com.brilaren.util.BeeUtils;
import com.easemob.chat.EMChat;
import com.telterel.util.ImageLoaderUtil;
import com.videogo.openapi.EzvizAPI;

import cn.jpush.android.api.JPushInterface;

/**
 * The app's Application: starts the chat, push, image loader and camera SDKs, keeps the Volley
 * queue and tells who is logged in (SharedPreferences "sp", key "ln" = the user id, which is also
 * the name of that user's database).
 */
public class BeeApplication extends Application {

	/** bound by HomeActivity */
	public static UploadObjectServices uploadObjService;
	/** bound by HomeActivity */
	public static UploadResServices uploadResService;

	/**
	 * Set by onCreate; null until the Application has been created.
	 */
	private static BeeApplication instance;

	private RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the SDK inits so that getInstance() already works if any of them calls back
		// into the app.
		instance = this;
		EMChat.getInstance().init(this);
		JPushInterface.init(this);
		ImageLoaderUtil.init(this);
		EzvizAPI.init(this, "");
	}

	public static BeeApplication getInstance() {
		return instance;
	}

	/**
	 * The Volley queue of the platform requests (made on first use).
	 */
	public synchronized RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		return requestQueue;
	}

	/**
	 * @return the logged-in user's id ("" when logged out); also the name of his database
	 */
	public static String getDBName(Context context) {
		return context.getSharedPreferences("sp", Context.MODE_PRIVATE)
				.getString("ln", "");
	}

	/**
	 * @return the logged-in user's profile from his database, null when logged out
	 */
	public static UserProfile getCurrentUser(Context context) {
		String dbName = getDBName(context);
		if (BeeUtils.isEmpty(dbName)) {
			return null;
		}
		long userId;
		// The user id is the key of his own profile row; a stored name that is not a number gives
		// null rather than throwing.
		try {
			userId = Long.parseLong(dbName);
		} catch (NumberFormatException e) {
			return null;
		}
		return DBHelper.getDaoSession(context, dbName).getUserProfileDao()
				.load(userId);
	}
}
