/*
 * Drawer panel that shows the current user's avatar and name, with a settings button and a
 * sendXuQiuBtn that opens AddEventActivity. Views and click handlers are set up once in initViews,
 * but the profile data is reloaded in every onResume, so changes show when the drawer's host
 * returns.
 */
package com.brilaren.home.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telterel.BaseFragment;
import com.telterel.listener.OnBanDoubleClickListener;
import com.telterel.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.brilaren.BeeApplication;
import com.brilaren.R;
import com.brilaren.entity.UserProfile;
import com.brilaren.event.activity.AddEventActivity;
import com.brilaren.setting.activity.SettingUserActivity;

/**
 * 首页抽屉面板fragment
 * 
 * 
 */
public class HomeLeftFragment extends BaseFragment {
	/** 头像 */
	private ImageView userPic;
	/** 用户名 */
	private TextView userName;
	/** 设置按钮 */
	private TextView settingBtn;
	/** 发布需求按钮 */
	private TextView sendXuQiuBtn;

	/**
	 * Built again on each initData call.
	 */
	private DisplayImageOptions options;

	@Override
	protected int getContentView() {
		return R.layout.frag_home_left;
	}

	@Override
	protected void initViews() {
		findViews();
		initClick();
	}

	private void initClick() {
		// Both buttons use OnBanDoubleClickListener and do their work in onBanDoubleClick.
		settingBtn.setOnClickListener(new OnBanDoubleClickListener() {

			@Override
			public void onBanDoubleClick(View v) {
				Intent intent = new Intent(context, SettingUserActivity.class);
				startActivity(intent);
			}
		});
		sendXuQiuBtn.setOnClickListener(new OnBanDoubleClickListener() {
			
			@Override
			public void onBanDoubleClick(View v) {
				Intent intent = new Intent(context, AddEventActivity.class);
				// The event type is passed as the "eventType" extra with the value "xuqiu".
				intent.putExtra("eventType", "xuqiu");
				startActivity(intent);
			}
		});
	}

	private void initData() {
		// The logo shows for an empty URI, on failure and while loading; the image is cached in
		// memory and on disk, with corners rounded by the set_user_pic_size dimension.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.logo)
				.showImageOnFail(R.drawable.logo)
				.showImageOnLoading(R.drawable.logo).cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer((int) context.getResources().getDimension(R.dimen.set_user_pic_size)))
				.build();
		// When there is no current user, the views keep whatever they showed before.
		UserProfile user = BeeApplication.getCurrentUser(context);
		if (user != null) {
			ImageLoaderUtil.getInstance().displayImg(userPic,
					user.getUserPic(), options);
			userName.setText(user.getUserName());
			// The publish button is visible only for user levels "A" and "D"; every other level
			// hides it.
			if (user.getUserLevel().equals("A")
					|| user.getUserLevel().equals("D")) {
				sendXuQiuBtn.setVisibility(View.VISIBLE);
			} else {
				sendXuQiuBtn.setVisibility(View.GONE);
			}
		}
	}

	private void findViews() {
		userPic = (ImageView) findViewById(R.id.user_pic);
		userName = (TextView) findViewById(R.id.user_name);
		settingBtn = (TextView) findViewById(R.id.setting_btn);
		sendXuQiuBtn = (TextView) findViewById(R.id.send_xuqiu_btn);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the avatar, name and button visibility on every resume, not only on creation.
		initData();
	}
}
