/*
 * Extends ListView with a pull-down header and a pull-up footer driven by touch drags.
 * onTouchEvent turns vertical finger movement into header height or footer bottom margin. On
 * release it either starts a refresh or a load through OnPullListener, then animates back with one
 * shared Scroller that computeScroll applies to whichever side scrollDirection names. The list
 * registers itself as its own scroll listener and forwards events to the listener given to
 * setOnScrollListener, which also gets onPullScroll calls when it implements ScrollNotifier. The
 * last refresh time is kept in SharedPreferences under a key built from the view's tag.
 */
package org.ixnozo.blackboard.android.ui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.util.NetworkUtils;

public class PullUpDownListView extends ListView implements AbsListView.OnScrollListener {

	private HeaderView headerView;
	private RelativeLayout headerContent;
	private TextView headerTime;
	/**
	 * -1 marks that no drag is in progress; onTouchEvent sets it back on every action other than
	 * down and move.
	 */
	private float lastY = -1; // save event y
	private Scroller scroller; // used for scroll back
	private OnScrollListener outerScrollListener;
	private OnPullListener pullListener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable;
	/**
	 * Tells computeScroll which view the Scroller animation drives; each startScroll caller sets
	 * it first, because header and footer share one Scroller.
	 */
	private int scrollDirection; // 0, header. 1,footer
	private static final int SCROLL_BACK_HEADER = 0;
	private static final int SCROLL_BACK_FOOTER = 1;
	private boolean refreshing = false;
	private boolean loading;
	private FooterView footerView;
	private boolean footerAdded = false;
	/**
	 * Copied from onScroll so touch handling can tell when the last item is on screen.
	 */
	private int totalItemCount; // total list items, used to detect is at the bottom of listview.
	/**
	 * Measured in initViews before any layout; dragging the header past this height arms a
	 * refresh, and during a refresh the header settles back to it.
	 */
	private int headerHeight;
	private SharedPreferences preferences = null;
	private ConnectivityManager connectivityManager = null;

	private Context context = null;

	public PullUpDownListView(Context context) {
		super(context);
		this.context = context;
		initViews(context);
	}

