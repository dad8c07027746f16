/*
 * Screen that either changes the signed-in user's password or resets a forgotten one, chosen by
 * the boolean "isForget" intent extra. In reset mode the old-password row is hidden, and the phone
 * and SMS code arrive as extras from ForgetPasswordActivity. In both modes the button checks the
 * fields locally, shows a progress dialog and posts a TransferObject through BeeRequest; the
 * listener's onEnd dismisses the dialog. isForgetPass is only assigned in getActionBarTitle, so
 * initData and initClick pick the right mode only if that method has already run.
 */
package com.brilaren.login.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.telterel.listener.OnBanDoubleClickListener;
import com.telterel.util.CommonUtil;
import com.brilaren.BeeApplication;
import com.brilaren.BeeBaseActivity;
import com.brilaren.R;
import com.brilaren.entity.Message;
import com.brilaren.entity.Sms;
import com.brilaren.entity.TransferObject;
import com.brilaren.entity.UserProfile;
import com.brilaren.http.BeeHttpResListener;
import com.brilaren.http.BeeRequest;

public class ChangePasswordActivity extends BeeBaseActivity {

	private EditText oldPassword, newPassword, newPassword2;
	/**
	 * Set only in reset mode, from the "code" and "phone" extras; otherwise they stay null.
	 */
	private String code;
	private Button changePwdBtn;

	private View oldPwdView;
	private String phone;

	private boolean isForgetPass;

	@Override
	protected void initViews() {
		findViews();
		initData();
		initClick();
	}

	private void initClick() {

		// Two listeners are built. Reset mode skips the old-password check because that field is
		// hidden.
		if (isForgetPass) {
			changePwdBtn.setOnClickListener(new OnBanDoubleClickListener() {

				@Override
				public void onBanDoubleClick(View v) {
					String nPwd = newPassword.getText().toString();
					String nPwd2 = newPassword2.getText().toString();

					// Accepts lengths 8 to 16 inclusive. For example, 7 characters is rejected and
					// 16 passes.
					if (nPwd.length() > 16 || nPwd.length() < 8) {
						CommonUtil.showMessage(context, "请输入8~16位的密码");
						return;
					}

					// Compares the two new entries exactly. Any difference stops the request
					// before it is sent.
					if (!nPwd.equals(nPwd2)) {
						CommonUtil.showMessage(context, "两次输入的密码不一样");
						return;
					}

					resetPassword();
				}
			});
		} else {
			changePwdBtn.setOnClickListener(new OnBanDoubleClickListener() {
				@Override
				public void onBanDoubleClick(View v) {
					String nPwd = newPassword.getText().toString();
					String nPwd2 = newPassword2.getText().toString();
					String oldPwd = oldPassword.getText().toString();

					if (nPwd.length() > 16 || nPwd.length() < 8) {
						CommonUtil.showMessage(context, "请输入8~16位的密码");
						return;
					}
					if (!nPwd.equals(nPwd2)) {
						CommonUtil.showMessage(context, "两次输入的密码不一样");
						return;
					}

					// The old password gets the same 8 to 16 bound, checked only after both new
					// entries pass.
					if (oldPwd.length() > 16 || oldPwd.length() < 8) {
						CommonUtil.showMessage(context, "请输入正确的原始密码");
						return;
					}

					changePwd();

				}
			});

		}
	}

