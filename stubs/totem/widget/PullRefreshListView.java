/*
 * Stand-in for the "totem" widget library's PullRefreshListView, written for this project (not the real library).
 */
package totem.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView with a pull-down refresh header and a load-more footer, both built in code.
 * <ul>
 * <li>Pulling the list down from its top past the header's height and releasing, while refresh is allowed
 * ({@link #setCanRefresh}), or calling {@link #triggerRefresh}, shows the header as "refreshing" and calls
 * {@link PullRefreshListener#onRefresh()}; {@link #onRefreshComplete(Date)} hides it again.</li>
 * <li>Scrolling to the last row while load-more is on ({@link #setCanLoadMore}) shows the footer as "loading"
 * and calls {@link PullRefreshListener#onLoadMore()} once; {@link #onLoadMoreComplete()} ends it.</li>
 * </ul>
 */
public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface PullRefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	/** A finger movement of this many pixels moves the header by one pixel. */
	private static final float PULL_RATIO = 2f;

	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	private LinearLayout headerView;
	private TextView headerTips;
	private TextView headerLastUpdated;
	private int headerHeight;

	private LinearLayout footerView;
	private TextView footerText;

	private PullRefreshListener listener;
	private OnScrollListener outerScrollListener;

	private boolean canRefresh = true;
	private boolean canLoadMore = false;
	private boolean loadingMore = false;
	private int state = STATE_IDLE;

	private boolean tracking;
	private float startY;

	public PullRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		int pad = dp(10);

		headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.VERTICAL);
		headerView.setGravity(Gravity.CENTER_HORIZONTAL);
		headerView.setPadding(0, pad, 0, pad);
		headerTips = newText(context, 15);
		headerLastUpdated = newText(context, 12);
		headerLastUpdated.setVisibility(View.GONE);
		headerView.addView(headerTips);
		headerView.addView(headerLastUpdated);
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		headerTips.setText("下拉刷新");
		measureHeader();
		setHeaderTop(-headerHeight);
		addHeaderView(headerView, null, false);

		footerView = new LinearLayout(context);
		footerView.setGravity(Gravity.CENTER);
		footerText = newText(context, 14);
		footerText.setPadding(0, pad, 0, pad);
		footerView.addView(footerText);
		footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		addFooterView(footerView, null, false);
		updateFooter();

		super.setOnScrollListener(this);
	}

	public void setPullRefreshListener(PullRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * Allows or forbids refreshing by pulling the list down.
	 */
	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
		if (!canRefresh && state != STATE_REFRESHING) {
			resetHeader();
		}
	}

	/**
	 * Turns the load-more footer on or off; turning it off also ends a load in progress.
	 */
	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		if (!canLoadMore) {
			loadingMore = false;
		}
		updateFooter();
	}

	/**
	 * Shows the refreshing header and calls the listener's onRefresh, as a pull past the header would.
	 *
	 * @param smoothScroll true to scroll smoothly to the top, false to jump there
	 */
	public void triggerRefresh(boolean smoothScroll) {
		if (smoothScroll) {
			smoothScrollToPosition(0);
		} else {
			setSelection(0);
		}
		startRefresh();
	}

	/**
	 * Ends a refresh and hides the header.
	 *
	 * @param lastUpdated when the data was last brought up to date, shown in the header from now on; null
	 *            keeps the time shown before
	 */
	public void onRefreshComplete(Date lastUpdated) {
		if (lastUpdated != null) {
			headerLastUpdated.setText("最后更新：" + dateFormat.format(lastUpdated));
			headerLastUpdated.setVisibility(View.VISIBLE);
			measureHeader();
		}
		resetHeader();
	}

	/**
	 * Ends a load-more; reaching the bottom again may start the next one.
	 */
	public void onLoadMoreComplete() {
		loadingMore = false;
		updateFooter();
	}

	public boolean isRefreshing() {
		return state == STATE_REFRESHING;
	}

	public boolean isLoadingMore() {
		return loadingMore;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		outerScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (outerScrollListener != null) {
			outerScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (outerScrollListener != null) {
			outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		int dataRows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
		if (canLoadMore && !loadingMore && state != STATE_REFRESHING && dataRows > 0 && visibleItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			tracking = canRefresh && state != STATE_REFRESHING && atTop();
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!tracking && canRefresh && state != STATE_REFRESHING && atTop()) {
				tracking = true;
				startY = ev.getY();
			}
			if (tracking) {
				float pulled = (ev.getY() - startY) / PULL_RATIO;
				if (pulled > 0) {
					setHeaderTop((int) pulled - headerHeight);
					setPullState(pulled >= headerHeight ? STATE_RELEASE : STATE_PULL);
					setSelection(0);
					return true;
				} else if (state != STATE_IDLE) {
					resetHeader();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (tracking) {
				tracking = false;
				if (state == STATE_RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
					startRefresh();
					return true;
				} else if (state == STATE_PULL || state == STATE_RELEASE) {
					resetHeader();
					return true;
				}
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean atTop() {
		if (getFirstVisiblePosition() != 0) {
			return false;
		}
		View first = getChildAt(0);
		return first == null || first.getTop() >= getListPaddingTop();
	}

	private void startRefresh() {
		state = STATE_REFRESHING;
		headerTips.setText("正在刷新...");
		setHeaderTop(0);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		loadingMore = true;
		updateFooter();
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void setPullState(int newState) {
		if (state == newState) {
			return;
		}
		state = newState;
		headerTips.setText(newState == STATE_RELEASE ? "松开刷新" : "下拉刷新");
	}

	private void resetHeader() {
		state = STATE_IDLE;
		headerTips.setText("下拉刷新");
		setHeaderTop(-headerHeight);
	}

	/** Height of the fully shown header, with its current texts. */
	private void measureHeader() {
		int pad = dp(10);
		int top = headerView.getPaddingTop();
		headerView.setPadding(0, pad, 0, pad);
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerView.getMeasuredHeight();
		headerView.setPadding(0, top, 0, pad);
	}

	private void setHeaderTop(int top) {
		int pad = dp(10);
		headerView.setPadding(0, top + pad, 0, pad);
	}

	private void updateFooter() {
		if (!canLoadMore) {
			footerText.setVisibility(View.GONE);
		} else {
			footerText.setVisibility(View.VISIBLE);
			footerText.setText(loadingMore ? "正在加载..." : "上拉加载更多");
		}
	}

	private TextView newText(Context context, int sizeSp) {
		TextView text = new TextView(context);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
		text.setTextColor(Color.GRAY);
		text.setGravity(Gravity.CENTER);
		return text;
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
