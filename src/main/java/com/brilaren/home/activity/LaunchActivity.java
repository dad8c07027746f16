/*
 * Shows a launch image and then routes to the home or login screen after a two-second pause.
 * initViews picks the image from the "launch" row of the config table in the database named by
 * BeeApplication.getDBName. It uses the bundled drawable whenever there is no database name, no
 * row, an empty URL or no disk-cached copy. checkLogin then posts a delayed message that the
 * handler turns into the next activity, and onDestroy drops that message if the activity goes away
 * first.
 */
package com.brilaren.home.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.telterel.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.brilaren.BeeApplication;
import com.brilaren.BeeBaseActivity;
import com.brilaren.R;
import com.brilaren.dao.ConfigModelDao;
import com.brilaren.dao.DBHelper;
import com.brilaren.dao.UserProfileDao;
import com.brilaren.entity.ConfigModel;
import com.brilaren.entity.UserProfile;
import com.brilaren.login.activity.LoginActivity;
import com.brilaren.util.BeeUtils;

import java.util.List;

public class LaunchActivity extends BeeBaseActivity {
	private ImageView launchImg;
	private ConfigModelDao configModelDao;
	/**
	 * Any code other than 1, including the 2 that checkLogin sends, leads to LoginActivity;
	 * finish() afterwards keeps this splash screen out of the back stack.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 1: a stored login is valid, go home; otherwise go to login
			if (msg.what == 1) {
				Intent intent = new Intent(context, HomeActivity.class);
				gotoActivity(intent);
			} else {
				Intent intent = new Intent(context, LoginActivity.class);
				gotoActivity(intent);
			}
			finish();
		}

	};

	@Override
	protected void backEffect() {

	}

	@Override
	protected int getContentView() {
		return R.layout.act_launch;
	}

	@Override
	protected boolean isHideActonBar() {
		return true;
	}

	@Override
	protected String getActionBarTitle() {
		return null;
	}

	@Override
	protected void initViews() {
		launchImg = (ImageView) findViewById(R.id.launch_img);
		// An empty name means there is no database to query, so the final else falls back to the
		// bundled drawable.
		String dbName = BeeApplication.getDBName(context);
		if (!BeeUtils.isEmpty(dbName)) {
			configModelDao = DBHelper.getDaoSession(context, dbName).getConfigModelDao();
			List<ConfigModel> list = configModelDao.queryBuilder().where(ConfigModelDao.Properties.ConfigKey.eq("launch")).list();
			if (list != null && list.size() > 0) {
				String url = list.get(0).getConfigValue();
				if (BeeUtils.isEmpty(url)) {
					launchImg.setImageResource(R.drawable.launch);
				} else {
					// The remote image is used only when it is already in the image loader's disk
					// cache, so an uncached URL is not fetched here and the default drawable is
					// shown instead.
					if (DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache()) != null) {
						ImageLoaderUtil.getInstance().displayImg(launchImg, url);
					} else {
						launchImg.setImageResource(R.drawable.launch);
					}
				}
			} else {
				launchImg.setImageResource(R.drawable.launch);
			}
		} else {
			launchImg.setImageResource(R.drawable.launch);
		}
		checkLogin();
	}

	private void checkLogin() {
		boolean isLogin = false;
		// The saved "ln" value serves both as the database name and as the numeric key of the
		// UserProfile row; Long.parseLong throws if it is not a number.
		String id = sp.getString("ln", "");
		if (!BeeUtils.isEmpty(id)) {
			UserProfileDao userProfileDao = DBHelper.getDaoSession(context, id).getUserProfileDao();
			UserProfile up = userProfileDao.load(Long.parseLong(id));
			if (up != null) {
				isLogin = true;
			}
		}
		// A missing or unknown profile also clears "ln", so later launches skip the lookup; either
		// way the handler fires 2000 ms later.
		if (!isLogin) {
			sp.edit().remove("ln").commit();
			handler.sendEmptyMessageDelayed(2, 2000);
		} else {
			handler.sendEmptyMessageDelayed(1, 2000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending message, so leaving within the two seconds cannot
		// start Home or Login from a destroyed activity.
		handler.removeCallbacksAndMessages(null);
	}
}
