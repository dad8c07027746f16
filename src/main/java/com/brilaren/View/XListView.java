/*
 * A ListView with a pull-down refresh header and a load-more footer. Moves at the top of the list
 * grow the header by a damped distance. On release past the threshold it enters refreshing and
 * calls onRefresh; otherwise the header collapses. The footer stays hidden until
 * setPullLoadEnable(true). Tapping it, or coming to rest at the bottom after a user scroll, calls
 * onLoadMore. Both busy flags stay set until the owner calls stopRefresh or stopLoadMore.
 * Load-more is refused while a refresh runs.
 */
package com.brilaren.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilaren.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 头部(下拉刷新)作为第一个header加入，所以数据项的position从1开始；
 * 底部(加载更多)作为footer加入：点击它或滚动到底部时回调onLoadMore()。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 拉动距离的阻尼 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 触发刷新的拉动距离(dp) */
	private static final int PULL_DISTANCE_DP = 60;

	/**
	 * Header states: NORMAL shows the pull hint, READY means release will refresh, and REFRESHING
	 * shows the progress bar.
	 */
	private static final int HEADER_NORMAL = 0;
	private static final int HEADER_READY = 1;
	private static final int HEADER_REFRESHING = 2;

	/**
	 * -1 means no gesture is being tracked; it is reset on up or cancel and seeded from whichever
	 * event comes next.
	 */
	private float mLastY = -1;
	/**
	 * 60dp in pixels, used both as the release threshold and as the header height held while
	 * refreshing.
	 */
	private int mPullDistance;

	private IXListViewListener mListViewListener;

	// 头部
	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContainer;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	private int mHeaderState = HEADER_NORMAL;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 底部
	private LinearLayout mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	/**
	 * Starts false, so no footer content shows and nothing auto-loads until the owner enables it.
	 */
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Set by any non-idle scroll state and cleared at idle, so auto load-more fires only after the
	 * list was really scrolled.
	 */
	private boolean mScrolledByUser = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// AbsListView keeps a single scroll listener, so a later setOnScrollListener call by a
		// user of this view would replace this one and stop auto load-more.
		super.setOnScrollListener(this);
		// Adding 0.5 before the cast rounds to the nearest pixel: at density 1.5, 60 * 1.5 + 0.5 =
		// 90.5 gives 90.
		mPullDistance = (int) (PULL_DISTANCE_DP
				* context.getResources().getDisplayMetrics().density + 0.5f);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header,
				this, false);
		mHeaderContainer = (LinearLayout) mHeaderView
				.findViewById(R.id.xlistview_header_container);
		mHeaderHint = (TextView) mHeaderView
				.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView
				.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = (ProgressBar) mHeaderView
				.findViewById(R.id.xlistview_header_progressbar);
		// The header is unselectable and starts at height 0, so it takes no room until pulled.
		addHeaderView(mHeaderView, null, false);
		setHeaderVisibleHeight(0);

		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer,
				this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView
				.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView
				.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Only the footer's inner content is hidden, not the footer row itself, so the footer
		// still counts in getCount and getFooterViewsCount.
		addFooterView(mFooterView, null, false);
		mFooterContent.setVisibility(View.GONE);
	}

	/** 是否允许下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			// Disabling drops the refreshing flag and collapses the header; work already started
			// by onRefresh is not stopped here.
			mPullRefreshing = false;
			setHeaderState(HEADER_NORMAL);
			setHeaderVisibleHeight(0);
		}
	}

	/** 是否允许加载更多(显示/隐藏底部) */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mPullLoading = false;
			mFooterContent.setVisibility(View.GONE);
		} else {
			mFooterContent.setVisibility(View.VISIBLE);
			// On re-enable, the footer text and spinner match a load that may still be running.
			setFooterLoading(mPullLoading);
		}
	}

	/** 停止刷新，收起头部 */
	public void stopRefresh() {
		// The header is reset even when no refresh is running, so stopRefresh may be called at any
		// time.
		if (mPullRefreshing) {
			mPullRefreshing = false;
		}
		setHeaderState(HEADER_NORMAL);
		setHeaderVisibleHeight(0);
	}

	/** 停止加载更多，恢复底部 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
		}
		setFooterLoading(false);
	}

	/** 设置上次刷新时间 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(getContext().getString(
				R.string.xlistview_header_last_time)
				+ time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void startRefresh() {
		// This guard stops onRefresh from being called again while a refresh is running.
		if (!mEnablePullRefresh || mPullRefreshing) {
			return;
		}
		mPullRefreshing = true;
		setHeaderState(HEADER_REFRESHING);
		// Holds the header open at exactly the threshold height while refreshing.
		setHeaderVisibleHeight(mPullDistance);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// A footer tap also passes through this guard, so a load cannot start during a refresh or
		// while one is already running.
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		setFooterLoading(true);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setHeaderVisibleHeight(int height) {
		// Clamped at 0 so that pushing back up past the top cannot give a negative layout height.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer
				.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderState(int state) {
		mHeaderState = state;
		switch (state) {
		case HEADER_READY:
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
			break;
		case HEADER_REFRESHING:
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			break;
		}
	}

	private void setFooterLoading(boolean loading) {
		if (loading) {
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.xlistview_footer_hint_loading);
		} else {
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	private void updateHeaderHeight(float delta) {
		// The cast truncates toward zero. A 9px move gives 9 / 1.8 = 5px. A 1px move gives 0.55,
		// which becomes 0, so very slow drags add nothing.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// The state switches only while no refresh runs, so a running refresh keeps its
			// loading hint while dragged.
			if (getHeaderVisibleHeight() > mPullDistance) {
				setHeaderState(HEADER_READY);
			} else {
				setHeaderState(HEADER_NORMAL);
			}
		}
		// Pins the list to the top so the growing header stays in view instead of scrolling away.
		setSelection(0);
	}

	private boolean isAtBottom() {
		// The last position counts the header and footer rows, so with the footer present it must
		// be visible to count as the bottom.
		return getAdapter() != null && getCount() > 0
				&& getLastVisiblePosition() >= getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates are used so that resizing the header does not shift the
			// measured finger position.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Once the header is showing, upward moves shrink it again. If it is not showing, only
			// a downward move at the top starts a pull.
			if (mEnablePullRefresh && !mPullRefreshing
					&& getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：拉出头部
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// If the list was scrolled away from the top by release, the header is left as it is.
			if (getFirstVisiblePosition() == 0 && !mPullRefreshing) {
				if (mEnablePullRefresh
						&& getHeaderVisibleHeight() > mPullDistance) {
					startRefresh();
				} else {
					setHeaderState(HEADER_NORMAL);
					setHeaderVisibleHeight(0);
				}
			}
			break;
		default:
			break;
		}
		// The event always goes on to ListView, so normal scrolling and clicks keep working during
		// a pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			// 用户滚动到底部时自动加载更多(列表为空时不触发)
			if (mScrolledByUser && isAtBottom()
					&& getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
				startLoadMore();
			}
			mScrolledByUser = false;
		} else {
			mScrolledByUser = true;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 下拉刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		/**
		 * Called once per started refresh; the owner must later call stopRefresh, or later pulls
		 * are ignored.
		 */
		void onRefresh();

		void onLoadMore();
	}
}
