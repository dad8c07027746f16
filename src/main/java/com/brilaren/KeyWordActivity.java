/*
 * Reads a keyword, refuses an empty one with a toast, and otherwise opens JobKeyWordResultActivity
 * with the keyword and closes itself. The screen registers itself with SysApplication when
 * created. It reports resume and pause to the JPush SDK.
 */
package com.brilaren;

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
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.brilaren.job_search.activity.JobKeyWordResultActivity;
import com.brilaren.net.SysApplication;
import com.brilaren.utils.SetTitleBackground;

/**
 * 关键字搜索职位
 */
public class KeyWordActivity extends Activity implements OnClickListener {

	private ImageView back;
	private LinearLayout titlebar;
	private TextView titlebar_txt;
	private EditText keyword_edit;
	private Button keyword_search_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView or the framework throws; the layout supplies its own
		// title bar instead.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_keyword);
		initView();
		SysApplication.getInstance().addActivity(this);
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		titlebar_txt = (TextView) findViewById(R.id.titlebar_txt);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		keyword_edit = (EditText) findViewById(R.id.keyword_edit);
		keyword_search_btn = (Button) findViewById(R.id.keyword_search_btn);
		back.setVisibility(View.VISIBLE);
		titlebar_txt.setVisibility(View.VISIBLE);
		titlebar_txt.setText("关键字搜索");
		// SetTitleBackground returns a color resource id for this context, which is resolved here
		// to the bar's color.
		titlebar.setBackgroundColor(getResources().getColor(
				SetTitleBackground.SetTitleBackground(this)));
		back.setOnClickListener(this);
		keyword_search_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.keyword_search_btn: {
			String key = keyword_edit.getText().toString().trim();
			// The text is trimmed first, so input of only spaces also counts as empty and gets the
			// toast.
			if (key.equals("")) {
				Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent(this, JobKeyWordResultActivity.class);
			// The extra "keys" is always the fixed string "1" from this screen; only the result
			// screen gives it meaning.
			intent.putExtra("keys", "1");
			intent.putExtra("key", key);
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
	protected void onResume() {
		super.onResume();
		// This call and the one in onPause form a pair, so the push SDK sees each visible period
		// of this screen.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
