/*
 * Shows one job posting with its company details, fetched by the id passed in the intent extras.
 * getDetails() posts a jobs_show request through HttpUtil. Its callback parses the reply into job
 * or errormsg and posts a message to a main-looper Handler. A what 1 message fills the text views
 * and reveals the content; a what 2 message shows errormsg in a toast. Both dismiss the loading
 * dialog held in SysApplication.pd. The content stays invisible until a job arrives, so a failed
 * load leaves only the title bar.
 */
package com.brilaren.company_center.activity;

import android.app.Activity;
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
 * 职位详情(职位及其公司信息)
 */
public class CompanyDetailsActivity extends Activity implements OnClickListener {

	private ImageView back;
	private LinearLayout titlebar;
	private TextView titlebar_txt;
	private View detail_content;
	private TextView detail_jobs_name, detail_wage_cn, detail_companyname,
			detail_district_cn, detail_education_cn, detail_experience_cn,
			detail_amount, detail_addtime, detail_contents, detail_address,
			detail_contact, detail_telephone;

	// 职位id
	private String id;

	/**
	 * Whole reply from the last request; only its status, data and errormsg keys are read.
	 */
	private JSONObject jsonObject;
	/**
	 * First element of the data array, written by the request callback and read by showJob()
	 * through field().
	 */
	private JSONObject job;
	/**
	 * Toast text for a failed load, set in the callback just before a what 2 message is sent.
	 */
	private String errormsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_company_details);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			id = bundle.getString("id");
		}
		initView();
		// Runs after initView() because the handler writes into those views.
		getDetails();
		SysApplication.getInstance().addActivity(this);
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		titlebar_txt = (TextView) findViewById(R.id.titlebar_txt);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		back.setVisibility(View.VISIBLE);
		titlebar_txt.setVisibility(View.VISIBLE);
		titlebar_txt.setText("职位详情");
		titlebar.setBackgroundColor(getResources().getColor(
				SetTitleBackground.SetTitleBackground(this)));
		back.setOnClickListener(this);

		detail_content = findViewById(R.id.detail_content);
		detail_jobs_name = (TextView) findViewById(R.id.detail_jobs_name);
		detail_wage_cn = (TextView) findViewById(R.id.detail_wage_cn);
		detail_companyname = (TextView) findViewById(R.id.detail_companyname);
		detail_district_cn = (TextView) findViewById(R.id.detail_district_cn);
		detail_education_cn = (TextView) findViewById(R.id.detail_education_cn);
		detail_experience_cn = (TextView) findViewById(R.id.detail_experience_cn);
		detail_amount = (TextView) findViewById(R.id.detail_amount);
		detail_addtime = (TextView) findViewById(R.id.detail_addtime);
		detail_contents = (TextView) findViewById(R.id.detail_contents);
		detail_address = (TextView) findViewById(R.id.detail_address);
		detail_contact = (TextView) findViewById(R.id.detail_contact);
		detail_telephone = (TextView) findViewById(R.id.detail_telephone);
		// INVISIBLE keeps the layout's space while hiding the empty fields until a job is shown.
		detail_content.setVisibility(View.INVISIBLE);
	}

	public void getDetails() {
		SysApplication.pd = new MyLoadingDialog(this);
		// 发起网络请求
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonekey", "YOUR_PHONE_KEY"));
		params.add(new BasicNameValuePair("mact", "jobs_show"));
		// A missing id is sent as an empty string.
		params.add(new BasicNameValuePair("id", id == null ? "" : id));
		HttpUtil.doPostAsyn2(this, "http://www.jobsite.example/phone/index.php",
				params, new HttpUtil.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						Message msg = new Message();
						try {
							jsonObject = new JSONObject(result);
							// Status "1" means the data key is read; any other status shows the
							// server's errormsg, or an empty toast when that key is absent.
							String status = jsonObject.getString("status");
							if (status.equals("1")) {
								String json = jsonObject.getString("data");
								// getString returns the text "null" for a JSON null, so that text
								// and an empty string are both treated as a missing job.
								if (json == null || json.equals("null")
										|| json.equals("")) {
									errormsg = "该职位不存在";
									msg.what = 2;
								} else {
									JSONArray array = new JSONArray(json);
									if (array.length() > 0) {
										// Only the first element is shown; an empty array counts
										// as a missing job.
										job = array.getJSONObject(0);
										msg.what = 1;
									} else {
										errormsg = "该职位不存在";
										msg.what = 2;
									}
								}
							} else {
								errormsg = jsonObject.optString("errormsg");
								msg.what = 2;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							errormsg = "数据解析失败";
							msg.what = 2;
						}
						// Every path above sets what to 1 or 2, so the handler dismisses the
						// dialog in both cases.
						handler.sendMessage(msg);
					}
				});
	}

	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				SysApplication.pd.dismiss();
				showJob();
				break;
			case 2:
				SysApplication.pd.dismiss();
				Toast.makeText(CompanyDetailsActivity.this, errormsg,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	private void showJob() {
		detail_jobs_name.setText(field("jobs_name"));
		detail_wage_cn.setText(field("wage_cn"));
		detail_companyname.setText(field("companyname"));
		detail_district_cn.setText(field("district_cn"));
		detail_education_cn.setText(field("education_cn"));
		detail_experience_cn.setText(field("experience_cn"));
		detail_amount.setText(field("amount"));
		detail_addtime.setText(field("addtime"));
		detail_contents.setText(field("contents"));
		detail_address.setText(field("address"));
		detail_contact.setText(field("contact"));
		detail_telephone.setText(field("telephone"));
		detail_content.setVisibility(View.VISIBLE);
	}

	private String field(String name) {
		// isNull is true for a missing key and for a JSON null, so both show as empty text rather
		// than the word null.
		if (job == null || job.isNull(name)) {
			return "";
		}
		return job.optString(name);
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

	/**
	 * JPush is told about resume and pause in step with the activity lifecycle.
	 */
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
