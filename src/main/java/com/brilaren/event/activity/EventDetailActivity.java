/*
 * Shows one event's text, author, like state and attached resources as a list header, and pages
 * its comments beneath it from one of two server endpoints chosen by event type. A pull to
 * refresh, started automatically just after setup, loads page 0 and replaces the comments, while
 * reaching or tapping the footer loads the next page and appends it. pageNumber and isLoading are
 * shared by all these paths, so only one request runs at a time and replies for a superseded page
 * are dropped. Sending a comment posts the typed text with the picked photo paths, appends the
 * returned comment and resets the input area.
 */
package com.brilaren.event.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.telterel.util.CommonUtil;
import com.telterel.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.brilaren.BeeBaseActivity;
import com.brilaren.R;
import com.brilaren.commemt.CommentAdapter;
import com.brilaren.commemt.CommentPhotoAdapter;
import com.brilaren.commemt.SendCommentClickLisntener;
import com.brilaren.entity.CommentModel;
import com.brilaren.entity.EventModel;
import com.brilaren.entity.TransferObject;
import com.brilaren.entity.UserProfile;
import com.brilaren.event.OnGoodClickListener;
import com.brilaren.event.log.LogResourceAdapter;
import com.brilaren.http.BeeHttpResListener;
import com.brilaren.http.BeeRequest;
import com.brilaren.util.BeeUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Relies on the inherited context, activity, inflater and actionBar fields.
 */
public class EventDetailActivity extends BeeBaseActivity {

    private ListView eventDetailList;
    private TextView loadmoreText;
    private TextView userName;
    private ImageView userPic;
    private RadioButton goodCount;
    private EditText commentEditText;
    private TextView content;
    private TextView title;
    private TextView logTime;
    private TextView commentCount;
    private View logView;
    /**
     * Built over the comments list instance itself, so that list is changed in place and then the
     * adapter is notified.
     */
    private CommentAdapter adpater;

    private View footer;
    private View sendBtn;
    private View addCommentResBtn;

    private EventModel eventModel;

    private SimpleDateFormat dateFormat;

    private DisplayImageOptions options;

    /**
     * Zero-based index of the comment page last requested; refresh resets it to 0, load-more
     * raises it before loading, and a failed later page lowers it again.
     */
    private Integer pageNumber = 0;

    private List<CommentModel> comments = new ArrayList<>();

    private GridView resGridView;

    /**
     * The same instance is held by photoAdapter and by the send listener, so it is only cleared
     * and refilled, never replaced.
     */
    private ArrayList<String> photoUris = new ArrayList<>();

    private CommentPhotoAdapter photoAdapter;

    private int imageWidth;

    private PtrFrameLayout mPtrFrameLayout;

    private MaterialHeader header;

    /**
     * True from the start of loadComment until its request's onEnd, and blocks any second request
     * meanwhile.
     */
    private boolean isLoading = false;


    @Override
    protected void initViews() {
        // Must come first, since every later step reads eventModel.
        eventModel = (EventModel) getIntent().getSerializableExtra("event");
        // initPullToRefresh also creates dateFormat, which showEventDesc needs; showEventDesc must
        // run before initData because it inflates logView, which initData adds as the list header.
        initPullToRefresh();
        findViews();
        showEventDesc();
        initData();
        initClick();
    }

    /**
     * @Description: 滚动到底部时加载更多评论
     */
    public AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            switch (scrollState) { // 当不滚动时
                case OnScrollListener.SCROLL_STATE_IDLE: // 判断滚动到底部
                    // The footer is the last list row, so the last visible position equals count
                    // minus one only when the footer is on screen.
                    if (!isLoading && view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        pageNumber++;
                        footer.setVisibility(View.VISIBLE);
                        loadComment();
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }
    };