	public PullUpDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews(context);
	}
	
	public PullUpDownListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews(context);
	}

	/**
	 * Adds the drag distance to the header's visible height and, unless refreshing, picks state 1
	 * above headerHeight and state 0 at or below it. setSelection(0) keeps the list pinned to the
	 * top while the header grows.
	 */
	private void updateHeader(float delta) {
		headerView.setVisiableHeight((int) delta
				+ headerView.getVisiableHeight());

		// update header, if enable pull to refresh and not in refreshing mode.
		if (pullRefreshEnable && !refreshing) {
			if (headerView.getVisiableHeight() > headerHeight) {
				headerView.setState(1);
			} else {
				headerView.setState(0);
			}
		}
		setSelection(0); // scroll to top each time
	}

	/**
	 * The header is measured before it is attached so headerHeight is known before the first drag;
	 * addHeaderView passes false so the header row is not selectable.
	 */
	private void initViews(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		super.setOnScrollListener(this);

		// init header
		headerView = new HeaderView(context);
		headerContent = (RelativeLayout) headerView
				.findViewById(R.id.xlistview_header_content);
		headerTime = (TextView) headerView
				.findViewById(R.id.xlistview_header_time);
		measureView(headerView);
		headerHeight = headerContent.getMeasuredHeight();
		addHeaderView(headerView, null, false);

		// init footer
		footerView = new FooterView(context);
		
		// Mode 0 is Context.MODE_PRIVATE.
		preferences = context.getSharedPreferences("pull_list_refresh_time", 0);
	}

	/**
	 * Measures a view that has no parent yet: width comes from its own layout params against a
	 * parent size of 0, and height is exact when the params give a positive height, otherwise
	 * unconstrained so the view reports its natural height. Missing params default to full width
	 * and wrap-content height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Grows the footer's bottom margin by delta; a new margin above 50 gives state 1 and anything
	 * else state 0, unless loading is disabled or already running.
	 */
	private void updateFooter(float delta) {
		int height = footerView.getBottomMargin() + (int) delta;
		footerView.setBottomMargin(height);

		// update footer, if enable pull load more and not in loading mode.
		if (pullLoadEnable && !loading) {
			if (height > 50) {
				footerView.setState(1);
			} else {
				footerView.setState(0);
			}
		}
	}

	private void notifyScrolled() {
		if (outerScrollListener instanceof ScrollNotifier && outerScrollListener != null) {
			((ScrollNotifier) outerScrollListener).onPullScroll(this);
		}
	}

	/**
	 * Animates the header over 400 ms to 0, or to headerHeight while refreshing; a running refresh
	 * with a header already shorter than headerHeight is left alone. Example: height 180,
	 * headerHeight 120, refreshing scrolls from 180 by -60 to 120.
	 */
	private void resetHeader() {
		int height = headerView.getVisiableHeight();

		if (height == 0)
			return;

		if (refreshing && height < headerHeight) {
			return;
		}

		int finalHeight = 0; // default: scroll back to dismiss header.
		// is refreshing, just scroll back to show all the header.
		if (refreshing && height >= headerHeight) {
			finalHeight = headerHeight;
		}
		scrollDirection = SCROLL_BACK_HEADER;
		scroller.startScroll(0, height, 0, finalHeight - height, 400);
		// trigger computeScroll
		invalidate();
	}

	/**
	 * Animates a positive bottom margin back to 0; a margin of 0 or less starts no animation.
	 */
	private void resetFooter() {
		int bottomMargin = footerView.getBottomMargin();
		if (bottomMargin > 0) {
			scrollDirection = SCROLL_BACK_FOOTER;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
			invalidate();
		}
	}

	/**
	 * loading is set before the listener runs, so a later release past the threshold cannot start
	 * another load until stopLoadMore clears it.
	 */
	final void startLoadMore() {
		loading = true;
		footerView.setState(2);
		if (pullListener != null) {
			pullListener.onLoadMore();
		}
	}

	/**
	 * Clears refreshing and collapses the header; when pull-to-refresh is disabled it collapses
	 * the header even with no refresh running.
	 */
	public void stopRefresh() {
		if (refreshing == true) {
			refreshing = false;
			resetHeader();
		} else if (!pullRefreshEnable) {
			resetHeader();
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footerView.setState(0);
		}
	}

	/**
	 * Plays a 400 ms header collapse from 120 to 0 and shows the time saved under this view's tag,
	 * or an empty string if none was saved.
	 */
	public void showLastRefreshTime() {
		// The collapse is played on the header.
		scrollDirection = SCROLL_BACK_HEADER;
		scroller.startScroll(0, 24 * 5, 0, -(24 * 5), 400);
		invalidate();
		headerTime.setText(preferences.getString("last_refresh_time_" + this.getTag(), ""));
	}

	/** Shows the refresh time stored for this list (setRefreshTime) once the list is set up. */
	public void setup() {
		headerTime.setText(preferences.getString("last_refresh_time_" + getTag(), ""));
	}

	public void hideFooter() {
		footerView.hide();
	}

	/**
	 * Each frame while the Scroller runs, its current value goes to the header height or the
	 * footer margin and another frame is requested, until computeScrollOffset returns false.
	 */
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			if (scrollDirection == SCROLL_BACK_HEADER) {
				headerView.setVisiableHeight(scroller.getCurrY());
			} else {
				footerView.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			notifyScrolled();
		}
		super.computeScroll();
	}

	/**
	 * Starts a refresh without a drag when NetworkUtils reports a network: refreshing is set, the
	 * listener is told, and updateHeader(headerHeight) adds a full header height before state 2 is
	 * shown. Without a network the height grows by 0, so only the scroll to the top takes effect.
	 */
	public void startRefresh() {
		if (NetworkUtils.isNetworkAvailable(context)) {
			refreshing = true;

			if (pullListener != null) {
				pullListener.onRefresh();
			}

			resetHeader();  

			updateHeader(headerHeight);
			notifyScrolled();

			headerView.setState(2);
		} else {
			updateHeader(0);
		}
	}

	/**
	 * Records the item count for bottom detection before forwarding to the outer listener.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.totalItemCount = totalItemCount;
		if (this.outerScrollListener != null) {
			this.outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (this.outerScrollListener != null) {
			this.outerScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/**
	 * Moves change the header height or footer margin by the finger distance divided by 1.8, so a
	 * 90 px pull at the top grows the header by 50 px. The header side applies when the first item
	 * is visible and the header is shown or being pulled down; the footer side when the last item
	 * is visible and the footer is shown or being pushed up.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A move can arrive without a prior down; seeding lastY here makes the first delta 0.
		if (lastY == -1) {
			lastY = event.getRawY();
		}
		try {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastY = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					final float deltaY = event.getRawY() - lastY;
					lastY = event.getRawY();
					if (this.getFirstVisiblePosition() == 0 && (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
						// the first item is showing, header has shown or pull down.
						updateHeader(deltaY / 1.8f);
						notifyScrolled();
					} else if (this.getLastVisiblePosition() == this.totalItemCount - 1 && (footerView.getBottomMargin() > 0 || deltaY < 0)) {
						// deltaY is negated because pushing up gives a negative delta that must
						// grow the margin.
						updateFooter(-deltaY / 1.8f);
					}
					break;
				default:
					// On release a header pulled past headerHeight starts a refresh and a footer
					// margin above 50 starts a load; either side then animates back.
					lastY = -1;
					if (this.getFirstVisiblePosition() == 0) {
						if (pullRefreshEnable && !refreshing && headerView.getVisiableHeight() > headerHeight) {
							refreshing = true;
							Log.v("!!!", "header refreshing");
							headerView.setState(2);

							if (pullListener != null) {
								pullListener.onRefresh();
							}
						}
						resetHeader();
					} else if (this.getLastVisiblePosition() == this.totalItemCount - 1) {
						if (pullLoadEnable && !loading && footerView.getBottomMargin() > 50) {
							startLoadMore();
						}
						resetFooter();
					}
					break;
			}
		} catch (Exception e) {
			// Any exception in the pull handling still hands the event to ListView.
			return super.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * The footer is added on the first call only, before the adapter is set, so later setAdapter
	 * calls do not add it again.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setListViewListener(OnPullListener xListViewListener) {
		this.pullListener = xListViewListener;
	}

	/**
	 * The listener is stored rather than passed to ListView, so this view stays the real scroll
	 * listener and forwards events.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		outerScrollListener = l;
	}

	/**
	 * Toggles the header like setPullRefreshEnable, but also always turns pull-to-load off.
	 */
	public void setPullDownLoadEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (pullRefreshEnable) {
			headerContent.setVisibility(View.VISIBLE);
			headerView.setPullDownEnable(pullRefreshEnable);
		} else {
			headerContent.setVisibility(View.INVISIBLE);
		}
		setPullLoadEnable(false);
	}

	/**
	 * Enabling resets loading and makes a footer click start a load; disabling hides the footer
	 * and removes its click listener.
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (pullLoadEnable) {
			loading = false;
			footerView.show();
			footerView.setState(0);
			footerView.setOnClickListener(new LoadMoreClickListener(this));
		} else {
			footerView.hide();
			footerView.setOnClickListener(null);
		}
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (pullRefreshEnable) {
			headerContent.setVisibility(View.VISIBLE);
		} else {
			headerContent.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shows the current time as year-month-day hours:minutes:seconds and saves it under the
	 * tag-based key that setup and showLastRefreshTime read back.
	 */
	public void setRefreshTime(String time) {
		final String lastDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		headerTime.setText(lastDate);
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("last_refresh_time_" + this.getTag(), lastDate);
		editor.commit();
	}

}
