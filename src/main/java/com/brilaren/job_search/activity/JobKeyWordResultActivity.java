/*
 * Shows job search results from a keyword or category search, loaded page by page into an
 * XListView with pull-to-refresh and load-more, and lets the user narrow them with three
 * drop-downs for wage, education and experience. Every network call posts form parameters through
 * HttpUtil.doPostAsyn2, reads the JSON reply's "status" ("1" success, "0" error) and passes the
 * outcome to the shared handler myHandler_2 as a message code. The list beans is shared by
 * getJobs, the handler and SearchResultAdapter, and its size is the paging offset. Drop-down
 * selection lives in checkedIndex, which is loaded from that drop-down's slot in checked each time
 * a popup opens and read by JobStateAdapter to tick a radio button.
 */
package com.brilaren.job_search.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.brilaren.KeyWordActivity;
import com.brilaren.R;
import com.brilaren.View.XListView;
import com.brilaren.View.XListView.IXListViewListener;
import com.brilaren.company_center.activity.CompanyDetailsActivity;
import com.brilaren.job_search.adapter.SearchResultAdapter;
import com.brilaren.job_search.bean.JobData;
import com.brilaren.member_center.bean.JobState;
import com.brilaren.net.SysApplication;
import com.brilaren.tools.MyLoadingDialog;
import com.brilaren.utils.HttpUtil;
import com.brilaren.utils.HttpUtil.CallBack;
import com.brilaren.utils.SetTitleBackground;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the three filter labels and the back button, and as the XListView
 * listener for pull-refresh and load-more.
 */
