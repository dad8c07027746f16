/*
 * Shows a paged, pull-to-refresh list of forum events fetched from one of three endpoints, picked
 * by the "index" argument. initViews wires things in order: view lookup, then data and adapter
 * setup, then item clicks, then pull-to-refresh, which starts the first load shortly after setup.
 * pageNumber, isLoading and forums are shared by the scroll listener, the refresh handler and the
 * request callbacks. A refresh resets to page 0 and replaces the list, while scrolling to the
 * footer moves to the next page and appends it. Each row binds user info, a like toggle and its
 * media through LogResourceAdapter.
 */
package com.brilaren.forum;

import android.content.Intent;
import android.graphics.Bitmap;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.brilaren.BeeApplication;
import com.brilaren.R;
import com.brilaren.entity.EventModel;
import com.brilaren.entity.TransferObject;
import com.brilaren.entity.UserProfile;
import com.brilaren.event.OnGoodClickListener;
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
import java.util.List;

public class ForumListFragment extends BaseFragment {
    /**
     * Current page. Page 0 replaces the list, and any higher page is appended to it.
     */
    private Integer pageNumber = 0;
    private List<EventModel> forums = new ArrayList<EventModel>();
    private View footer;
    private ForumAdapter adapter;
    /**
     * Set by loadForum and cleared only in the request's onEnd, so at most one request is in
     * flight at a time.
     */
    private boolean isLoading = false;
    private OnGoodClickListener goodClick;
    private ListView forumListView;
    /**
     * Taken from the fragment arguments. Values 0, 1 and 2 each pick an endpoint in loadForum.
     */
    private int index;
    private DisplayImageOptions options;
    private SimpleDateFormat dateFormat;
    private MaterialHeader header;
    private PtrFrameLayout mPtrFrameLayout;

    @Override
    protected int getContentView() {
        return R.layout.frag_forum_list;
    }

    @Override
    protected void initViews() {
        // findViews must run first, because initData sets the adapter on forumListView and adds
        // the footer before that.
        findViews();
        initData();
        initClick();
        initPullToRefresh();
    }

