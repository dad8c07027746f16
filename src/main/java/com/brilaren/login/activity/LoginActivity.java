/*
 * Runs the login screen. It prefills the phone and password from shared preferences, checks them
 * when the login button is pressed, saves them, and posts them to the login endpoint. A success
 * status from that endpoint leads to a second login against the chat service with the same user.
 * Only after the chat login succeeds is the profile stored locally and the next screen opened. The
 * progress dialog shown on submit is dismissed on a rejected status, an HTTP failure, a chat login
 * error, or after navigating away.
 */
package com.brilaren.login.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.telterel.listener.OnBanDoubleClickListener;
import com.telterel.util.CommonUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.brilaren.BeeBaseActivity;
import com.brilaren.R;
import com.brilaren.dao.DBHelper;
import com.brilaren.dao.UserProfileDao;
import com.brilaren.entity.AASubjectLogin;
import com.brilaren.entity.Message;
import com.brilaren.entity.TransferObject;
import com.brilaren.entity.UserProfile;
import com.brilaren.home.activity.HomeActivity;
import com.brilaren.home.activity.NavigateActivity;
import com.brilaren.http.BeeHttpResListener;
import com.brilaren.http.BeeRequest;
import com.brilaren.util.BeeUtils;

public class LoginActivity extends BeeBaseActivity {
	private Button loginBtn;
	private TextView userPhone;
	private TextView userPassword;
	private TextView register;
	private TextView forgetPassword;

	/**
	 * findViews must run first, because initData and initClick both use the view fields it
	 * assigns.
	 */
	@Override
	protected void initViews() {
		findViews();
		initData();
		initClick();
	}

	private void initData() {
		// These read the same "un" and "up" keys that saveUP writes, and default to empty fields
		// when nothing has been saved yet.
		userPhone.setText(sp.getString("un", ""));
		userPassword.setText(sp.getString("up", ""));
	}

	private void initClick() {
		loginBtn.setOnClickListener(new OnBanDoubleClickListener() {

			@Override
			public void onBanDoubleClick(View v) {
				CommonUtil.hideKeyBoard(activity);
				final String phone = userPhone.getText().toString();
				final String pwd = userPassword.getText().toString();
				// Only the length is checked, so any 11 characters pass, e.g. "13800000000"; a
				// 10-character entry shows the phone prompt. The password only has to get past
				// BeeUtils.isEmpty.
				if (phone.length() != 11) {
					CommonUtil.showMessage(context, "请输入正确的手机号");
				} else if (BeeUtils.isEmpty(pwd)) {
					CommonUtil.showMessage(context, "请输入密码");
				} else {
					// The values are saved before the request is sent, so the fields come back
					// prefilled next time even if the server rejects them.
					saveUP(phone, pwd);
					CommonUtil.showSimpleProgressDialog("登陆中,请稍后...",activity);
					String url = "http://203.0.113.15/platform/api/bee/login";
					TransferObject transferObject = new TransferObject();
					AASubjectLogin aaSubjectLogin = new AASubjectLogin();
					aaSubjectLogin.setLoginName(phone);
					aaSubjectLogin.setLoginPassword(pwd);
					transferObject.setAaSubjectLogin(aaSubjectLogin);
					BeeRequest beeRequest = new BeeRequest(url,
							new BeeHttpResListener() {

								@Override
								public void onEnd() {
									
								}

								@Override
								public void onSuccess(TransferObject data) {
									if (data != null) {
										Message message = data.getMessage();
										// On status "S" the dialog stays open; the chat login
										// callbacks in loginChat close it.
										if (message.getStatus().equals("S")) {
											loginSuccess(data);
										} else {
											CommonUtil.showMessage(context,
													message.getMessage());
											CommonUtil
											.dismissSimpleProgressDialog();
										}
									}
								}

								@Override
								public void onFailed(VolleyError error) {
									CommonUtil
											.showMessage(context,
													R.string.server_error_default_msg);
									CommonUtil
									.dismissSimpleProgressDialog();
								}
							}, transferObject);
					beeRequest.execute();
				}
			}
		});
		
		register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,RegisterActivity.class);
				startActivity(intent);
			}
		});
		
		forgetPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,ForgetPasswordActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Two separate edits, each committed synchronously: "un" gets the phone and "up" the password.
	 */
	protected void saveUP(String phone, String pwd) {
		this.sp.edit().putString("un", phone).commit();
		this.sp.edit().putString("up", pwd).commit();
	}

	private void loginSuccess(TransferObject data) {
		UserProfile profile = data.getCurrentUser();
		loginChat(profile);

	}
	
	private void loginChat(final UserProfile profile){
		// The chat account name is the user id turned into a string, e.g. 42 becomes "42". The
		// password is read from the field again at this point, not taken from the value captured
		// on submit.
		EMChatManager.getInstance().login(profile.getUserId()+"", userPassword.getText().toString(), new EMCallBack() {
			
			@Override
			public void onSuccess() {
				// This work is posted to the UI thread because it starts an activity, finishes
				// this one and closes the dialog.
				runOnUiThread(new Runnable() {
					public void run() {
						// "ln" stores the same id string that is used to open the database session
						// where the profile is saved.
						sp.edit().putString("ln", profile.getUserId()+"").commit();
						UserProfileDao profileDao = DBHelper.getDaoSession(context, profile.getUserId()+"").getUserProfileDao();
						profileDao.insertOrReplace(profile);
						Intent intent;
						// "is_f" defaults to true, so NavigateActivity opens unless the flag was
						// explicitly stored as false.
						if (sp.getBoolean("is_f", true)) {
							intent=new Intent(context,NavigateActivity.class);
						}else {
							intent = new Intent(context, HomeActivity.class);
						}
						gotoActivity(intent);
						// Finishing removes the login screen from the back stack. Groups and
						// conversations are loaded after navigation starts, and the dialog is
						// closed last.
						finish();
						EMGroupManager.getInstance().loadAllGroups();
				        EMChatManager.getInstance().loadAllConversations();
				        CommonUtil.dismissSimpleProgressDialog();
					}
				});
			}
			
			@Override
			public void onProgress(int progress, String status) {

			}
			
			// If the chat login fails, the profile is not saved and the screen stays open, even
			// though the HTTP login succeeded; the code and message are not shown to the user.
			@Override
			public void onError(int code, String message) {
				CommonUtil
				.showMessage(context,
						"登陆聊天服务器失败,请稍后再试...");
				CommonUtil
				.dismissSimpleProgressDialog();
			}
		});		
	}

	@Override
	protected boolean isShowNetInfo() {
		return false;
	}

	private void findViews() {
		loginBtn = (Button) findViewById(R.id.login_btn);
		userPhone = (TextView) findViewById(R.id.user_phone);
		userPassword = (TextView) findViewById(R.id.user_password);
		register = (TextView) findViewById(R.id.register);
		forgetPassword = (TextView) findViewById(R.id.forget_password);
	}

	@Override
	protected int getContentView() {
		return R.layout.act_login;
	}

	/**
	 * The title is empty because isHideActonBar hides the action bar on this screen.
	 */
	@Override
	protected String getActionBarTitle() {
		return "";
	}

	@Override
	protected boolean isHideActonBar() {
		return true;
	}
}
