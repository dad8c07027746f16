/*
 * Shows the resumes submitted for one job, named by the intent's "id" extra, in a pull-to-refresh
 * XListView, and opens a tapped resume in PreviewResumeActivity. getResult posts the stored login,
 * job id and paging values to the server. Its callback appends parsed EmployBean rows to beans,
 * the same list the adapter reads, and sends a what code to handler. The handler dismisses the
 * loading dialog, ends the list's refresh or load-more state and shows either the list or the img
 * view. onRefresh clears beans before fetching again, while onLoadMore fetches the page after the
 * rows already held.
 */
package com.brilaren.company_center.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.brilaren.R;
import com.brilaren.View.XListView;
import com.brilaren.company_center.adapter.ToEmployResumeAdater;
import com.brilaren.company_center.bean.EmployBean;
import com.brilaren.member_center.activity.PreviewResumeActivity;
import com.brilaren.net.SysApplication;
import com.brilaren.tools.MyLoadingDialog;
import com.brilaren.utils.HttpUtil;
import com.brilaren.utils.SetTitleBackground;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应聘简历的activity
 */
public class ToEmployResumeActivity extends Activity implements
		View.OnClickListener, XListView.IXListViewListener {
	private LinearLayout titlebar;
	private ImageView back, img;
	private TextView titlebar_txt;
	private XListView xListView;
	private int start = 0;
	/**
	 * row is the page size sent with every request; job_id is set from the intent in initView and
	 * picks the job whose applications are fetched.
	 */
	private String row = "10", job_id;
	private ToEmployResumeAdater employResumeAdater;
	private JSONObject jsonObject;
	private Message msg;
	private List<EmployBean> employBeans;
	private MyLoadingDialog pd;
	private String errormsg;
	private SharedPreferences userInfo;
	private String usernames, userpwds;
	/**
	 * Holds every row loaded so far and is shared with the adapter, so it is only appended to or
	 * cleared, never replaced; its size is the next request's offset.
	 */
	private List<EmployBean> beans = new ArrayList<EmployBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.to_employ_resume);
		// initView must run before getResult, which reads job_id and whose responses touch the
		// adapter and views that initView creates.
		initView();
		getResult();
		SysApplication.getInstance().addActivity(this);
	}

	public void initView() {
		// This throws if the intent carries no extras, so this screen must be started with an "id"
		// string.
		job_id = getIntent().getExtras().getString("id");
		back = (ImageView) findViewById(R.id.back);
		img = (ImageView) findViewById(R.id.img);
		titlebar_txt = (TextView) findViewById(R.id.titlebar_txt);
		back.setVisibility(View.VISIBLE);
		titlebar_txt.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		titlebar_txt.setText("应聘简历");
		titlebar =(LinearLayout) findViewById(R.id.titlebar);
		titlebar.setBackgroundColor(getResources().getColor(SetTitleBackground.SetTitleBackground(ToEmployResumeActivity.this)));

		xListView = (XListView) findViewById(R.id.xListView);
		// Pull-to-refresh and load-more both report to this activity through onRefresh and
		// onLoadMore.
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
        xListView.setPullLoadEnable(true);
		employResumeAdater = new ToEmployResumeAdater(
				ToEmployResumeActivity.this, beans);
		xListView.setAdapter(employResumeAdater);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// position 0 is the list header
				if (arg2!=0){
					Intent intent = new Intent(ToEmployResumeActivity.this,PreviewResumeActivity.class);
					Bundle bundle = new Bundle();
					// The header takes position 0, so tapping position 3 opens beans.get(2), the
					// third resume.
					bundle.putString("resume", beans.get(arg2-1).getId());
					bundle.putString("see_id", "3");
					System.out.println("&&&&&&&&&&&&&&&&" + beans.get(arg2-1).getId());
					System.out.println("((((((((((3");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

	}

	// 定义handler
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 1 means a page was appended; 2 means the server or parsing failed and errormsg
			// holds the text; 3 means the server returned no data, so paging stops.
			switch (msg.what) {
			case 1:
				SysApplication.pd.dismiss();
				onLoad();
				employResumeAdater.notifyDataSetChanged();
				// img is shown only after an error and hidden once rows arrive or paging ends.
				img.setVisibility(View.GONE);
				break;
			case 2:
				SysApplication.pd.dismiss();
				Toast.makeText(ToEmployResumeActivity.this, errormsg,
						Toast.LENGTH_SHORT).show();
				onLoad();
				// Load-more stays off until onRefresh turns it back on.
				xListView.setPullLoadEnable(false);
				img.setVisibility(View.VISIBLE);
				break;
			case 3:
				SysApplication.pd.dismiss();
				Toast.makeText(ToEmployResumeActivity.this, "数据全部加载完成",
						Toast.LENGTH_SHORT).show();
				onLoad();
				xListView.setPullLoadEnable(false);
				img.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	public void getResult() {

		// The username and password stored in the "user_info" preferences are sent with each
		// request; missing values are sent as empty strings.
		userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
		usernames = userInfo.getString("username", "");
		userpwds = userInfo.getString("userpwd", "");
		// Each request puts a new dialog in the shared SysApplication.pd, and whichever message
		// comes back dismisses it.
		SysApplication.pd = new MyLoadingDialog(this);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonekey", "123456"));
		params.add(new BasicNameValuePair("mact", "jobs_apply"));
		params.add(new BasicNameValuePair("username", usernames));
		params.add(new BasicNameValuePair("userpwd", userpwds));
		params.add(new BasicNameValuePair("id", job_id));
		// The offset equals the rows already held: after two full pages of 10 it sends 20, and
		// after onRefresh clears beans it sends 0.
		params.add(new BasicNameValuePair("start", beans.size()+ ""));
		params.add(new BasicNameValuePair("row", row));
		HttpUtil.doPostAsyn2(ToEmployResumeActivity.this, "http://www.recruit.example/phone/index.php",
				params, new HttpUtil.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						try {
							jsonObject = new JSONObject(result);
							String str = jsonObject.getString("status");
							// Status "1" means success and "0" a server error; any other status
							// sends no message, so the dialog and the list state stay as they are.
							if (str.equals("1")) {
								String json = jsonObject.getString("data");
								// A data value of "null" or an empty one is taken as the end of
								// the results.
								if (!json.equals("null") && json != null
										&& !json.equals("")) {
									employBeans = JSON.parseArray(json,
											EmployBean.class);
									// Rows are appended here, but the adapter is notified only
									// when the handler processes message 1.
									beans.addAll(employBeans);
									msg = new Message();
									msg.what = 1;
									handler.sendMessage(msg);
								} else {
									msg = new Message();
									msg.what = 3;
									handler.sendMessage(msg);
								}
							} else if (str.equals("0")) {
								errormsg = jsonObject.getString("errormsg");
								Message msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							errormsg = "数据解析失败";
							handler.sendEmptyMessage(2);
						}
					}
				});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * Ends both the refresh and load-more animations, because a response can answer either one,
	 * and labels the last refresh time.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}
	@Override
	public void onRefresh() {
		
			// Clearing first resets the next offset to 0, and notifying at once empties the list
			// on screen while the first page loads.
			beans.clear();
			employResumeAdater.notifyDataSetChanged();
			xListView.setPullLoadEnable(true);
			getResult();
		
	}

	@Override
	public void onLoadMore() {
		// Asks for the page after the rows already held; those rows appear only when the handler
		// receives message 1.
		getResult();
		employResumeAdater.notifyDataSetChanged();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes the screen, and the key is still passed on to the default handling.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The JPush resume and pause calls are paired with this activity's own lifecycle.
		JPushInterface.onResume(this);
		// The title colour is applied again each time the screen returns to the front, so it
		// follows the current SetTitleBackground setting.
		titlebar.setBackgroundColor(getResources().getColor(SetTitleBackground.SetTitleBackground(ToEmployResumeActivity.this)));
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