    private void initClick() {
        forumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(context, EventDetailActivity.class);
                // Positions map straight onto forums because the only footer comes after the rows
                // and is added as not selectable.
                intent.putExtra("event", forums.get(position));
                startActivity(intent);
            }
        });
    }

    private void initloadMore() {
        footer = inflater.inflate(R.layout.load_more_footer, null, false);
        // The third argument makes the footer not selectable.
        forumListView.addFooterView(footer, null, false);
        forumListView.setOnScrollListener(onScroll);
    }

    public AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // 判断滚动到底部
                    if (!isLoading && view.getLastVisiblePosition() == view.getCount() - 1) {
                        // The page is bumped before the request is sent. onFailed steps it back
                        // for pages above 0.
                        pageNumber++;
                        footer.setVisibility(View.VISIBLE);
                        loadForum();
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }

    };

    private void initData() {
        // getArguments must hold "index". A value outside 0 to 2 leaves url empty in loadForum.
        index = getArguments().getInt("index");
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.app_icon)
                .showImageOnFail(R.drawable.app_icon)
                .showImageOnLoading(R.drawable.app_icon)
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer((int) context.getResources().getDimension(R.dimen.log_user_pic_size))) // 设置成圆角图片
                .build(); // 构建完成

        // One listener instance serves every row's like button. Each button carries its own
        // EventModel as a tag, set in getView.
        goodClick = new OnGoodClickListener(context,null,"G_FORUM");
        dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        initloadMore();
        adapter = new ForumAdapter();
        forumListView.setAdapter(adapter);
    }

    class ForumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return forums.size();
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
            // A holder is built only for a newly inflated row. Recycled rows already carry theirs
            // as a tag.
            if(convertView==null) {
                convertView = inflater.inflate(R.layout.forum_item,null,false);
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
            EventModel eventModel = forums.get(position);
            UserProfile eventUser = eventModel.getUserProfile();
            holder.content.setText(eventModel.getEventSubject());
            holder.userName.setText(eventUser.getUserName());
            holder.logTime.setText(dateFormat.format(eventModel.getCreatedTime()));
            holder.goodCount.setText("" + eventModel.getGoodCount());
            // The tag is set before the listener is attached so the shared listener sees this
            // row's event.
            holder.goodCount.setTag(eventModel);
            holder.goodCount.setOnCheckedChangeListener(goodClick);
            holder.commentCount.setText(""+eventModel.getCount());
            if(eventModel.getIsGood()) {
                holder.goodCount.setChecked(true);
            }else {
                holder.goodCount.setChecked(false);
            }
            ImageLoaderUtil.getInstance().displayImg(holder.userPic, eventUser.getUserPic(), options);
            // A new LogResourceAdapter is made on every bind. Its show() sets the grid and
            // play-button visibility inside this row, so a recycled row does not keep the media
            // from its previous event.
            LogResourceAdapter resourceAdapter = new LogResourceAdapter(activity,eventModel,convertView);
            resourceAdapter.show();
            return convertView;
        }
    }

    class ViewHolder {
       TextView userName;
       ImageView userPic;
       TextView content;
       TextView logTime;
       RadioButton goodCount;
       TextView commentCount;
    }

    private void showForum(List<EventModel> eventModels) {
        // An empty later page only shows the no-more message and leaves the list as it is.
        if(pageNumber>0){
            if (eventModels != null && eventModels.size() > 0) {
                forums.addAll(eventModels);
            }else {
                CommonUtil.showMessage(context,R.string.no_more_forum);
            }

        }else {
            // Page 0 swaps in the received list as a whole. The adapter reads the forums field on
            // every call, so it sees the new list.
            forums = eventModels;
        }
        adapter.notifyDataSetChanged();
    }

    private void loadForum() {
        // A call made while a request is in flight does nothing. onEnd makes up for a refresh that
        // was skipped this way.
        if(!isLoading) {
            isLoading = true;
            String url="";
            if(index==0) {
                 url = "http://203.0.113.15/platform/api/bee/getAdminForumEvent";
            }else if(index==1) {
                 url = "http://203.0.113.15/platform/api/bee/getForumEvent";
            }else if(index==2) {
                 url = "http://203.0.113.15/platform/api/bee/findAllAbourtUser";
            }
            TransferObject data = new TransferObject();
            data.setCurrentUser(BeeApplication.getCurrentUser(context));
            data.setPageNumber(pageNumber);
            // The page is captured so the callbacks can tell whether pageNumber moved while the
            // request ran. For example, if page 2 is loading and a refresh resets the page to 0,
            // the page 2 result arrives with 2 != 0 and is dropped.
            final int page = pageNumber;
            BeeRequest request = new BeeRequest(url, new BeeHttpResListener() {
                @Override
                public void onSuccess(TransferObject data) {
                    if (data != null && data.getEventModels() != null && page == pageNumber) {
                        showForum(data.getEventModels());
                    }
                }

                @Override
                public void onFailed(VolleyError error) {
                    CommonUtil.showMessage(context, R.string.server_error_default_msg);
                    // Rolling back means the next scroll to the end asks for the same page again:
                    // if page 3 fails, pageNumber drops to 2 and the next trigger loads 3.
                    if (page > 0 && page == pageNumber) {
                        pageNumber--;
                    }
                }

                @Override
                public void onEnd() {
                    // The footer is hidden and the lock released before the possible reload below,
                    // since loadForum would otherwise return at once.
                    footer.setVisibility(View.INVISIBLE);
                    isLoading=false;
                    if (page > 0 && mPtrFrameLayout.isRefreshing()) {
                        // a pull to refresh began while this page loaded: load its first page now
                        loadForum();
                    } else {
                        // Otherwise the refresh indicator is closed. This covers a finished page 0
                        // and load-more pages when no refresh is pending.
                        mPtrFrameLayout.refreshComplete();
                    }
                }
            }, data);
            request.execute();
        }
    }

    private void findViews() {
        forumListView = (ListView) findViewById(R.id.forum_list);
    }

    private void initPullToRefresh() {
        header = new MaterialHeader(context);
        mPtrFrameLayout = (PtrFrameLayout)findViewById(R.id.material_style_ptr_frame);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPtrFrameLayout(mPtrFrameLayout);
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);

        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only while the list content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The page is reset before loading. If a load-more is still running, this call
                // does nothing and that request's onEnd restarts the load.
                pageNumber = 0;
                loadForum();
            }
        });

        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // autoRefresh starts the refresh indicator and, through onRefreshBegin, the first
                // page load. Nothing else loads the initial data.
                mPtrFrameLayout.autoRefresh(true);
            }
        }, 100);
    }
}
