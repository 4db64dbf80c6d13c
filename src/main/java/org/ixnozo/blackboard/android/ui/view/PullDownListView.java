/*
 * ListView with a pull-down header that triggers refresh and a pull-up footer that triggers
 * loading more. onTouchEvent tracks raw y between move events and grows the header's visible
 * height at the top, or the footer's bottom margin at the end, by the drag divided by 1.8. On
 * release it may start a refresh or load through ReplyListListener, then animates back with a
 * Scroller. computeScroll applies each animation frame to whichever part scrollTarget names. The
 * caller ends each operation with stopRefresh or stopLoadMore. Refresh times are kept in shared
 * preferences, keyed by the view tag.
 */
package org.ixnozo.blackboard.android.ui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.util.NetworkUtils;

public class PullDownListView extends ListView implements
		OnScrollListener {

	/**
	 * -1 means no previous y is known for the current gesture.
	 */
	private float lastY = -1;
	private OnScrollListener externalScrollListener; 
	private HeaderView headerView; 
	private RelativeLayout headerContent; 
	private TextView headerTimeView; 
	/**
	 * Measured height of the header content; the header must be pulled past this to refresh, and
	 * it is held at this height while refreshing.
	 */
	private int headerHeight;
	private boolean pullRefreshEnabled = true;
	private boolean refreshing = false;
	private Scroller scroller; 
	/**
	 * Set to SCROLLBACK_HEADER or SCROLLBACK_FOOTER before each Scroller animation.
	 */
	private int scrollTarget;
	private ReplyListListener listViewListener;
	private SharedPreferences preferences = null;
	private FooterView footerView; 
	private boolean footerLoading;
	private boolean pullLoadEnabled;
	/**
	 * Item count reported by onScroll, including header and footer rows; used to tell when the
	 * last row is visible.
	 */
	private int totalItemCount;
	/**
	 * Guards setAdapter so the footer is added at most once.
	 */
	private boolean footerAdded = false;
	private Context context; 
	
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;

	private static final int SCROLL_DURATION = 400; 	// scroll back duration
	/**
	 * Footer bottom margin, in pixels, that a release must exceed to start loading more.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Dampens drags: a 90 pixel finger move shifts the header or footer by 50 pixels.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	public PullDownListView(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	public PullDownListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView(context);
	}

	/**
	 * enable or disable pull down to refresh feature
	 * 
	 * @param enable
	 */
	public void setPullDownLoadEnable(boolean enable) {
		pullRefreshEnabled = enable;
		if (pullRefreshEnabled) {
			headerContent.setVisibility(View.VISIBLE);
			headerView.setPullDownEnable(pullRefreshEnabled);
		} else {
			headerContent.setVisibility(View.INVISIBLE);
		}
		// 关闭上拉加载更多功能
		setPullLoadEnable(false);
	}

	/**
	 * enable or disable pull up to load more feature
	 * 
	 * @param enable
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		if (pullLoadEnabled) {
			// Re-enabling clears any load in progress and puts the footer back in state 0.
			footerLoading = false;
			footerView.show();
			footerView.setState(0);
			footerView.setOnClickListener(new LoadMoreClickListener2(this));
		} else {
			footerView.hide();
			footerView.setOnClickListener(null);
		}
	}

	public void setPullRefreshEnable(boolean enable) {
		this.pullRefreshEnabled = enable;
		if (pullRefreshEnabled) {
			headerContent.setVisibility(View.VISIBLE);
		} else {
			headerContent.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * stop refresh, reset header view.
	 */
	public void stopRefresh() {
		// When pull refresh is disabled, the header is still collapsed even if no refresh was
		// running.
		if (refreshing) {
			refreshing = false;
			resetHeader();
		} else if (!pullRefreshEnabled){
			resetHeader();
		}
	}

	/**
	 * stop load more, reset footer view
	 */
	public void stopLoadMore() {
		if (footerLoading) {
			footerLoading = false;
			footerView.setState(0);
		}
	}

	/**
	 * Shows the current time as the last refresh time and saves it.
	 * 
	 * @param time not used
	 */
	public void setRefreshTime(String time) {
		// Formatted in the device's default locale and time zone.
		String currentTime = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss").format(new Date());
		headerTimeView.setText(currentTime);
		// save with preference
		SharedPreferences.Editor editor = preferences.edit();
		// The tag makes the key per list; a null tag gives a key ending in "null".
		editor.putString("last_refresh_time_" + getTag(), currentTime);
		editor.commit();
	}

	/**
	 * set list view listener
	 * 
	 * @param listener {@link ReplyListListener}
	 */
	public void setListViewListener(ReplyListListener listener) {
		listViewListener = listener;
	}

	@Override
	/**
	 * Since PullDownListView is also a ListView, it is necessary to override function.
	 * Set a scroll listener which will be called when a scroll change occurs.
	 * @param listener 
	 */
	public void setOnScrollListener(OnScrollListener listener) {
		// Only stored, not passed to super: initView registered this view as the real listener,
		// and it forwards every event here.
		externalScrollListener = listener;
	}

	public void startRefresh() {
		// Without a network, moveHeader(0) leaves the height as it is and just re-evaluates the
		// header state and scrolls to the top.
		if (NetworkUtils.isNetworkAvailable(context)) {
			refreshing = true;
			if (listViewListener != null) {
				listViewListener.onRefresh();
			}
			// Setting refreshing first makes resetHeader return early on a partly shown header.
			// moveHeader then adds the full header height, so a collapsed header ends fully shown.
			resetHeader();
			moveHeader(headerHeight);
			notifyScrollListener();
			headerView.setState(2);
		}else{
			moveHeader(0);
		}
	}
	
	private void moveHeader(float diff){
		// Adds diff to the current visible height; a negative diff shrinks it.
		headerView.setVisiableHeight((int) diff
				+ headerView.getVisiableHeight());
		// The state is not touched while refreshing, so the header keeps state 2 until
		// stopRefresh.
		if (pullRefreshEnabled && !refreshing) {
			if (headerView.getVisiableHeight() > headerHeight) {
				headerView.setState(1);
			} else {
				headerView.setState(0);
			}
		}
		// Keeps the list at its first row so the header stays in view while it grows.
		setSelection(0);
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset is true while the animation runs; postInvalidate schedules another
		// draw, which calls computeScroll again for the next frame.
		if (scroller.computeScrollOffset()) {
			if (scrollTarget == SCROLLBACK_HEADER) {
				headerView.setVisiableHeight(scroller.getCurrY());
			} else {
				footerView.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			notifyScrollListener();
		}
		super.computeScroll();
	}

	
	@Override
	public void onScroll(AbsListView listView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.totalItemCount = totalItemCount;
		if (externalScrollListener != null) {
			externalScrollListener.onScroll(listView, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView listView, int scrollState) {
		if (externalScrollListener != null) {
			externalScrollListener.onScrollStateChanged(listView, scrollState);
		}
	}

	/** Shows the refresh time stored for this list (setRefreshTime) once the list is set up. */
	public void initView() {
		headerTimeView.setText(preferences.getString("last_refresh_time_" + getTag(), ""));
	}

	private void initView(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		// Calls super directly, because the overridden setOnScrollListener would only store the
		// value instead of registering it.
		super.setOnScrollListener(this);

		// header
		headerView = new HeaderView(context);
		headerContent = (RelativeLayout) headerView
				.findViewById(R.id.xlistview_header_content);
		headerTimeView = (TextView) headerView
				.findViewById(R.id.xlistview_header_time);
		// The header is measured before it is attached so that headerHeight is known from the
		// start.
		measureView(headerView);
		headerHeight = headerContent.getMeasuredHeight();
		addHeaderView(headerView, null, false);

		// footer
		footerView = new FooterView(context);

		// One private preferences file is shared by every instance; keys are told apart by the
		// tag.
		preferences = context.getSharedPreferences("pull_list_refresh_time",
				Context.MODE_PRIVATE);
	}
	
	private void moveFooter(float diff){
		int height = footerView.getBottomMargin() + (int) diff;
		footerView.setBottomMargin(height);
		if (pullLoadEnabled && !footerLoading) {
			// A margin of 60 is past the 50 pixel threshold and gives state 1; 50 or less gives
			// state 0.
			if (height > PULL_LOAD_MORE_DELTA) {
				footerView.setState(1);
			} else {
				footerView.setState(0);
			}
		}
	}

	private void notifyScrollListener() {
		// Only an external listener that also implements PullDownScrollListener hears about header
		// movement.
		if(externalScrollListener instanceof PullDownScrollListener){
			PullDownScrollListener l = (PullDownScrollListener)externalScrollListener;
			l.onPullDownScroll(this);
		}
	}

	private void resetHeader() {
		int visiableHeight = headerView.getVisiableHeight();
		if (visiableHeight != 0) {
			// refresh but not fully visible
			if (refreshing && visiableHeight < headerHeight) {
				return;
			}
			int finalHeight = 0;
			// while refreshing, scroll back to the full header height
			if (refreshing && visiableHeight >= headerHeight) {
				finalHeight = headerHeight;
			}
			scrollTarget = SCROLLBACK_HEADER;
			// Animates from the current height to the target. With visible 180 and header 120, a
			// refresh animates by -60 to 120; otherwise it animates by -180 to 0.
			scroller.startScroll(0, visiableHeight, 0, finalHeight
					- visiableHeight, SCROLL_DURATION);
			// trigger computeScroll
			invalidate();
			headerTimeView.setText(preferences.getString("last_refresh_time_" + getTag(), ""));
		}
	}
	private void resetFooter() {
		int bottomMargin = footerView.getBottomMargin();
		// Animates only when the footer has actually been pulled up.
		if (bottomMargin > 0) {
			scrollTarget = SCROLLBACK_FOOTER;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin,
					SCROLL_DURATION);
			invalidate();
		}
	}
	

	final void startLoadMore() {
		// footerLoading is set before the listener is called, so a second release during the load
		// is ignored.
		footerLoading = true;
		footerView.setState(2);
		if (listViewListener != null) {
			listViewListener.onLoadMore();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Covers gestures whose down event never reached this view, so the first move sees a delta
		// of 0.
		if (lastY == -1) {
			lastY = event.getRawY();
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = event.getRawY() - lastY;
			lastY = event.getRawY();
			// The header moves only while the first row is visible, and only if it is already
			// showing or the drag is downward.
			if (getFirstVisiblePosition() == 0 && (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
				// the first item is showing, header has shown or pull down.
				moveHeader(deltaY/ OFFSET_RADIO) ;
				notifyScrollListener();
			} else if (getLastVisiblePosition() == totalItemCount - 1 && (footerView.getBottomMargin() > 0 || deltaY < 0)) {
				// last item, already pulled up or want to pull up.
				moveFooter(-deltaY / OFFSET_RADIO);
			}
			break;
		// Runs for any action other than down or move, including up and cancel, and ends the
		// gesture.
		default:
			lastY = -1; // reset
			if (getFirstVisiblePosition() == 0) {
				// invoke refresh
				if (pullRefreshEnabled && !refreshing
						&& headerView.getVisiableHeight() > headerHeight) {
					refreshing = true;
					Log.v("!!!", "header refreshing");
					headerView.setState(2);
					if (listViewListener != null) {
						listViewListener.onRefresh();
					}
				}
				resetHeader();
			} else if (getLastVisiblePosition() == totalItemCount - 1) {
				// invoke load more.
				if (pullLoadEnabled && !footerLoading && footerView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooter();
			}
			break;
		}
		// The base class still performs normal list scrolling for every event.
		return super.onTouchEvent(event);
	}

	/**
	 * Measures the height of header view
	 * 
	 * @param child
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// A parent spec of 0 is unspecified, so the width does not constrain the measurement.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
				0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed positive layout height is measured exactly; anything else lets the header take
		// its natural height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	

	/**
	 * Adds the footer view only once.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!footerAdded) {
			footerAdded = true;
			// The footer is added before super.setAdapter so that the list wraps the new adapter
			// together with the footer.
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}
}