    private void loadComment() {
        if (!isLoading){
            isLoading = true;
            TransferObject data = new TransferObject();
            List<EventModel> eventModels = new ArrayList<>();
            eventModels.add(eventModel);
            data.setEventModels(eventModels);
            data.setPageNumber(pageNumber);
            // Snapshot of the page this request is for; callbacks compare it with pageNumber,
            // which may change before the reply arrives.
            final int page = pageNumber;
            String apiUrl;
            // Both forum and a_fum events use the forum endpoint; every other type uses the log
            // endpoint.
            if (eventModel.getEventType().equals("forum") || eventModel.getEventType().equals("a_fum")) {
                apiUrl = "http://203.0.113.10/platform/api/bee/getForumComment";
            } else {
                apiUrl = "http://203.0.113.10/platform/api/bee/getLogComment";
            }

            BeeRequest beeRequest = new BeeRequest(apiUrl, new BeeHttpResListener() {
                @Override
                public void onSuccess(TransferObject data) {
                    // Drops stale replies: if page 2 was requested and a refresh has since set
                    // pageNumber to 0, the page 2 comments are ignored.
                    if (data != null && data.getComments() != null && page == pageNumber) {
                        if (pageNumber > 0){
                            // An empty later page only shows a message and leaves the list as it
                            // was.
                            if (data.getComments().size() <= 0){
                                CommonUtil.showMessage(context, R.string.no_more_comment);
                                return;
                            }
                            comments.addAll(data.getComments());
                        }else {
                            // Page 0 replaces the whole list, which is how a refresh discards
                            // earlier pages.
                            comments.clear();
                            comments.addAll(data.getComments());
                        }
                        adpater.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailed(VolleyError error) {
                    CommonUtil.showMessage(context, R.string.server_error_default_msg);
                    // Rolls the index back so the next scroll or tap asks for the same page again;
                    // page 0 needs no rollback.
                    if (page > 0 && page == pageNumber) {
                        pageNumber--;
                    }
                }

                @Override
                public void onEnd() {
                    isLoading = false;
                    footer.setVisibility(View.INVISIBLE);
                    // Example: page 2 is loading when the user pulls; onRefreshBegin sets
                    // pageNumber to 0 but its loadComment returns at once because isLoading is
                    // true, so the reload of page 0 is started here instead.
                    if (page > 0 && mPtrFrameLayout.isRefreshing()) {
                        // a pull to refresh began while this page loaded: load its first page now
                        loadComment();
                    } else {
                        mPtrFrameLayout.refreshComplete();
                    }
                }
            }, data);
            beeRequest.execute();
        }
    }


    /**
     * 加载更多的listview's footer
     */
    @SuppressLint("InflateParams")
    private void initloadMore() {
        // Its visibility switches between VISIBLE and INVISIBLE, so the row keeps its space when
        // hidden.
        footer = inflater.inflate(R.layout.load_more_footer,
                null, false);
        loadmoreText = (TextView) footer
                .findViewById(R.id.loadmore_text);
        // Added before initData calls setAdapter, which ListView on older platform versions
        // requires for header and footer views.
        eventDetailList.addFooterView(footer);
        eventDetailList.setOnScrollListener(onScroll);
        loadmoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while a request runs so pageNumber is not raised twice for one
                // load.
                if (isLoading) return;
                pageNumber++;
                footer.setVisibility(View.VISIBLE);
                loadComment();
            }
        });
    }

    /**
     * 设置发送评论、添加图片等点击事件
     */
    private void initClick() {
        String commentType;
        // Same event-type test as loadComment, mapping to the comment type sent with a new
        // comment.
        if (eventModel.getEventType().equals("forum") || eventModel.getEventType().equals("a_fum") ) {
            commentType = "forum";
        } else {
            commentType = "log";
        }
        // Passes the shared photoUris, so whatever the picker last put there is sent with the
        // comment.
        sendBtn.setOnClickListener(new SendCommentClickLisntener(commentEditText, activity, eventModel.getEventId().intValue(),
                photoUris, commentType, new BeeHttpResListener() {
            @Override
            public void onSuccess(TransferObject data) {
                if (data != null && data.getComments() != null && data.getComments().size() > 0) {
                    // Only the first returned comment is appended to the end of the list.
                    comments.add(data.getComments().get(0));
                    adpater.refreshCommentData(comments);
                }
            }

            @Override
            public void onFailed(VolleyError error) {
                CommonUtil.showMessage(context, R.string.server_error_default_msg);
            }

            @Override
            public void onEnd() {
                // Cleared in place so both the grid adapter and the send listener see no photos.
                photoUris.clear();
                resGridView.setVisibility(View.GONE);
                photoAdapter.notifyDataSetChanged();
                CommonUtil.dismissSimpleProgressDialog();
                commentEditText.setText("");
                eventDetailList.setSelection(adpater.getCount() - 1);
                CommonUtil.hideKeyBoard(activity);
            }
        }));
        addCommentResBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the photo grid; the keyboard is hidden either way.
                if (resGridView.getVisibility() == View.VISIBLE) {
                    resGridView.setVisibility(View.GONE);
                } else {
                    resGridView.setVisibility(View.VISIBLE);
                }
                CommonUtil.hideKeyBoard(activity);
            }
        });
        eventDetailList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    CommonUtil.hideKeyBoard(activity);
                    resGridView.setVisibility(View.GONE);
                }
                // Returning false leaves the touch to the list, so scrolling and row taps still
                // work.
                return false;
            }
        });
    }

    private void initData() {

        /**
         * 初始化评论adapter
         */
        adpater = new CommentAdapter(activity, comments);
        eventDetailList.addHeaderView(logView);
        initloadMore();
        eventDetailList.setAdapter(adpater);
        dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        // One fifth of the reported screen width less the converted 5 dp; with 1080 and 15 that
        // gives 216 - 15 = 201.
        imageWidth = CommonUtil.getScreenWith(getWindowManager()) / 5
                - CommonUtil.Dp2Px(context, 5);
        photoAdapter = new CommentPhotoAdapter(this, photoUris, imageWidth);
        resGridView.setAdapter(photoAdapter);
    }

    /**
     * 界面展示日志的数据
     */
    private void showEventDesc() {
        // Rounded avatar with its radius taken from the avatar size dimension, the logo while
        // loading, for an empty URI or on failure, and caching in memory and on disk.
        this.options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.logo).showImageOnFail(R.drawable.logo)
                .showImageOnLoading(R.drawable.logo).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer((int)context.getResources().getDimension(R.dimen.log_user_pic_size))).build();
        logView = inflater.inflate(R.layout.log_item, null, false);
        userName = (TextView) logView.findViewById(R.id.log_user_name);
        userPic = (ImageView) logView.findViewById(R.id.log_user_pic);
        content = (TextView) logView.findViewById(R.id.log_content);
        title = (TextView) logView.findViewById(R.id.log_title);
        logTime = (TextView) logView.findViewById(R.id.event_time);
        commentCount = (TextView) logView.findViewById(R.id.event_comment_count);
        goodCount = (RadioButton) logView.findViewById(R.id.good_count);
        UserProfile eventUser = eventModel.getUserProfile();
        content.setText(eventModel.getEventContent());
        userName.setText(eventUser.getUserName());
        // Uses the month-day hour:minute format set up in initPullToRefresh.
        logTime.setText(dateFormat.format(eventModel.getCreatedTime()));
        goodCount.setText(eventModel.getGoodCount() + "");
        goodCount.setTag(eventModel);

        // The title is made visible only when the event has a non-empty subject.
        if (!BeeUtils.isEmpty(eventModel.getEventSubject())) {
            title.setVisibility(View.VISIBLE);
            title.setText(eventModel.getEventSubject());
        }
        String goodType ;
        // Picks the like type from the same forum or a_fum test used for comments.
        if (eventModel.getEventType().equals("forum") || eventModel.getEventType().equals("a_fum")) {
            goodType = "G_FORUM";
        } else {
            goodType = "G_LOG";
        }
        goodCount.setOnCheckedChangeListener(new OnGoodClickListener(context, null, goodType));
        if (eventModel.getIsGood()) {
            goodCount.setChecked(true);
        } else {
            goodCount.setChecked(false);
        }
        commentCount.setText(eventModel.getCount()+"");
        ImageLoaderUtil.getInstance().displayImg(userPic, eventUser.getUserPic(), options);
        LogResourceAdapter resourceAdapter = new LogResourceAdapter(activity, eventModel, logView);
        resourceAdapter.show();
    }

    private void findViews() {
        eventDetailList = (ListView) findViewById(R.id.log_detail);
        commentEditText = (EditText) findViewById(R.id.comment_content);
        sendBtn = findViewById(R.id.send_comment);
        addCommentResBtn = findViewById(R.id.add_comment_img_btn);
        resGridView = (GridView) findViewById(R.id.res_grid_view);
    }

    @SuppressLint("SimpleDateFormat")
    private void initPullToRefresh() {
        dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        header = new MaterialHeader(context);
        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.material_style_ptr_frame);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPtrFrameLayout(mPtrFrameLayout);
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows the pull only when the list is already scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Restarts from the first page; if a load is in flight, that load's onEnd starts
                // this reload.
                pageNumber = 0;
                loadComment();
            }
        });
        // autoRefresh shows the header and triggers onRefreshBegin, so the first comment page
        // loads 100 ms after setup without a pull.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(true);
            }
        }, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with request code 1 carry picked photo paths; they replace the current
        // selection.
        if (resultCode == Activity.RESULT_OK
                && requestCode == 1) {
            photoUris.clear();
            List<String> urls = data
                    .getStringArrayListExtra("RESULT_PICS_ARRAY");
            // A missing extra is treated as an empty selection, so the photos are still cleared.
            if (urls == null) {
                urls = new ArrayList<>();
            }
            photoUris.addAll(urls);
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        // Hides the logo and home icon, and shows the up arrow and the title.
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    protected int getContentView() {
        // Layout that must contain the list, the refresh frame, the comment input, the buttons and
        // the photo grid looked up by id.
        return R.layout.act_log_detail;
    }

    @Override
    protected String getActionBarTitle() {
        return "日志详细";
    }

}
