/*
 * Collects job search criteria and hands them to JobKeyWordResultActivity. Keyword, category and
 * trade come from text fields. The city comes from CityActivity via startActivityForResult, and
 * the posting age comes from a radio group mapped by getSettr. Pressing search packs all of these
 * as string extras, starts the result screen and finishes this one. JPush is told of each resume
 * and pause.
 */
package com.brilaren.job_search.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.brilaren.R;
import com.brilaren.net.SysApplication;
import com.brilaren.utils.SetTitleBackground;
import com.telterel.city.CityActivity;

/**
 * 职位搜索(按职位类别、城市、行业、发布时间)
 */
public class JobSearchActivity extends Activity implements OnClickListener {

	/**
	 * Request code matched in onActivityResult; a result with any other code is ignored there.
	 */
	private static final int REQUEST_CITY = 1;

	private ImageView back;
	private LinearLayout titlebar;
	private TextView titlebar_txt;
	private EditText search_key;
	private EditText search_jobcategory;
	private EditText search_trade;
	private Button search_city;
	private RadioGroup search_date;
	private Button search_btn;
	// 选择的城市(CityActivity返回的"city")
	private String citycategory = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_job_search);
		initView();
		SysApplication.getInstance().addActivity(this);
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		titlebar_txt = (TextView) findViewById(R.id.titlebar_txt);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		search_key = (EditText) findViewById(R.id.search_key);
		search_jobcategory = (EditText) findViewById(R.id.search_jobcategory);
		search_trade = (EditText) findViewById(R.id.search_trade);
		search_city = (Button) findViewById(R.id.search_city);
		search_date = (RadioGroup) findViewById(R.id.search_date);
		search_btn = (Button) findViewById(R.id.search_btn);
		back.setVisibility(View.VISIBLE);
		titlebar_txt.setVisibility(View.VISIBLE);
		titlebar_txt.setText("职位搜索");
		// SetTitleBackground returns a color resource id for this context, and getColor turns it
		// into the actual color value.
		titlebar.setBackgroundColor(getResources().getColor(
				SetTitleBackground.SetTitleBackground(this)));
		back.setOnClickListener(this);
		search_city.setOnClickListener(this);
		search_btn.setOnClickListener(this);
	}

	/** 发布时间：""(不限)、"3天内"、"7天内"、"15天内"、"30天内" */
	private String getSettr() {
		// getCheckedRadioButtonId gives -1 when no button is checked, so an untouched group
		// matches no branch and reaches the final return.
		int checkedId = search_date.getCheckedRadioButtonId();
		if (checkedId == R.id.search_date_3) {
			return "3天内";
		} else if (checkedId == R.id.search_date_7) {
			return "7天内";
		} else if (checkedId == R.id.search_date_15) {
			return "15天内";
		} else if (checkedId == R.id.search_date_30) {
			return "30天内";
		}
		return "";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.search_city: {
			Intent intent = new Intent(this, CityActivity.class);
			startActivityForResult(intent, REQUEST_CITY);
			break;
		}
		case R.id.search_btn: {
			Intent intent = new Intent(this, JobKeyWordResultActivity.class);
			// Fixed value passed as-is; the result screen decides what it means.
			intent.putExtra("keys", "2");
			// Each text field is trimmed, so input made only of whitespace is sent as an empty
			// string.
			intent.putExtra("key", search_key.getText().toString().trim());
			intent.putExtra("jobcategory", search_jobcategory.getText()
					.toString().trim());
			// Stays "" until a city is picked, so a search without a city sends the empty string.
			intent.putExtra("citycategory", citycategory);
			intent.putExtra("trade", search_trade.getText().toString().trim());
			intent.putExtra("settr", getSettr());
			startActivity(intent);
			// 结果页返回时会重新打开本页面
			finish();
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All three checks are needed: a cancelled pick returns RESULT_CANCELED and may carry null
		// data, which would otherwise throw on getStringExtra.
		if (requestCode == REQUEST_CITY && resultCode == RESULT_OK
				&& data != null) {
			String city = data.getStringExtra("city");
			// A null or empty city keeps the previous choice and the previous button label.
			if (city != null && !city.equals("")) {
				citycategory = city;
				search_city.setText(city);
			}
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
