/*
 * Fetches profiles for the user ids carried in the broadcast and caches them locally. onReceive
 * posts the ids with the current user to the user-list endpoint, stores each returned profile, and
 * then sends a completion broadcast.
 */
package com.brilaren.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.brilaren.BeeApplication;
import com.brilaren.Constants;
import com.brilaren.dao.DBHelper;
import com.brilaren.dao.UserProfileDao;
import com.brilaren.entity.TransferObject;
import com.brilaren.http.BeeHttpResListener;
import com.brilaren.http.BeeRequest;

import java.util.List;

public class GetUserInfoReceiver extends BroadcastReceiver {

	private UserProfileDao userProfileDao;
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		
		userProfileDao = DBHelper.getDaoSession(context, BeeApplication.getDBName(context)).getUserProfileDao();
		// A missing or empty "userIds" extra makes the receiver do nothing: no request is made and
		// no broadcast is sent.
		List<String> userIds = intent.getStringArrayListExtra("userIds");
		if (userIds != null && userIds.size() > 0) {
			String url = "http://203.0.113.10/platform/api/bee/userList";
			TransferObject data = new TransferObject();
			data.setCurrentUser(BeeApplication.getCurrentUser(context));
			data.setUserIds(userIds);
			BeeRequest beeRequest = new BeeRequest(url, new BeeHttpResListener() {

				@Override
				public void onSuccess(TransferObject data) {
					// Profiles whose id text equals the value stored under "ln" in the "sp"
					// preferences are not written; every other profile is inserted or replaces the
					// stored row.
					String currentId = context.getSharedPreferences("sp", Context.MODE_PRIVATE).getString("ln", "");
					for (int i = 0; i < data.getUsers().size(); i++) {
						if (!data.getUsers().get(i).getUserId().toString().equals(currentId)) {
							userProfileDao.insertOrReplace(data.getUsers().get(i));
						}
					}
					
					// Sent only after the loop has stored the returned profiles, so listeners can
					// read them from the table.
					Intent intent = new Intent(Constants.BroadCast_Intent.ON_GET_USERS_INFO_COMPLETED);
					context.sendBroadcast(intent);
				}

				// Failures are ignored: nothing is stored and the completion broadcast is not
				// sent.
				@Override
				public void onFailed(VolleyError error) {
					
				}
				
			}, data);
			beeRequest.execute();
		}
	}

}