public class JobKeyWordResultActivity extends Activity implements
		OnClickListener, IXListViewListener {

	private TextView txt_job_salary;
	private TextView txt_job_age, titlebar_txt;
	private TextView txt_degree;
	private ImageView titlebar_back;
	private ImageView img_job_state;
	private ImageView img_degree;
	private ImageView img_job_age;
	private ImageView img_no;
	private PopupWindow mPopupWindow1;
	private PopupWindow mPopupWindow2;
	private PopupWindow mPopupWindow3;
	private ListView listview;
	private LinearLayout linear_job_state;
	private LinearLayout linear_degree;
	private LinearLayout linear_job_age;
	/**
	 * Overwritten by each of the three category requests; the popup row-click listeners read this
	 * field, not their adapter's own list, when a row is tapped.
	 */
	private List<JobState> datas;
	/**
	 * Shared by every request callback; each reply replaces it before its status is read.
	 */
	private JSONObject jsonObject;
	/**
	 * Set just before a code 2 message, either to the server's "errormsg" or to the fixed
	 * parse-failure text.
	 */
	private String errormsg;
	/**
	 * The three ids stay null until a row is picked in the matching drop-down; getJobs sends them
	 * only for pageType "2".
	 */
	private String currentSelected, wageId, educationId, experienceId;
	/**
	 * True means the matching popup (wage, education, experience) is built afresh when the next
	 * category reply arrives; set false once built and back to true when a reply finds the popup
	 * showing and closes it.
	 */
	private boolean flag = true, flag2 = true, flag3 = true;
	/**
	 * Row position ticked in whichever popup is open, or -1 for none.
	 */
	private int checkedIndex = -1;
	// each drop-down (wage, education, experience) keeps its own choice
	private int[] checked = {-1, -1, -1};
	private XListView xListView;
	/**
	 * Every loaded result row; its size is the "start" offset for the next page, so after two
	 * pages of 10 the next request sends start 20.
	 */
	private List<JobData> beans = new ArrayList<>();
	/**
	 * The last page parsed from a reply.
	 */
	private List<JobData> jobBeans;
	private SearchResultAdapter adapter;
	private LinearLayout titlebar;
	private String key, jobcategory, citycategory, trade, settr, keys;
	private MyLoadingDialog pd;
	/**
	 * Page size sent as "row" with every job request.
	 */
	private String row = "10";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_job_search_result);
		// The "keys" extra must be present, since equals is called on it here and on back
		// navigation; "1" means the search came from KeyWordActivity.
		keys = getIntent().getStringExtra("keys");
		key = getIntent().getStringExtra("key");
		// Keyword searches blank the category fields to empty strings so getJobs can send them and
		// settr matches its "" branch.
		if (keys.equals("1")) {
			jobcategory = "";
			citycategory = "";
			trade = "";
			settr = "";
			initview();

		} else {

			// Category searches take the filters from the extras; settr must not be null because
			// getJobs calls equals on it.
			jobcategory = getIntent().getStringExtra("jobcategory");
			citycategory = getIntent().getStringExtra("citycategory");
			trade = getIntent().getStringExtra("trade");
			settr = getIntent().getStringExtra("settr");
			initview();

		}
		SysApplication.getInstance().addActivity(this);

	}

	/**
	 * Binds the views, requests the first page, attaches SearchResultAdapter and the row-click
	 * handler.
	 */
	private void initview() {
		titlebar_txt = (TextView) findViewById(R.id.titlebar_txt);
		txt_job_salary = (TextView) findViewById(R.id.txt_job_salary);
		txt_job_age = (TextView) findViewById(R.id.txt_job_age);
		txt_degree = (TextView) findViewById(R.id.txt_degree);
		titlebar_back = (ImageView) findViewById(R.id.back);
		linear_job_state = (LinearLayout) findViewById(R.id.linear_job_state);
		linear_degree = (LinearLayout) findViewById(R.id.linear_degree);
		linear_job_age = (LinearLayout) findViewById(R.id.linear_job_age);
		img_job_age = (ImageView) findViewById(R.id.img_job_age);
		img_degree = (ImageView) findViewById(R.id.img_degree);
		img_no = (ImageView) findViewById(R.id.img_no);
		img_job_state = (ImageView) findViewById(R.id.img_job_state);
		xListView = (XListView) findViewById(R.id.xListView);
		titlebar_back.setVisibility(View.VISIBLE);
		txt_job_salary.setOnClickListener(this);
		txt_degree.setOnClickListener(this);
		txt_job_age.setOnClickListener(this);
		titlebar_back.setOnClickListener(this);
		titlebar_txt.setText("搜索职位");
		// beans is still empty here, so this first paged request sends start 0.
		getJobs("1");
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);
		// The adapter holds beans itself, so changes to beans followed by notifyDataSetChanged
		// show up without a new adapter.
		adapter = new SearchResultAdapter(this, beans);
		xListView.setAdapter(adapter);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		// Title bar color comes from SetTitleBackground; onResume applies it again.
		titlebar.setBackgroundColor(getResources().getColor(
				SetTitleBackground.SetTitleBackground(this)));
		xlistitem();
	}

	/**
	 * Opens company details for a tapped result row.
	 */
	public void xlistitem() {
		xListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is skipped and the rest are shifted by one, so tapping position 3
				// opens beans.get(2).
				if (position != 0) {
					Intent intent = new Intent(JobKeyWordResultActivity.this,
							CompanyDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", beans.get(position - 1).getId());
					bundle.putString("temp", "2");
					intent.putExtras(bundle);
					Log.d("test", "================="
							+ beans.get(position - 1).getId());

					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Each filter label starts a category request; its popup only appears when the reply reaches
	 * the handler.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_job_age: {
			getJobAge();
			break;
		}
		case R.id.txt_job_salary: {
			getWage();
			break;
		}
		case R.id.txt_degree: {
			getEducation();
			break;
		}
		// Back returns to the screen matching keys and finishes this one.
		case R.id.back: {
			if (keys.equals("1")) {
				Intent intent = new Intent(this, KeyWordActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, JobSearchActivity.class);
				startActivity(intent);
			}
			finish();
			break;

		}
		}
	}

	/**
	 * Hardware back takes the same route as the title bar back button, then still passes the event
	 * on to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (keys.equals("1")) {
				Intent intent = new Intent(this, KeyWordActivity.class);
				startActivity(intent);
				finish();
				Log.d("test", "PPPPPPPPPPPPPPPPPPPPP");
			} else {
				Intent intent = new Intent(this, JobSearchActivity.class);
				startActivity(intent);
				finish();
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// JPush resume and pause calls are paired with onPause below.
		JPushInterface.onResume(this);
		// Re-read on every resume so a color change made elsewhere shows when returning here.
		titlebar.setBackgroundColor(getResources().getColor(
				SetTitleBackground.SetTitleBackground(this)));
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	/**
	 * Fetches top-level (parentid 0) experience categories; success sends code 4, while status "0"
	 * or a JSON failure sends code 2, which also empties the result list.
	 */
	public void getJobAge() {
		// Every handler case dismisses SysApplication.pd, so each request stores a new dialog
		// there first.
		SysApplication.pd = new MyLoadingDialog(this);
		// 发起网络请求
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonekey", "YOUR_PHONE_KEY"));
		params.add(new BasicNameValuePair("mact", "classify"));
		params.add(new BasicNameValuePair("categorytype", "QS_experience"));
		params.add(new BasicNameValuePair("parentid", "0"));
		HttpUtil.doPostAsyn2(this, "http://www.jobsite.example/phone/index.php",
				params, new CallBack() {

					@Override
					public void onRequestComplete(String result) {
						try {
							jsonObject = new JSONObject(result);
							String status = jsonObject.getString("status");
							// A status other than "1" or "0" sends no message, leaving the dialog
							// undismissed.
							if (status.equals("1")) {
								String data = jsonObject.getString("data");
								datas = JSON.parseArray(data, JobState.class);
								Message msg = new Message();
								msg.what = 4;
								myHandler_2.sendMessage(msg);
							} else if (status.equals("0")) {
								errormsg = jsonObject.getString("errormsg");
								Message msg = new Message();
								msg.what = 2;
								myHandler_2.sendMessage(msg);

							}
						} catch (JSONException e) {
							e.printStackTrace();
							errormsg = "数据解析失败";
							myHandler_2.sendEmptyMessage(2);
						}
					}
				});
	}

	/**
	 * Same flow as getJobAge for education categories; success sends code 3.
	 */
	public void getEducation() {
		SysApplication.pd = new MyLoadingDialog(this);
		// 发起网络请求
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonekey", "YOUR_PHONE_KEY"));
		params.add(new BasicNameValuePair("mact", "classify"));
		params.add(new BasicNameValuePair("categorytype", "QS_education"));
		params.add(new BasicNameValuePair("parentid", "0"));
		HttpUtil.doPostAsyn2(this, "http://www.jobsite.example/phone/index.php",
				params, new CallBack() {

					@Override
					public void onRequestComplete(String result) {
						try {
							jsonObject = new JSONObject(result);
							String status = jsonObject.getString("status");
							if (status.equals("1")) {
								String data = jsonObject.getString("data");
								datas = JSON.parseArray(data, JobState.class);

								Message msg = new Message();
								msg.what = 3;
								myHandler_2.sendMessage(msg);

							} else if (status.equals("0")) {
								errormsg = jsonObject.getString("errormsg");
								Message msg = new Message();
								msg.what = 2;
								myHandler_2.sendMessage(msg);

							}
						} catch (JSONException e) {
							e.printStackTrace();
							errormsg = "数据解析失败";
							myHandler_2.sendEmptyMessage(2);
						}
					}
				});

	}

	/**
	 * Same flow as getJobAge for wage categories; success sends code 1.
	 */
	public void getWage() {
		SysApplication.pd = new MyLoadingDialog(this);
		// 发起网络请求
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonekey", "YOUR_PHONE_KEY"));
		params.add(new BasicNameValuePair("mact", "classify"));
		params.add(new BasicNameValuePair("categorytype", "QS_wage"));
		params.add(new BasicNameValuePair("parentid", "0"));
		HttpUtil.doPostAsyn2(this, "http://www.jobsite.example/phone/index.php",
				params, new CallBack() {

					@Override
					public void onRequestComplete(String result) {
						try {
							jsonObject = new JSONObject(result);
							String status = jsonObject.getString("status");
							if (status.equals("1")) {
								String data = jsonObject.getString("data");
								datas = JSON.parseArray(data, JobState.class);
								Message msg = new Message();
								msg.what = 1;
								myHandler_2.sendMessage(msg);

							} else if (status.equals("0")) {
								errormsg = jsonObject.getString("errormsg");
								Message msg = new Message();
								msg.what = 2;
								myHandler_2.sendMessage(msg);

							}
						} catch (JSONException e) {
							e.printStackTrace();
							errormsg = "数据解析失败";
							myHandler_2.sendEmptyMessage(2);
						}
					}
				});

	}

	/**
	 * Dispatches on msg.what: 1, 3 and 4 build or toggle the wage, education and experience
	 * popups; 2 shows an error and empties the list; 5 shows an appended page; 6 marks the end of
	 * data; 7 shows filtered results.
	 */
	@SuppressLint("HandlerLeak")
	class myHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {
				SysApplication.pd.dismiss();
				// The popup and its adapter are built only while flag is true; later replies reuse
				// them with the category list they were built from.
				if (flag) {
					flag = false;
					View view = LinearLayout.inflate(JobKeyWordResultActivity.this,
							R.layout.listview, null);
					listview = (ListView) view.findViewById(R.id.listview);
					JobStateAdapter adapter = new JobStateAdapter(
							JobKeyWordResultActivity.this, datas);
					listview.setAdapter(adapter);
					// Full-screen focusable popup; the background drawable is what lets
					// PopupWindow close on an outside touch or back press.
					mPopupWindow1 = new PopupWindow(view,
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT, true);// 点击下拉出现
					mPopupWindow1.setBackgroundDrawable(new BitmapDrawable());
					mPopupWindow1.update();
					listview.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							System.out.println("取position和id的值:" + position + "--"
									+ id);
							ListView lv = (ListView) parent;
							// Tapping the row already ticked does nothing and starts no new
							// search.
							if (checkedIndex != position) {
								System.out.println("checkedIndex != arg2");
								// Converts the old adapter position to a visible child index, e.g.
								// checkedIndex 5 with first visible 3 gives child 2; a row
								// scrolled out of view is skipped, and getView resets it from
								// checkedIndex when it is bound again.
								int childId = checkedIndex
										- lv.getFirstVisiblePosition();
								if (childId >= 0) {
									View item = lv.getChildAt(childId);
									if (item != null) {
										// Looking up by checkedIndex works because JobStateAdapter
										// gives each row's RadioButton its position as id.
										RadioButton rb = (RadioButton) item
												.findViewById(checkedIndex);
										if (rb != null) {
											rb.setChecked(false);
										}
									}
								}
								RadioButton rbChecked = (RadioButton) view
										.findViewById(position);
								if (rbChecked != null) {
									rbChecked.setChecked(true);
								}
								currentSelected = datas.get(position)
										.getCategoryname();
								wageId = datas.get(position).getId();
								// Saved both as the live index and in checked[0] so reopening this
								// popup ticks the same row.
								checkedIndex = checked[0] = position;
								txt_job_salary.setText(currentSelected);
								mPopupWindow1.dismiss();
								// pageType "2" restarts from offset 0 with all three filter ids
								// and replaces the list.
								getJobs("2");
							}

						}

					});

				}
				// If the popup is up it is closed and flag reset so the next reply rebuilds it;
				// otherwise the saved pick is restored, the popup opens under the wage bar, this
				// arrow points up and this label takes the highlight color while the others reset.
				if (mPopupWindow1 != null) {
					if (mPopupWindow1.isShowing()) {
						mPopupWindow1.dismiss();
						flag = true;
					} else {
						checkedIndex = checked[0];
						mPopupWindow1.showAsDropDown(linear_job_state, 0, 0);
						img_job_state.setBackgroundResource(R.drawable.top);
						img_degree.setBackgroundResource(R.drawable.bottom);
						img_job_age.setBackgroundResource(R.drawable.bottom);
						txt_job_age.setTextColor(getResources().getColor(
								R.color.black));
						txt_degree.setTextColor(getResources().getColor(
								R.color.black));
						txt_job_salary.setTextColor(getResources().getColor(
								R.color.keyword_txtcolor));
					}
				}
				break;
			}
			// Shows the error, empties the list, stops the refresh and load spinners, turns off
			// load-more and shows the empty-result image.
			case 2: {
				SysApplication.pd.dismiss();
				Toast.makeText(JobKeyWordResultActivity.this, errormsg, Toast.LENGTH_SHORT).show();
				beans.clear();
				if (jobBeans != null) {
					beans.removeAll(jobBeans);
				}
				Log.d("test", beans.size() + "..........");
				onLoad();
				adapter.notifyDataSetChanged();
				xListView.setPullLoadEnable(false);
				img_no.setVisibility(View.VISIBLE);
				break;
			}
			// Education counterpart of case 1, using flag2, mPopupWindow2, checked[1], educationId
			// and the degree label.
			case 3: {
				SysApplication.pd.dismiss();
				if (flag2) {
					flag2 = false;
					View view = LinearLayout.inflate(JobKeyWordResultActivity.this,
							R.layout.listview, null);
					listview = (ListView) view.findViewById(R.id.listview);
					JobStateAdapter adapter = new JobStateAdapter(
							JobKeyWordResultActivity.this, datas);
					listview.setAdapter(adapter);
					mPopupWindow2 = new PopupWindow(view,
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT, true);// 点击下拉出现
					mPopupWindow2.setBackgroundDrawable(new BitmapDrawable());
					mPopupWindow2.update();
					listview.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							System.out.println("取position和id的值:" + position + "--"
									+ id);
							ListView lv = (ListView) parent;
							if (checkedIndex != position) {
								System.out.println("checkedIndex != arg2");
								int childId = checkedIndex
										- lv.getFirstVisiblePosition();
								if (childId >= 0) {
									View item = lv.getChildAt(childId);
									if (item != null) {
										RadioButton rb = (RadioButton) item
												.findViewById(checkedIndex);
										if (rb != null) {
											rb.setChecked(false);
										}
									}
								}
								RadioButton rbChecked = (RadioButton) view
										.findViewById(position);
								if (rbChecked != null) {
									rbChecked.setChecked(true);
								}
								currentSelected = datas.get(position)
										.getCategoryname();
								educationId = datas.get(position).getId();
								// Kept in checked[1] so the education popup restores this row when
								// reopened.
								checkedIndex = checked[1] = position;
								txt_degree.setText(currentSelected);
								mPopupWindow2.dismiss();
								getJobs("2");

							}

						}

					});

				}
				if (mPopupWindow2 != null) {
					if (mPopupWindow2.isShowing()) {
						mPopupWindow2.dismiss();
						flag2 = true;
					} else {
						checkedIndex = checked[1];
						mPopupWindow2.showAsDropDown(linear_degree, 0, 0);
						img_degree.setBackgroundResource(R.drawable.top);
						img_job_state.setBackgroundResource(R.drawable.bottom);
						img_job_age.setBackgroundResource(R.drawable.bottom);
						txt_degree.setTextColor(getResources().getColor(
								R.color.keyword_txtcolor));
						txt_job_age.setTextColor(getResources().getColor(
								R.color.black));
						txt_job_salary.setTextColor(getResources().getColor(
								R.color.black));
					}
				}
				break;
			}
			// Experience counterpart of case 1, using flag3, mPopupWindow3, checked[2],
			// experienceId and the experience label.
			case 4: {
				SysApplication.pd.dismiss();
				if (flag3) {
					flag3 = false;
					View view = LinearLayout.inflate(JobKeyWordResultActivity.this,
							R.layout.listview, null);
					listview = (ListView) view.findViewById(R.id.listview);
					JobStateAdapter adapter = new JobStateAdapter(
							JobKeyWordResultActivity.this, datas);
					listview.setAdapter(adapter);
					mPopupWindow3 = new PopupWindow(view,
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT, true);// 点击下拉出现
					mPopupWindow3.setBackgroundDrawable(new BitmapDrawable());
					mPopupWindow3.update();
					listview.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							System.out.println("取position和id的值:" + position + "--"
									+ id);
							ListView lv = (ListView) parent;
							if (checkedIndex != position) {
								System.out.println("checkedIndex != arg2");
								int childId = checkedIndex
										- lv.getFirstVisiblePosition();
								if (childId >= 0) {
									View item = lv.getChildAt(childId);
									if (item != null) {
										RadioButton rb = (RadioButton) item
												.findViewById(checkedIndex);
										if (rb != null) {
											rb.setChecked(false);
										}
									}
								}
								RadioButton rbChecked = (RadioButton) view
										.findViewById(position);
								if (rbChecked != null) {
									rbChecked.setChecked(true);
								}
								currentSelected = datas.get(position)
										.getCategoryname();
								experienceId = datas.get(position).getId();
								// Kept in checked[2] so the experience popup restores this row
								// when reopened.
								checkedIndex = checked[2] = position;
								txt_job_age.setText(currentSelected);
								mPopupWindow3.dismiss();
								getJobs("2");
							}

						}

					});

				}
				if (mPopupWindow3 != null) {
					if (mPopupWindow3.isShowing()) {
						mPopupWindow3.dismiss();
						flag3 = true;
					} else {
						checkedIndex = checked[2];
						mPopupWindow3.showAsDropDown(linear_job_age, 0, 0);
						img_job_age.setBackgroundResource(R.drawable.top);
						img_degree.setBackgroundResource(R.drawable.bottom);
						img_job_state.setBackgroundResource(R.drawable.bottom);
						txt_job_age.setTextColor(getResources().getColor(
								R.color.keyword_txtcolor));
						txt_degree.setTextColor(getResources().getColor(
								R.color.black));
						txt_job_salary.setTextColor(getResources().getColor(
								R.color.black));
					}
				}
				break;
			}
			// A page was appended to beans; hide the empty image and stop the spinners.
			case 5: {
				SysApplication.pd.dismiss();
				img_no.setVisibility(View.GONE);
				onLoad();
				adapter.notifyDataSetChanged();
				break;
			}
			// The server returned no rows, so load-more is turned off until onRefresh turns it
			// back on.
			case 6: {
				SysApplication.pd.dismiss();
				img_no.setVisibility(View.GONE);
				Toast.makeText(JobKeyWordResultActivity.this, "数据全部加载完成", Toast.LENGTH_SHORT)
						.show();
				onLoad();
				adapter.notifyDataSetChanged();
				xListView.setPullLoadEnable(false);
				break;
			}
			// Filtered results: pull-refresh and load-more are both turned off and a new adapter
			// over beans is set, so the list stops paging after a filter is chosen.
			case 7: {
				SysApplication.pd.dismiss();
				img_no.setVisibility(View.GONE);
				Log.d("test", "beans====" + beans.size());
				xListView.setPullRefreshEnable(false);
				xListView.setPullLoadEnable(false);
				adapter = new SearchResultAdapter(JobKeyWordResultActivity.this,
						beans);
				xListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
			}
			}

		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * main looper and may touch views.
	 */
	private Handler myHandler_2 = new myHandler();

	/**
	 * Rows of category names, each with a radio button; it reads and writes the outer checkedIndex
	 * and uses the outer listview field, which points at the most recently inflated popup list.
	 */
	public class JobStateAdapter extends BaseAdapter {
		private Context context;
		private List<JobState> datas;
		HashMap<String, Boolean> states = new HashMap<String, Boolean>();

		public JobStateAdapter(Context context, List<JobState> datas) {
			super();
			this.context = context;
			this.datas = datas;

		}

		public int getCount() {

			return datas.size();

		}

		public Object getItem(int position) {
			return datas.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final JobState bean = datas.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LinearLayout.inflate(context,
						R.layout.main_job_search_expected_salary, null);
				holder.rb_state = (RadioButton) convertView
						.findViewById(R.id.radiobutton);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 更新控件内容
			holder.text.setText(bean.getCategoryname());
			holder.rb_state.setFocusable(false);
			// The row position becomes the button id so click handlers can find the button with
			// findViewById(position).
			holder.rb_state.setId(position);
			// Recycled rows are re-ticked here from checkedIndex, so only the current pick shows
			// as checked.
			holder.rb_state.setChecked(position == checkedIndex);

			holder.rb_state
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// On becoming checked, the previously ticked visible row is cleared
							// the same way as in the popup click handlers.
							if (isChecked) {
								if (checkedIndex != -1) {
									int childId = checkedIndex
											- listview.getFirstVisiblePosition();
									if (childId >= 0) {
										View item = listview.getChildAt(childId);
										if (item != null) {
											RadioButton rb = (RadioButton) item
													.findViewById(checkedIndex);
											if (rb != null) {
												rb.setChecked(false);
											}
										}
									}
								}
								// The id is the row position set in getView, so this records the
								// new pick.
								checkedIndex = buttonView.getId();
							}

						}
					});
			return convertView;
		}

		class ViewHolder {
			RadioButton rb_state;
			TextView text;
		}

	}

	/**
	 * Ends both XListView spinners and sets the refresh-time label.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}

	/**
	 * Clears the rows first so the paged request sends start 0, and turns load-more back on after
	 * codes 2 or 6 turned it off.
	 */
	@Override
	public void onRefresh() {
		beans.clear();
		adapter.notifyDataSetChanged();
		xListView.setPullLoadEnable(true);
		getJobs("1");
	}

	/**
	 * Requests the next page at offset beans.size(); the notify call runs right away, not when the
	 * reply arrives.
	 */
	@Override
	public void onLoadMore() {

		getJobs("1");
		adapter.notifyDataSetChanged();
	}

	/**
	 * pageType "1" asks for a page at start beans.size() without filter ids and appends it;
	 * pageType "2" asks from start 0 with the wage, education and experience ids and replaces
	 * beans. Replies go to the handler as code 5, 6, 7 or 2.
	 */
	public void getJobs(final String pageType) {
		SysApplication.pd = new MyLoadingDialog(this);
		// 发起网络请求
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonekey", "YOUR_PHONE_KEY"));
		params.add(new BasicNameValuePair("mact", "jobs"));
		params.add(new BasicNameValuePair("row", row));
		params.add(new BasicNameValuePair("jobcategory", jobcategory));
		params.add(new BasicNameValuePair("citycategory", citycategory));
		params.add(new BasicNameValuePair("trade", trade));
		if (pageType.equals("1")) {
			params.add(new BasicNameValuePair("start", beans.size() + ""));
		}
		// Maps the day-range label to its day count, e.g. "7天内" sends "7"; any other non-empty
		// value sends no settr at all.
		if (settr.equals("3天内")) {
			params.add(new BasicNameValuePair("settr", "3"));
		} else if (settr.equals("7天内")) {
			params.add(new BasicNameValuePair("settr", "7"));
		} else if (settr.equals("15天内")) {
			params.add(new BasicNameValuePair("settr", "15"));
		} else if (settr.equals("30天内")) {
			params.add(new BasicNameValuePair("settr", "30"));
		} else if (settr.equals("")) {
			params.add(new BasicNameValuePair("settr", ""));
		}
		// Search keyword from the intent; it is null if the caller did not supply the extra.
		params.add(new BasicNameValuePair("key", key));
		if (pageType.equals("2")) {
			params.add(new BasicNameValuePair("start", 0 + ""));
			params.add(new BasicNameValuePair("wage", wageId));
			params.add(new BasicNameValuePair("education", educationId));
			params.add(new BasicNameValuePair("experience", experienceId));
		}

		HttpUtil.doPostAsyn2(this, "http://www.jobsite.example/phone/index.php",
				params, new CallBack() {

					@Override
					public void onRequestComplete(String result) {
						try {
							jsonObject = new JSONObject(result);
							String status = jsonObject.getString("status");
							if (status.equals("1")) {
								String json = jsonObject.getString("data");
								// Filtered requests clear beans before adding, so the reply
								// replaces the old rows.
								if (pageType.equals("2")) {
									beans.clear();
								}
								// A "data" of "null" or "" means no more rows; for pageType "2"
								// beans was just cleared, so the list ends up empty.
								if (json.equals("null") || json == null
										|| json.equals("")) {
									Message msg = new Message();
									msg.what = 6;
									myHandler_2.sendMessage(msg);
								} else {
									if (pageType.equals("1")) {
										Log.d("test", "++++++++++++++");

										// Parsed page is appended after the rows already shown,
										// then code 5 refreshes the list.
										jobBeans = JSON.parseArray(json,
												JobData.class);
										beans.addAll(jobBeans);
										Message msg = new Message();
										msg.what = 5;
										myHandler_2.sendMessage(msg);
									} else if (pageType.equals("2")) {

										// Filtered rows fill the cleared list, then code 7
										// installs a fresh adapter.
										jobBeans = JSON.parseArray(json,
												JobData.class);
										beans.addAll(jobBeans);
										Message msg = new Message();
										msg.what = 7;
										myHandler_2.sendMessage(msg);
									}
								}
							} else if (status.equals("0")) {
								// Server-side error: its message is shown by code 2, which also
								// empties the list.
								errormsg = jsonObject.getString("errormsg");
								Message msg = new Message();
								msg.what = 2;
								myHandler_2.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Malformed JSON is reported with a fixed message through the same
							// code 2 path.
							errormsg = "数据解析失败";
							myHandler_2.sendEmptyMessage(2);
						}
					}
				});
	}
}