	/**
	 * Sends the current user's profile with the new password already set, plus the old password as
	 * a separate TransferObject field. A reply status of "S" counts as success.
	 */
	private void changePwd() {
		CommonUtil.showSimpleProgressDialog("正在修改密码,请稍后...", activity);
		String nPwd = newPassword.getText().toString();
		String oldPwd = oldPassword.getText().toString();
		String url = "http://203.0.113.10/platform/api/bee/updatePwd";

		UserProfile userProfile = BeeApplication.getCurrentUser(context);
		// This edits the profile object returned by getCurrentUser before the server has confirmed
		// the change.
		userProfile.setUserPassword(nPwd);

		TransferObject data = new TransferObject();
		data.setOldPassword(oldPwd);
		data.setCurrentUser(userProfile);
		BeeRequest request = new BeeRequest(url, new BeeHttpResListener() {

			@Override
			public void onSuccess(TransferObject data) {
				if (data != null && data.getMessage() != null) {
					Message message = data.getMessage();
					if (message.getStatus().equals("S")) {
						CommonUtil.showMessage(context, "修改密码成功,请牢记您的密码");
						// Removes the "ln" entry and stores the new password under "up" with a
						// synchronous commit, before LoginActivity opens.
						sp.edit().remove("ln").putString("up", nPwd).commit();
						Intent intent = new Intent(context, LoginActivity.class);
						// NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return
						// to screens opened before the change.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();

					} else {
						// Any status other than "S" shows the server's own message text.
						CommonUtil.showMessage(context, message.getMessage());
					}

				}
			}

			@Override
			public void onFailed(VolleyError error) {
				CommonUtil.showMessage(context,
						R.string.server_error_default_msg);
			}

			@Override
			public void onEnd() {
				CommonUtil.dismissSimpleProgressDialog();
			}
		}, data);
		request.execute();

	}

	/**
	 * Builds a new profile from the phone number and the new password. It adds an Sms holding the
	 * stored id and the already-validated code, with action type "UF", the same type used when the
	 * code was sent and validated.
	 */
	private void resetPassword() {
		CommonUtil.showSimpleProgressDialog("正在重置密码,请稍后...", activity);
		String nPwd = newPassword.getText().toString();
		String url = "http://203.0.113.10/platform/api/bee/forgetPassword";

		UserProfile userProfile = new UserProfile();
		userProfile.setUserBindingPhone(phone);
		userProfile.setUserPassword(nPwd);

		Sms sms = new Sms();
		// Reads the id saved by ForgetPasswordActivity when the code was sent; 0 if none was
		// stored.
		sms.setSmsId(sp.getInt("forg_s_id", 0));
		sms.setSmsVerificationCode(code);

		TransferObject data = new TransferObject();
		data.setCurrentUser(userProfile);
		data.setSmsObject(sms);
		data.setActionType("UF");

		BeeRequest request = new BeeRequest(url, new BeeHttpResListener() {

			@Override
			public void onSuccess(TransferObject data) {
				if (data != null && data.getMessage() != null) {
					Message message = data.getMessage();
					if (message.getStatus().equals("S")) {
						CommonUtil.showMessage(context, "重置密码成功,请牢记您的密码");
						// Only this screen is finished; ForgetPasswordActivity already finished
						// itself before opening this one.
						finish();

					} else {
						CommonUtil.showMessage(context, message.getMessage());
					}

				}
			}

			@Override
			public void onFailed(VolleyError error) {
				CommonUtil.showMessage(context,
						R.string.server_error_default_msg);
			}

			@Override
			public void onEnd() {
				CommonUtil.dismissSimpleProgressDialog();
			}
		}, data);
		request.execute();

	}

	/**
	 * Only acts in reset mode. Change mode keeps the default button text and shows the
	 * old-password row.
	 */
	private void initData() {
		if (isForgetPass) {
			changePwdBtn.setText("重置密码");
			code = getIntent().getStringExtra("code");
			phone = getIntent().getStringExtra("phone");
			oldPwdView.setVisibility(View.GONE);
		}
	}

	private void findViews() {
		changePwdBtn = (Button) findViewById(R.id.change_pwd_btn);
		oldPassword = (EditText) findViewById(R.id.old_password);
		newPassword = (EditText) findViewById(R.id.password);
		newPassword2 = (EditText) findViewById(R.id.password2);
		oldPwdView = findViewById(R.id.old_pwd_view);
	}

	@Override
	protected int getContentView() {
		return R.layout.act_change_password;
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
		// Besides returning the title, this sets the mode flag that the rest of setup reads.
		isForgetPass = getIntent()
				.getBooleanExtra("isForget", false);
		return isForgetPass ? "重置密码" : "修改密码";
	}
}
