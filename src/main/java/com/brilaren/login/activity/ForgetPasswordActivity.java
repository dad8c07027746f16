/*
 * First step of password recovery. The user enters an 11-digit phone number and asks for an SMS
 * code. The 6-digit code is then validated with the server, and on success the phone and code go
 * to ChangePasswordActivity in reset mode and this screen finishes. The SMS id returned when a
 * code is sent is saved in SharedPreferences under "forg_s_id", and both the validation request
 * and the later reset request read it. Before each send, a timer value is stored under
 * "forg_s_time" and handed to GetCodeBtnHandler along with the send button.
 */
package com.brilaren.login.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.telterel.listener.OnBanDoubleClickListener;
import com.telterel.util.CommonUtil;
import com.brilaren.BeeBaseActivity;
import com.brilaren.Constants;
import com.brilaren.R;
import com.brilaren.entity.Sms;
import com.brilaren.entity.TransferObject;
import com.brilaren.entity.UserProfile;
import com.brilaren.handler.GetCodeBtnHandler;
import com.brilaren.http.BeeHttpResListener;
import com.brilaren.http.BeeRequest;

public class ForgetPasswordActivity extends BeeBaseActivity {

	private TextView sendSms;
	private EditText phone;
	private EditText code;
	private Button nextBtn;

	@Override
	protected void initViews() {
		findViews();
		initClick();
	}

	private void initClick() {

		sendSms.setOnClickListener(new OnBanDoubleClickListener() {
			@Override
			public void onBanDoubleClick(View v) {
				String phoneNum = phone.getText().toString();
				// Only the length is checked. Any 11 characters pass, and anything else shows an
				// error without sending.
				if (phoneNum.length() != 11) {
					CommonUtil.showMessage(context, "请输入正确的手机号");
				} else {
					// Writes Constants.SMS_TIME under "forg_s_time" before starting the handler,
					// so the handler is built with the fresh value.
					sp.edit().putInt("forg_s_time", Constants.SMS_TIME).commit();
					initCodeTime(v);
					sendSms();
				}
			}
		});

		nextBtn.setOnClickListener(new OnBanDoubleClickListener() {
			@Override
			public void onBanDoubleClick(View v) {
				if(validate()){
					validateCode();
				}
			}
		});
		
		// Also posts to the handler once during setup, using whatever "forg_s_time" value is
		// already stored.
		initCodeTime(sendSms);

	}
	/**
	 * Each call creates a new handler bound to the "forg_s_time" key and posts one Message whose
	 * obj is the view it works on.
	 */
	private void initCodeTime(View v) {
		GetCodeBtnHandler getCodeBtnHandler = new GetCodeBtnHandler(
				"forg_s_time", sp, context);
		Message msg = new Message();
		msg.obj = v;
		getCodeBtnHandler.sendMessage(msg);
	}

	private void validateCode() {
		CommonUtil.showSimpleProgressDialog("正在为您验证,请稍后...", activity, false);
		final String phoneNum = phone.getText().toString();
		final String c = code.getText().toString();
		
		String url = "http://203.0.113.10/platform/api/bee/validateForgetPassCode";
		TransferObject data = new TransferObject();
		data.setActionType("UF");

		UserProfile userProfile = new UserProfile();
		userProfile.setUserBindingPhone(phoneNum);

		Sms sms = new Sms();
		// Pairs the typed code with the id saved by a successful send. If no send has succeeded,
		// the stored default of 0 is sent.
		sms.setSmsId(sp.getInt("forg_s_id", 0));
		sms.setSmsVerificationCode(c);

		data.setSmsObject(sms);
		data.setCurrentUser(userProfile);

		BeeRequest request = new BeeRequest(url, new BeeHttpResListener() {

			@Override
			public void onSuccess(TransferObject data) {
				if (data != null && data.getMessage() != null) {
					com.brilaren.entity.Message message = data.getMessage();
					if (message.getStatus().equals("S")) {
						Intent intent = new Intent(context, ChangePasswordActivity.class);
						// Phone and code are passed on because the reset request in
						// ChangePasswordActivity sends them again.
						intent.putExtra("code", c);
						intent.putExtra("phone", phoneNum);
						intent.putExtra("isForget", true);
						startActivity(intent);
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
	 * No progress dialog and no onEnd override here. The default onEnd does nothing, so nothing
	 * needs dismissing.
	 */
	private void sendSms() {
		String phoneNum = phone.getText().toString();

		String url = "http://203.0.113.10/platform/api/bee/sendVCode";
		TransferObject data = new TransferObject();
		data.setActionType("UF");

		UserProfile userProfile = new UserProfile();
		userProfile.setUserBindingPhone(phoneNum);

		data.setCurrentUser(userProfile);

		BeeRequest request = new BeeRequest(url, new BeeHttpResListener() {

			@Override
			public void onSuccess(TransferObject data) {
				if (data != null && data.getMessage() != null) {
					com.brilaren.entity.Message message = data.getMessage();
					if (message.getStatus().equals("S")) {
						Sms sms = data.getSmsObject();
						// Stores the server's SMS id so later validate and reset requests can
						// refer to this code.
						sp.edit()
								.putInt("forg_s_id", sms.getSmsId())
								.commit();
						CommonUtil.showMessage(context, "验证码已经发送到您的手机上", Toast.LENGTH_LONG);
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

		}, data);

		request.execute();

	}
	/**
	 * Returns true only when the phone has 11 characters and the code has 6. Checks stop at the
	 * first failure: a 10-character phone shows the phone message, and the code is not examined.
	 */
	private boolean validate() {
		String phoneNum = phone.getText().toString();
		String c = code.getText().toString();
		if (phoneNum.length() != 11) {
			CommonUtil.showMessage(context, "请输入正确的手机号");
		}else if(c.length() != 6){
			CommonUtil.showMessage(context, "请输入正确的验证码");
		}else{
			return true;
		}
		return false;
	}
	private void findViews() {
		phone = (EditText) findViewById(R.id.phone);
		code = (EditText) findViewById(R.id.code);
		sendSms = (TextView) findViewById(R.id.send_sms);
		nextBtn = (Button) findViewById(R.id.forget_pass_next_btn);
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
	protected int getContentView() {
		return R.layout.act_forget_pass;
	}

	@Override
	protected String getActionBarTitle() {
		return "忘记密码";
	}

}
