/*
 * Loads the resumes this account has collected (mact com_favorites) into a paged, pull-to-refresh
 * XListView and opens a tapped resume in PreviewResumeActivity. getResult sends the current size
 * of beans as the start offset. Its callback parses the reply, appends the rows to beans and posts
 * a code to handler. Handler, on the main thread, dismisses the shared loading dialog, ends the
 * pull state and updates the adapter or shows a message. onRefresh clears beans so paging restarts
 * from offset 0, and onLoadMore asks for the next page.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.brilaren.R;
import com.brilaren.View.XListView;
import com.brilaren.View.XListView.IXListViewListener;
import com.brilaren.company_center.adapter.FrimCollectResumeAdapter;
import com.brilaren.company_center.bean.CollectResumeBean;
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

public class FrimCollectResumeActicity extends Activity implements
		OnClickListener, IXListViewListener {

	private ImageView back;
	private LinearLayout titlebar;
	private ImageView img_no;
	private TextView titlebar_txt;
	private XListView xListView;
	private FrimCollectResumeAdapter frimCollectResumeAdapter;
	private SharedPreferences userInfo;

	// 由当前用户保存的username
	private String usernames;
	// 由当前用户保存的userpwd
	private String userpwds;

	// 网络数据
	private MyLoadingDialog pd;
	private JSONObject jsonObject;
	private String errormsg;
	private Message msg;

	/**
	 * Page size: each request asks the server for at most ten rows.
	 */
	private String row = "10";
	private int start = 0;
	/**
	 * The adapter reads this same list. The callback appends to it, onRefresh clears it, and its
	 * size becomes the start parameter of the next request.
	 */
	private List<CollectResumeBean> beans = new ArrayList<CollectResumeBean>();
	private List<CollectResumeBean> collectResumeBeans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.frim_collect_resume);
		initView();
		getResult();
		SysApplication.getInstance().addActivity(this);
	}

	public void initView() {
		back = (ImageView) findViewById(R.id.back);
		img_no = (ImageView) findViewById(R.id.img_no);
		titlebar_txt = (TextView) findViewById(R.id.titlebar_txt);
		back.setVisibility(View.VISIBLE);
		titlebar_txt.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		titlebar_txt.setText("收藏的简历");
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		int resid = SetTitleBackground.SetTitleBackground(this);
		titlebar.setBackgroundColor(getResources().getColor(resid));

		xListView = (XListView) this.findViewById(R.id.xListView);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);

		// No item-click listener is set here; it is attached in handler case 1 once a page has
		// loaded.
		frimCollectResumeAdapter = new FrimCollectResumeAdapter(this, beans);
		xListView.setAdapter(frimCollectResumeAdapter);

	}

	public void getResult() {
		// 获取当前用户保存的username
		userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
		// Missing entries become empty strings. They are read again on each request, so the latest
		// stored values are sent.
		usernames = userInfo.getString("username", "");
		userpwds = userInfo.getString("userpwd", "");

		// 初始化对话框对象
		SysApplication.pd = new MyLoadingDialog(this);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonekey", "123456"));
		params.add(new BasicNameValuePair("mact", "com_favorites"));
		params.add(new BasicNameValuePair("username", usernames));
		params.add(new BasicNameValuePair("userpwd", userpwds));
		// With 20 rows already held, this sends start "20" and row "10"; after onRefresh has
		// emptied the list it sends "0".
		params.add(new BasicNameValuePair("start", beans.size() + ""));
		params.add(new BasicNameValuePair("row", row));

		HttpUtil.doPostAsyn2(FrimCollectResumeActicity.this,
				"http://api.jobs.example/phone/index.php", params, new HttpUtil.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						try {
							jsonObject = new JSONObject(result);
							String status = jsonObject.getString("status");
							// On status "1", a data value of "null" or "" is read as the end of
							// the list (code 3); anything else is parsed into beans with fastjson
							// (code 1).
							if (status.equals("1")) {
								String json = jsonObject.getString("data");
								if (json.equals("null") || json == null
										|| json.equals("")) {
									msg = new Message();
									msg.what = 3;
									handler.sendMessage(msg);
								} else {
									collectResumeBeans = JSON.parseArray(json,
											CollectResumeBean.class);
									beans.addAll(collectResumeBeans);

									msg = new Message();
									msg.what = 1;
									handler.sendMessage(msg);
								}
							} else if (status.equals("0")) {
								// On status "0" the server's errormsg is kept for the toast in
								// handler case 2.
								errormsg = jsonObject.getString("errormsg");
								Message msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);

							}

						} catch (JSONException e) {
							// Malformed JSON or a missing key reaches handler as code 2, with a
							// fixed parse-failure text in place of a server message.
							e.printStackTrace();
							errormsg = "数据解析失败";
							handler.sendEmptyMessage(2);
						}
					}
				});
	}

	/**
	 * Message codes: 1 = rows added, 2 = failure, 3 = nothing left. Codes 2 and 3 turn off
	 * pull-to-load-more; only onRefresh turns it back on.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				SysApplication.pd.dismiss();
				img_no.setVisibility(View.GONE);
				onLoad();
				frimCollectResumeAdapter.notifyDataSetChanged();
				
				// The listener is set again on every successful page, and each call replaces the
				// previous one. Before the first page loads, tapping a row does nothing here.
				xListView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						System.out.println("=====================");
						// position 0 is the list header
						if (position != 0) {
							Intent intent=new Intent (FrimCollectResumeActicity.this,PreviewResumeActivity.class);
							Bundle bundle=new Bundle();						
							// Position 0 is the header, so position n maps to beans.get(n - 1);
							// this screen sends the row's id, while the interview list sends a
							// resume id.
							bundle.putString("resume", beans.get(position-1).getId());
							bundle.putString("see_id", "2");
							System.out.println("^^=======================^^^^^"+beans.get(position-1).getId());
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});
				break;
			case 2:
				SysApplication.pd.dismiss();
				// Only the failure path shows the empty-state image.
				img_no.setVisibility(View.VISIBLE);
				Toast.makeText(FrimCollectResumeActicity.this, errormsg,
						Toast.LENGTH_SHORT).show();
				onLoad();
				xListView.setPullLoadEnable(false);
				break;
			case 3:
				SysApplication.pd.dismiss();
				img_no.setVisibility(View.GONE);
				Toast.makeText(FrimCollectResumeActicity.this, "数据全部加载完成",
						Toast.LENGTH_SHORT).show();
				onLoad();
				xListView.setPullLoadEnable(false);
				break;
			}
		}

	};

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

	private void onLoad() {
		// Ends both pull states, because a reply may follow either a pull-refresh or a load-more.
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Emptying the list before the request makes the next start offset 0. Load-more is turned
		// back on in case an earlier reply turned it off.
		beans.clear();
		frimCollectResumeAdapter.notifyDataSetChanged();
		xListView.setPullLoadEnable(true);
		getResult();
	}

	@Override
	public void onLoadMore() {
		// getResult returns before the reply, so this notify sees no new rows yet; they appear
		// when handler case 1 notifies again.
		getResult();
		frimCollectResumeAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	// 极光推送
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// The title colour is applied again on every resume, as well as in initView.
		int resid = SetTitleBackground.SetTitleBackground(this);
		titlebar.setBackgroundColor(getResources().getColor(resid));
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

}
