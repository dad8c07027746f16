/*
 * Shows one résumé fetched from the job site. onCreate reads the résumé id from the "resume"
 * extra, builds the views with the content area hidden and calls getResume. getResume posts the
 * stored username, password and id with mact=resume_show. The response callback parses the JSON
 * into resumeJson or an error text and posts what 1 or 2 to a main-looper Handler. That Handler
 * dismisses the shared loading dialog and either fills and reveals the fields or shows a toast.
 */
package com.brilaren.member_center.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.brilaren.R;
import com.brilaren.net.SysApplication;
import com.brilaren.tools.MyLoadingDialog;
import com.brilaren.utils.HttpUtil;
import com.brilaren.utils.SetTitleBackground;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简历预览
 */
public class PreviewResumeActivity extends Activity implements OnClickListener {

	private ImageView back;
	private LinearLayout titlebar;
	private TextView titlebar_txt;
	/**
	 * Kept INVISIBLE until a résumé has loaded, so empty labels are never shown.
	 */
	private View resume_content;
	private TextView resume_fullname, resume_sex_cn, resume_birthdate,
			resume_education_cn, resume_experience_cn, resume_intention_jobs,
			resume_residence_cn, resume_telephone, resume_email, resume_specialty;

	// 简历id
	private String resume;

	private SharedPreferences userInfo;
	private String usernames, userpwds;
	private JSONObject jsonObject;
	/**
	 * Set by the callback before the success message is sent; field() reads it on the main thread
	 * afterwards.
	 */
	private JSONObject resumeJson;
	/**
	 * Text for the what=2 toast; every failure branch of the callback assigns it before posting.
	 */
	private String errormsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_preview_resume);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Without the extra, resume stays null and getResume sends an empty id.
			resume = bundle.getString("resume");
		}
		initView();
		// Runs after initView, so the handler's later setText calls have views to write to.
		getResume();
		SysApplication.getInstance().addActivity(this);
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		titlebar_txt = (TextView) findViewById(R.id.titlebar_txt);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		back.setVisibility(View.VISIBLE);
		titlebar_txt.setVisibility(View.VISIBLE);
		titlebar_txt.setText("简历预览");
		titlebar.setBackgroundColor(getResources().getColor(
				SetTitleBackground.SetTitleBackground(this)));
		back.setOnClickListener(this);

		resume_content = findViewById(R.id.resume_content);
		resume_fullname = (TextView) findViewById(R.id.resume_fullname);
		resume_sex_cn = (TextView) findViewById(R.id.resume_sex_cn);
		resume_birthdate = (TextView) findViewById(R.id.resume_birthdate);
		resume_education_cn = (TextView) findViewById(R.id.resume_education_cn);
		resume_experience_cn = (TextView) findViewById(R.id.resume_experience_cn);
		resume_intention_jobs = (TextView) findViewById(R.id.resume_intention_jobs);
		resume_residence_cn = (TextView) findViewById(R.id.resume_residence_cn);
		resume_telephone = (TextView) findViewById(R.id.resume_telephone);
		resume_email = (TextView) findViewById(R.id.resume_email);
		resume_specialty = (TextView) findViewById(R.id.resume_specialty);
		resume_content.setVisibility(View.INVISIBLE);
	}

	public void getResume() {
		// 获取当前用户保存的username
		userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
		usernames = userInfo.getString("username", "");
		userpwds = userInfo.getString("userpwd", "");
		// Stored in a static on SysApplication, so the handler dismisses whatever dialog that
		// static holds when the reply arrives.
		SysApplication.pd = new MyLoadingDialog(this);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Fixed key sent with each request.
		params.add(new BasicNameValuePair("phonekey", "123456"));
		params.add(new BasicNameValuePair("mact", "resume_show"));
		params.add(new BasicNameValuePair("username", usernames));
		params.add(new BasicNameValuePair("userpwd", userpwds));
		// A null id becomes "" so the pair always has a value.
		params.add(new BasicNameValuePair("id", resume == null ? "" : resume));

		HttpUtil.doPostAsyn2(PreviewResumeActivity.this,
				"http://api.jobs.example/phone/index.php", params, new HttpUtil.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						Message msg = new Message();
						try {
							jsonObject = new JSONObject(result);
							// getString throws JSONException when status is missing, which lands
							// in the parse-failure branch.
							String status = jsonObject.getString("status");
							if (status.equals("1")) {
								// When data is an array, getString returns its JSON text, which
								// JSONArray parses again; a JSON null comes back as the text
								// "null", hence that check.
								String json = jsonObject.getString("data");
								if (json == null || json.equals("null")
										|| json.equals("")) {
									errormsg = "该简历不存在";
									msg.what = 2;
								} else {
									JSONArray array = new JSONArray(json);
									// Only the first element is shown, and an empty array counts
									// as a missing résumé.
									if (array.length() > 0) {
										resumeJson = array.getJSONObject(0);
										msg.what = 1;
									} else {
										errormsg = "该简历不存在";
										msg.what = 2;
									}
								}
							} else {
								// optString yields "" when errormsg is absent, so the toast may be
								// blank.
								errormsg = jsonObject.optString("errormsg");
								msg.what = 2;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							errormsg = "数据解析失败";
							msg.what = 2;
						}
						// Each path through the try sets what to 1 or 2 before this send.
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * Bound to the main looper, so handleMessage may touch views whichever thread sent the
	 * message.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				SysApplication.pd.dismiss();
				showResume();
				break;
			case 2:
				SysApplication.pd.dismiss();
				Toast.makeText(PreviewResumeActivity.this, errormsg,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	private void showResume() {
		resume_fullname.setText(field("fullname"));
		resume_sex_cn.setText(field("sex_cn"));
		resume_birthdate.setText(field("birthdate"));
		resume_education_cn.setText(field("education_cn"));
		resume_experience_cn.setText(field("experience_cn"));
		resume_intention_jobs.setText(field("intention_jobs"));
		resume_residence_cn.setText(field("residence_cn"));
		resume_telephone.setText(field("telephone"));
		resume_email.setText(field("email"));
		resume_specialty.setText(field("specialty"));
		resume_content.setVisibility(View.VISIBLE);
	}

	private String field(String name) {
		// isNull is true for a missing key or a JSON null, and both are shown as empty instead of
		// the text "null".
		if (resumeJson == null || resumeJson.isNull(name)) {
			return "";
		}
		return resumeJson.optString(name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
