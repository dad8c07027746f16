/*
 * Shows the signed-in user's profile and lets the user change picture, nickname, gender or
 * password, or log out. Each profile change sets a field on the current user and sends the profile
 * through updateUser. A reply carrying a user is saved to the local profile table, and the screen
 * is redrawn from the current user. A new picture passes through the image chooser, the crop
 * screen, a token request and an upload before updateUser stores its URL.
 */
package com.brilaren.setting.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.telterel.image.chooser.ImageChooserActivity;
import com.telterel.listener.OnBanDoubleClickListener;
import com.telterel.util.CommonUtil;
import com.telterel.util.ImageLoaderUtil;
import com.telterel.util.ServerUrl;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.brilaren.BeeApplication;
import com.brilaren.BeeBaseActivity;
import com.brilaren.R;
import com.brilaren.dao.DBHelper;
import com.brilaren.dao.UserProfileDao;
import com.brilaren.entity.TransferObject;
import com.brilaren.entity.UserProfile;
import com.brilaren.http.BeeHttpResListener;
import com.brilaren.http.BeeRequest;
import com.brilaren.login.activity.ChangePasswordActivity;
import com.brilaren.login.activity.LoginActivity;
import com.brilaren.util.BeeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SettingUserActivity extends BeeBaseActivity {

	private TextView userName;
	private TextView userPhone;
	private TextView userGender;
	private ImageView userPic;
	private Button logout;
	private View updatePic;
	private View changeName;
	private View changeGender;
	private View changePwd;

	/**
	 * Round-corner display options, built once in initData and used for each avatar load.
	 */
	private DisplayImageOptions options;
	/**
	 * Non-cancelable dialog shown during the picture upload; its text carries the upload
	 * percentage.
	 */
	private ProgressDialog progressDialog;
	private UserProfileDao userProfileDao;

	@Override
	protected void initViews() {
		// Views are bound first, because initData fills them and initClick attaches handlers to
		// them.
		findViews();
		initData();
		initClick();
	}

	private void initClick() {
		logout.setOnClickListener(new OnBanDoubleClickListener() {

			@Override
			public void onBanDoubleClick(View v) {
				// A progress dialog covers the asynchronous chat logout; both the success and
				// error callbacks dismiss it.
				CommonUtil.showSimpleProgressDialog("正在退出...", activity);
				EMChatManager.getInstance().logout(new EMCallBack() {

					@Override
					public void onSuccess() {
						// Removes the stored "ln" preference and drops the database connection.
						// Then NEW_TASK with CLEAR_TASK makes the login screen replace every
						// activity in the task.
						sp.edit().remove("ln")
								.commit();
						DBHelper.clearDBConnect();
						CommonUtil.dismissSimpleProgressDialog();
						Intent intent = new Intent(context, LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();
					}

					@Override
					public void onError(int arg0, String arg1) {
						CommonUtil.dismissSimpleProgressDialog();
						CommonUtil.showMessage(context,
								R.string.server_error_default_msg);
					}

					@Override
					public void onProgress(int arg0, String arg1) {
					}
				});
			}
		});
		updatePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ImageChooserActivity.class);
				// Limits the chooser to one picture; request code 1 sends its result to the crop
				// step in onActivityResult.
				intent.putExtra(ImageChooserActivity.MAX_SIZE, 1);
				startActivityForResult(intent, 1);
			}
		});
		changeGender.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(activity)
						.setTitle("性别")
						.setItems(new String[] { "女", "男" },
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										UserProfile profile = BeeApplication
												.getCurrentUser(context);
										profile.setUserGender(String
												.valueOf(which));
										updateUser(profile);
									}
								}).show();
			}
		});
		changeName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final EditText customTitleView = (EditText) inflater.inflate(
						R.layout.dialog_edit_text, null);
				// The filter stops typing at five characters; the length check below applies the
				// same limit again.
				customTitleView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5)});
				new AlertDialog.Builder(activity)
						.setTitle("修改昵称")
						.setView(customTitleView)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										String name = customTitleView.getText()
												.toString();
										// An empty name gets a message and no request; a valid
										// name is set on the current user and sent.
										if (BeeUtils.isEmpty(name)) {
											CommonUtil.showMessage(context,
													"请输入昵称");
										} else if (name.length() > 5) {
											CommonUtil.showMessage(context,
													"昵称不允许超过5个字");
										} else {
											UserProfile profile = BeeApplication
													.getCurrentUser(context);
											profile.setUserName(name);
											updateUser(profile);
											dialog.dismiss();
										}
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}
		});
		changePwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ChangePasswordActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results are handled; a cancelled chooser or crop does nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				ArrayList<String> photoUris = data
						.getStringArrayListExtra("RESULT_PICS_ARRAY");
				if (photoUris != null && photoUris.size() > 0) {
					// Only the first path is used. It goes to the crop screen, whose result comes
					// back with CommonUtil.REQUEST_CROP.
					String photo = photoUris.get(0);
					CommonUtil
							.gotoCropImg(Uri.fromFile(new File(photo)), activity);
				}
			} else if (requestCode == CommonUtil.REQUEST_CROP) {
				// result of the crop screen
				progressDialog.setMessage("正在上传0%...");
				progressDialog.show();
				// The cropped Bitmap is read from the "data" extra before the token request, so
				// the callback can upload it once a token arrives.
				Bitmap photo = (Bitmap) data.getExtras().get("data");
				String url = "http://203.0.113.10/platform/api/bee/getQiniuToken";
				BeeRequest beeRequest = new BeeRequest(url,
						new BeeHttpResListener() {

							@Override
							public void onSuccess(TransferObject data) {
								// The upload needs a non-empty token; any other reply shows the
								// error and closes the dialog.
								if (data != null
										&& !BeeUtils.isEmpty(data
												.getQiniuToken())) {
									uploadImg(photo, data);
								} else {
									CommonUtil.showMessage(
											context,
											"上传失败,请稍后再试...");
									progressDialog.dismiss();
								}
							}

							@Override
							public void onFailed(VolleyError error) {
								CommonUtil.showMessage(
										context, "上传失败,请稍后再试...");
								progressDialog.dismiss();
							}
						}, new HashMap());
				beeRequest.execute();
			}
		}
	}

	/**
	 * Uploads the bitmap's bytes under a key made of the current milliseconds plus a fixed suffix.
	 * On success, the URL built from the key becomes the user's picture through updateUser. The
	 * dialog closes in both outcomes, before updateUser gets its reply.
	 */
	private void uploadImg(Bitmap photo, TransferObject data) {
		String token = data.getQiniuToken();
		UploadManager manager = new UploadManager(ServerUrl.qiniuConfig(context));
		manager.put(CommonUtil.getBitmap2Bytes(photo), 
				System.currentTimeMillis() + "_android", token,
				new UpCompletionHandler() {
					public void complete(String key, ResponseInfo info,
							JSONObject res) {
						if (info.isOK()) {
							String picUrl = "http://media.bee.example/"
									+ key;
							UserProfile profile = BeeApplication
									.getCurrentUser(context);
							profile.setUserPic(picUrl);
							updateUser(profile);
						} else {
							CommonUtil.showMessage(
									context, "上传失败,请稍后再试...");
						}
						progressDialog.dismiss();
					}
				}, new UploadOptions(null, null, false, new UpProgressHandler() {
					@Override
					public void progress(String arg0, double per) {
						// per is a fraction from 0 to 1, so 0.5 displays as "50.0%".
						progressDialog.setMessage("正在上传" + per * 100 + "%...");
					}
				}, null));
	}

	/**
	 * Sends the whole profile as the current user of a transfer object. Only a reply carrying a
	 * user updates the local table and refreshes the screen. An empty reply changes nothing on
	 * screen, and a failure shows the default server error.
	 */
	private void updateUser(UserProfile profile) {
		String url = "http://203.0.113.10/platform/api/bee/updateUser";
		TransferObject data = new TransferObject();
		data.setCurrentUser(profile);
		BeeRequest beeRequest = new BeeRequest(url, new BeeHttpResListener() {

			@Override
			public void onSuccess(TransferObject data) {
				if (data != null && data.getCurrentUser() != null) {
					UserProfile userProfile = data.getCurrentUser();
					userProfileDao.update(userProfile);
					initUserInfo();
				}
			}

			@Override
			public void onFailed(VolleyError error) {
				CommonUtil.showMessage(context,
						R.string.server_error_default_msg);
			}
		}, data);
		beeRequest.execute();
	}

	private void initData() {
		// The logo is shown while loading, for an empty URL and on failure; images are cached in
		// memory and on disk, and the corner radius equals the picture size dimension.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.logo)
				.showImageOnFail(R.drawable.logo)
				.showImageOnLoading(R.drawable.logo)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(
						new RoundedBitmapDisplayer((int) context
								.getResources().getDimension(
										R.dimen.set_user_pic_size)))
				.build();
		// initUserInfo reads only the current user and the options, so it can run before the DAO
		// and dialog are created.
		initUserInfo();
		userProfileDao = DBHelper.getDaoSession(context,
				BeeApplication.getDBName(context)).getUserProfileDao();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	private void initUserInfo() {
		UserProfile userProfile = BeeApplication.getCurrentUser(context);
		userName.setText(userProfile.getUserName());
		userPhone.setText(userProfile.getUserBindingPhone());
		ImageLoaderUtil.getInstance().displayImg(userPic,
				userProfile.getUserPic(), options);
		// An empty gender or "1" shows the male label; any other value shows the female label.
		if (BeeUtils.isEmpty(userProfile.getUserGender())
				|| userProfile.getUserGender().equals("1")) {
			userGender.setText("男");
		} else {
			userGender.setText("女");
		}
	}

	private void findViews() {
		userName = (TextView) findViewById(R.id.user_name);
		userPhone = (TextView) findViewById(R.id.user_phone);
		userGender = (TextView) findViewById(R.id.user_gender);
		userPic = (ImageView) findViewById(R.id.user_pic);
		logout = (Button) findViewById(R.id.logout_btn);
		updatePic = findViewById(R.id.update_pic);
		changeName = findViewById(R.id.update_name);
		changeGender = findViewById(R.id.update_gender);
		changePwd = findViewById(R.id.change_pwd);
	}

	@Override
	protected int getContentView() {
		return R.layout.act_setting_user;
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setHomeButtonEnabled(true);
	}

	@Override
	protected String getActionBarTitle() {
		return "设置";
	}
}
