/*
 * Shows a paged list of log events fetched from the server, with pull-to-refresh and load-more on
 * scroll. A pull, the first automatic refresh and each send-completed broadcast reset pageNumber
 * to 0 and reload the first page, which replaces eventModels. Scrolling to the footer while idle
 * advances pageNumber and appends the next page. The isLoading flag keeps requests from
 * overlapping, and onEnd clears it and hides the footer and the pull header. Rows are drawn by the
 * inner LogAdapter from eventModels. A tap opens the event detail. The options menu opens an event
 * editor or a chooser, depending on the user's level.
 */
package com.brilaren.home.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.telterel.BaseFragment;
import com.telterel.util.CommonUtil;
import com.telterel.util.ImageLoaderUtil;
import com.telterel.util.Json;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.brilaren.BeeApplication;
import com.brilaren.Constants;
import com.brilaren.R;
import com.brilaren.entity.EventModel;
import com.brilaren.entity.TransferObject;
import com.brilaren.entity.UserProfile;
import com.brilaren.event.OnGoodClickListener;
import com.brilaren.event.activity.AddEventActivity;
import com.brilaren.event.activity.ChoseYeZhuActivity;
import com.brilaren.event.activity.EventDetailActivity;
import com.brilaren.event.log.LogResourceAdapter;
import com.brilaren.http.BeeHttpResListener;
import com.brilaren.http.BeeRequest;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogFragment extends BaseFragment {

	private ListView logListView;
	private BaseAdapter adapter;
	/**
	 * Zero-based page index sent with each request: 0 means the reply replaces the list, and any
	 * higher value means the reply is appended.
	 */
	private Integer pageNumber = 0;
	private UserProfile userProfile;
	private TextView loadmoreText;
	private View footer;
	/**
	 * Set when a request starts and cleared in onEnd, so a scroll or refresh during a request
	 * starts no second request.
	 */
	private boolean isLoading = false;
	private MaterialHeader header;
	private PtrFrameLayout mPtrFrameLayout;
	private SimpleDateFormat dateFormat;
	/**
	 * Replaced by a new list when page 0 loads, so the adapter and the click listener read this
	 * field on each use and never keep their own reference to the list.
	 */
	private List<EventModel> eventModels;
	private DisplayImageOptions options;
	private OnGoodClickListener goodClick;
	private EventCompletedBroadcast broadcast;

	@Override
	protected void initViews() {
		// Created before the adapter is set, so getCount returns 0 until the first load arrives.
		eventModels = new ArrayList<EventModel>();
		this.initActionBar();
		// The list view must be found before the footer, the adapter and the click listener can be
		// attached to it.
		this.findViews();
		// The footer is added before setAdapter runs in initData; older platform versions require
		// addFooterView to come before setAdapter.
		this.initloadMore();
		this.initData();
		this.initPullToRefresh();
		this.initClick();
	}

	private void initClick() {
		logListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				Intent intent = new Intent(context, EventDetailActivity.class);
				// The position indexes eventModels directly because LogAdapter.getItem returns
				// null. The footer was added as non-selectable, so it gives no position here.
				intent.putExtra("event", eventModels.get(position));
				startActivity(intent);
			}
		});
	}

	private void initBroadCast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.BroadCast_Intent.ON_EVENT_SEND_COMPLETED);
		broadcast = new EventCompletedBroadcast();
		// Registered in onResume and unregistered in onPause, so a send-completed broadcast that
		// arrives while paused is not received.
		activity.registerReceiver(broadcast, intentFilter);
	}

	private void initloadMore() {
		footer = inflater.inflate(R.layout.load_more_footer, null, false);
		loadmoreText = (TextView) footer.findViewById(R.id.loadmore_text);
		logListView.addFooterView(footer, null, false);
		logListView.setOnScrollListener(onScroll);
	}

	private void initData() {
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.app_icon)
				.showImageOnFail(R.drawable.app_icon)
				.showImageOnLoading(R.drawable.app_icon).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer((int) context
						.getResources().getDimension(R.dimen.log_user_pic_size)))
				.build();
		adapter = new LogAdapter();
		logListView.setAdapter(adapter);
		// One listener is shared by all rows; each row's EventModel travels as the tag on its
		// good-count button.
		goodClick = new OnGoodClickListener(context, null, "G_LOG");
	}

	private void initPullToRefresh() {
        // Month-day hour:minute format for row times; it is created before any data can arrive, so
        // getView always finds it set.
        dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        header = new MaterialHeader(context);
        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.material_style_ptr_frame);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPtrFrameLayout(mPtrFrameLayout);
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                             View header) {
                // A pull is allowed only when the list content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Going back to page 0 makes onSuccess replace the list instead of appending to
                // it.
                pageNumber = 0;
                loadLog();
            }
        });
        // Posted with a 100 ms delay, so it runs after the current main-thread work. autoRefresh
        // shows the header and calls onRefreshBegin, which gives the first load.
        mPtrFrameLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(true);
            }
        }, 100);
    }

	/**
	 * 获取log数据
	 */
	private void loadLog(){
		// A call made while a request is in flight is dropped.
		if(!isLoading){
			isLoading = true;
			String url = "http://203.0.113.15/platform/api/bee/getLogEventByRole";
			TransferObject data = new TransferObject();
			data.setPageNumber(pageNumber);
			data.setCurrentUser(BeeApplication.getCurrentUser(context));
			Map<String,String> map = new HashMap<String,String>();
			// The whole TransferObject, holding the page number and the current user, is
			// serialized to JSON and sent as the single form field jsonStr.
			map.put("jsonStr", Json.get().toString(data));
			BeeRequest beeRequest = new BeeRequest(url, new BeeHttpResListener() {
				@Override
				public void onSuccess(TransferObject data) {
                    if(data != null && data.getEventModels() != null){
                        // For a later page, an empty reply shows the no-more message and returns
                        // without notifying the adapter. pageNumber stays advanced: if page 2 is
                        // empty, the next scroll sets it to 3.
                        if(pageNumber > 0){
                            if(data.getEventModels().size() > 0){
                                eventModels.addAll(data.getEventModels());
                            }else{
                                CommonUtil.showMessage(context, R.string.no_more_log);
                                return;
                            }
                        }else{
                            // Page 0 swaps in the returned list as it is, dropping every earlier
                            // page.
                            eventModels = data.getEventModels();
                        }
						adapter.notifyDataSetChanged();
					}else{
						// A null reply or a null event list gives the same no-more message as an
						// empty later page.
						CommonUtil.showMessage(context, R.string.no_more_log);
					}
				}

				@Override
				public void onFailed(VolleyError error) {
                    CommonUtil.showMessage(context, R.string.server_error_default_msg);
				}

				@Override
				public void onEnd() {
					// Hides the footer, clears the loading guard and finishes the pull header, so
					// the next refresh or page load can start.
					footer.setVisibility(View.INVISIBLE);
					isLoading = false;
                    mPtrFrameLayout.refreshComplete();
				}
			}, map);
			beeRequest.execute();
		}
	}

	private void findViews() {
		logListView = (ListView) findViewById(R.id.log_list);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.add_log){
			// userProfile is set in onCreateOptionsMenu, which has to run for the add_log item to
			// exist. Level "C" opens the chooser, and every other level opens AddEventActivity
			// with eventType "log".
			if(userProfile.getUserLevel().equals("C")){
				Intent intent = new Intent(context, ChoseYeZhuActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(context, AddEventActivity.class);
				intent.putExtra("eventType", "log");
				startActivity(intent);
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		userProfile = BeeApplication.getCurrentUser(context);
		// The add menu is inflated only for levels "C", "D" and "B", so other levels never reach
		// the add_log branch.
		if(userProfile.getUserLevel().equals("C")
				|| userProfile.getUserLevel().equals("D")
				|| userProfile.getUserLevel().equals("B")){
			inflater.inflate(R.menu.log_menu, menu);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		initBroadCast();
	}
	
	@Override
	public void onPause() {
		activity.unregisterReceiver(broadcast);
		super.onPause();
	}
	
	public void initActionBar() {
        setHasOptionsMenu(true);
    }
	
	@Override
    protected int getContentView() {
        return R.layout.frag_log;
    }
	
	/**
     * listView滚动事件
     */
    public AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // getCount includes the footer row. With 10 events the count is 11, so the
                    // condition holds when the last visible position is 10, which is the footer.
                    if (!isLoading && view.getLastVisiblePosition() == view.getCount() - 1) {
                        // The page is advanced before the request starts, and a failed request
                        // does not roll it back.
                        pageNumber++;
                        footer.setVisibility(View.VISIBLE);
                        loadLog();
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };
	
	class ViewHolder{
		TextView userName;
		ImageView userPic;
		TextView content;
		TextView logTime;
        RadioButton goodCount;
        TextView commentCount;
	}
	
	class LogAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Counts only the events; the ListView adds the footer row on top of this.
			return eventModels.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				// The new holder is stored as the row's tag. A recycled row skips this block and
				// reuses its holder from the tag.
				convertView = inflater.inflate(R.layout.log_item, null,false);
				ViewHolder holder = new ViewHolder();
				convertView.setTag(holder);
				holder.userName = (TextView) convertView.findViewById(R.id.log_user_name);
				holder.userPic = (ImageView) convertView.findViewById(R.id.log_user_pic);
				holder.content = (TextView) convertView.findViewById(R.id.log_content);
				holder.logTime = (TextView) convertView.findViewById(R.id.event_time);
                holder.goodCount = (RadioButton) convertView.findViewById(R.id.good_count);
                holder.commentCount = (TextView) convertView.findViewById(R.id.event_comment_count);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			EventModel eventModel = eventModels.get(position);
			UserProfile eventUser = eventModel.getUserProfile();
			holder.content.setText(eventModel.getEventContent());
			holder.userName.setText(eventUser.getUserName());
			holder.logTime.setText(dateFormat.format(eventModel.getCreatedTime()));
            holder.goodCount.setText("" + eventModel.getGoodCount());
            // The tag is set before the listener, so the shared listener can read this row's model
            // from the button.
            holder.goodCount.setTag(eventModel);
            holder.goodCount.setOnCheckedChangeListener(goodClick);
            holder.commentCount.setText("" + eventModel.getCount());
            // The checked state comes from the model each time, so a recycled row does not keep
            // the previous event's state.
            if(eventModel.getIsGood()){
                holder.goodCount.setChecked(true);
            }else{
                holder.goodCount.setChecked(false);
            }
			ImageLoaderUtil.getInstance().displayImg(holder.userPic, eventUser.getUserPic(), options);
			
			// 显示图片
			LogResourceAdapter resourceAdapter = new LogResourceAdapter(activity,
					eventModel, convertView);
			resourceAdapter.show();
			
			return convertView;
		}
		
	}

	class EventCompletedBroadcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Uses the same delayed auto-refresh as at startup, so finishing an event send reloads
			// page 0.
			mPtrFrameLayout.postDelayed(new Runnable() {

				@Override
				public void run() {
					mPtrFrameLayout.autoRefresh(true);
				}
			}, 100);
		}
	}

}
