/*
 * Lets the user pick one work-experience option from a radio group and returns its label to the
 * calling activity. The checked button's text is kept in currentSelected. The save button returns
 * it under the extra "int_vaule" with result code 501, while the back button and the back key both
 * return an empty string with result code 50.
 */
package com.brilaren.company_center.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.brilaren.R;
import com.brilaren.net.SysApplication;
import com.brilaren.utils.SetTitleBackground;

public class JobAgeActivity extends Activity implements OnClickListener {

	private ImageView titlebar_back;
	private TextView titlebar_save;
	private RadioGroup radiogroup;
	private String currentSelected;
	private LinearLayout titlebar;
	private TextView titlebar_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_companycenter_jobage);
		initview();
		SysApplication.getInstance().addActivity(this);

	}

	/**
	 * 初始化控件;
	 */
	private void initview() {

		radiogroup = (RadioGroup) findViewById(R.id.radiodroup);
		titlebar_back = (ImageView) findViewById(R.id.back);
		titlebar_txt = (TextView) findViewById(R.id.titlebar_txt);
		titlebar_save = (TextView) findViewById(R.id.titlebar_save);
		titlebar_save.setVisibility(View.VISIBLE);
		titlebar_back.setVisibility(View.VISIBLE);
		titlebar_txt.setText("工作经验");

		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		int resid = SetTitleBackground.SetTitleBackground(this);
		titlebar.setBackgroundColor(getResources().getColor(resid));

		radiogroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton rb = (RadioButton) JobAgeActivity.this
								.findViewById(group.getCheckedRadioButtonId());
						// The label text itself is returned, not the button id. If the user never
						// changes the selection, currentSelected stays null and save returns null.
						currentSelected = rb.getText().toString();
					}
				});

		titlebar_back.setOnClickListener(this);
		titlebar_save.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.back:
			// Cancelling still sets a result: an empty string with code 50, so the caller can tell
			// it apart from a save (501).
			intent.putExtra("int_vaule", "");
			setResult(50, intent);
			finish();
			break;
		case R.id.titlebar_save:
			intent.putExtra("int_vaule", currentSelected);
			setResult(501, intent);
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same result as the title-bar back button: an empty string with code 50, then the
			// screen finishes.
			Intent intent = new Intent();
			intent.putExtra("int_vaule", "");
			setResult(50, intent);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	// 极光推送
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// The title colour is recomputed on each resume, not only when the views are first set up.
		int resid = SetTitleBackground.SetTitleBackground(this);
		titlebar.setBackgroundColor(getResources().getColor(resid));
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

}
