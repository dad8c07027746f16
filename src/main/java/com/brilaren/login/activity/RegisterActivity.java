/*
 * Runs the registration screen. The send-code button checks the phone and resets a countdown value
 * in shared preferences under "reg_s_time". It then starts GetCodeBtnHandler on that key and
 * requests a verification code. When the request succeeds, the returned SMS id is kept under
 * "reg_s_id". The register button validates all four fields and posts the profile together with
 * the typed code and that stored id. Success closes the screen.
 */
package com.brilaren.login.activity;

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
import com.brilaren.util.BeeUtils;

public class RegisterActivity extends BeeBaseActivity {
	private EditText phone;
	private EditText userName;
	private EditText password;
	private EditText code;
	private Button registerBtn;
	private TextView sendSms;

	@Override
	protected void initViews() {
		// findViews must come first, because initClick attaches listeners to the fields it
		// assigns.
		findViews();
		initClick();
	}

	private void initClick() {
		sendSms.setOnClickListener(new OnBanDoubleClickListener() {

			@Override
			public void onBanDoubleClick(View v) {
				String phoneNum = phone.getText().toString();
				if (phoneNum.length() != 11) {
					CommonUtil.showMessage(context, "请输入正确的手机号");
				} else {
					// The countdown value is written before initCodeTime, so the handler, which
					// gets the same key and preferences, sees the fresh value. The code request is
					// sent straight after, whatever the countdown does.
					sp.edit().putInt("reg_s_time", Constants.SMS_TIME).commit();
					initCodeTime(v);
					sendSms();
				}
			}
		});

		registerBtn.setOnClickListener(new OnBanDoubleClickListener() {

			@Override
			public void onBanDoubleClick(View v) {
				if (validate()) {
					register();
				}
			}

		});

		// At setup the handler is also started once for the send-code view, using whatever
		// "reg_s_time" already holds.
		initCodeTime(sendSms);
	}

	private void initCodeTime(View v) {
		// Each call creates a new handler, and the target view travels to it in Message.obj.
		GetCodeBtnHandler btnHandler = new GetCodeBtnHandler("reg_s_time",
				sp, context);
		// This is android.os.Message. That is why the server reply's message type is written out
		// in full as com.brilaren.entity.Message in the callbacks.
		Message message = new Message();
		message.obj = v;
		btnHandler.sendMessage(message);
	}

	protected void register() {
		CommonUtil.showSimpleProgressDialog("正在注册,请稍后...",activity,false);
		String phoneNum = phone.getText().toString();
		String name = userName.getText().toString();
		String pass = password.getText().toString();
		String smsCode = code.getText().toString();
		UserProfile userProfile = new UserProfile();
		userProfile.setUserName(name);
		userProfile.setUserPassword(pass);
		userProfile.setUserBindingPhone(phoneNum);
		Sms sms = new Sms();
		// This is the id from the last successful send-code reply. If none was ever stored, it
		// falls back to 0.
		sms.setSmsId(sp.getInt("reg_s_id", 0));
		sms.setSmsVerificationCode(smsCode);
		TransferObject data = new TransferObject();
		data.setSmsObject(sms);
		data.setCurrentUser(userProfile);
		String url = "http://203.0.113.15/platform/api/bee/register";
		// Here the dialog is closed only in onEnd; onSuccess and onFailed just show messages.
		BeeRequest beeRequest = new BeeRequest(url, new BeeHttpResListener() {

			@Override
			public void onSuccess(TransferObject data) {
				if (data != null && data.getMessage()!=null) {
					com.brilaren.entity.Message message = data.getMessage();
					if (message.getStatus().equals("S")) {
						CommonUtil.showMessage(context, "恭喜您，注册成功!");
						// Registering does not log the user in. finish returns to the screen that
						// opened this one, such as the login screen.
						finish();
					} else {
						CommonUtil.showMessage(context, message.getMessage());
					}
					
				}
			}

			@Override
			public void onFailed(VolleyError error) {
				CommonUtil.showMessage(context, R.string.server_error_default_msg);
			}

			@Override
			public void onEnd() {
				CommonUtil.dismissSimpleProgressDialog();
			}
		}, data);
		beeRequest.execute();
	}

	private void sendSms() {
		String phoneNum = phone.getText().toString();
		String url = "http://203.0.113.15/platform/api/bee/sendVCode";
		TransferObject data = new TransferObject();
		// Only the phone number is sent, with action type "UR". No progress dialog is shown for
		// this request.
		data.setActionType("UR");
		UserProfile userProfile = new UserProfile();
		userProfile.setUserBindingPhone(phoneNum);
		data.setCurrentUser(userProfile);
		BeeRequest beeRequest = new BeeRequest(url, new BeeHttpResListener() {

			@Override
			public void onSuccess(TransferObject data) {
				if (data != null && data.getMessage()!=null) {
					com.brilaren.entity.Message message=data.getMessage();
					if (message.getStatus().equals("S")) {
						Sms sms = data.getSmsObject();
						// The stored id is what register later sends back together with the typed
						// code.
						sp.edit().putInt("reg_s_id", sms.getSmsId())
								.commit();
						CommonUtil.showMessage(context, "验证码已经发送到您的手机上",Toast.LENGTH_LONG);
					}else {
						CommonUtil.showMessage(context, message.getMessage());
					}
					
				}
			}

			@Override
			public void onFailed(VolleyError error) {
				CommonUtil.showMessage(context, R.string.server_error_default_msg);
			}
		}, data);
		beeRequest.execute();
	}

	/**
	 * The checks run in order and only the first failure is shown. The phone needs exactly 11
	 * characters and the name must be non-empty. The password needs 8 to 16 characters inclusive,
	 * so "abc12345" passes and a 17-character one fails. The code needs exactly 6 characters.
	 */
	private boolean validate() {
		boolean valid = false;
		String phoneNum = phone.getText().toString();
		String name = userName.getText().toString();
		String pass = password.getText().toString();
		String smsCode = code.getText().toString();

		if (phoneNum.length() != 11) {
			CommonUtil.showMessage(context, "请输入正确的手机号");
		} else if (BeeUtils.isEmpty(name)) {
			CommonUtil.showMessage(context, "请输入昵称");
		} else if (pass.length() > 16 || pass.length() < 8) {
			CommonUtil.showMessage(context, "请输入8~16位的密码");
		} else if (smsCode.length() != 6) {
			CommonUtil.showMessage(context, "请输入正确的验证码");
		} else {
			valid = true;
		}

		return valid;

	}

	private void findViews() {
		phone = (EditText) findViewById(R.id.phone);
		password = (EditText) findViewById(R.id.password);
		code = (EditText) findViewById(R.id.code);
		userName = (EditText) findViewById(R.id.user_name);
		sendSms = (TextView) findViewById(R.id.send_sms);
		registerBtn = (Button) findViewById(R.id.register_btn);
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		// With these settings the bar shows an up arrow and the "注册" title from getActionBarTitle
		// instead of the logo.
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setHomeButtonEnabled(true);
	}

	@Override
	protected int getContentView() {
		return R.layout.act_register;
	}

	@Override
	protected String getActionBarTitle() {
		return "注册";
	}
}
