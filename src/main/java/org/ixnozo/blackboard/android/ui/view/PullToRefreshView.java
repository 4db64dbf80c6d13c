package org.ixnozo.blackboard.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout whose content is refreshed by pulling it down from its top (a header shows while refreshing,
 * with the time of the last refresh, until onRefreshComplete), or extended by pulling it up at its end.
 */
public class PullToRefreshView extends LinearLayout {

    private final TextView header;
    private final int touchSlop;
    private OnPullToRefreshListener listener;
    private float downY;
    private String refreshTime;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setVisibility(View.GONE);
        addView(header, 0);
    }

    public void setOnPullToRefreshListener(OnPullToRefreshListener listener) {
        this.listener = listener;
    }

    /** The time shown for the last refresh. */
    public void setRefreshTime(String time) {
        refreshTime = time;
        header.setText(time);
    }

    public void onRefreshComplete() {
        header.setVisibility(View.GONE);
    }

    /** A drag down while the content is at its top, or up while it is at its end, is taken as a pull. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float dy = event.getY() - downY;
            return dy > touchSlop && !canContentScroll(-1) || dy < -touchSlop && !canContentScroll(1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP || listener == null) {
            return true;
        }
        float dy = event.getY() - downY;
        if (dy > touchSlop * 4) {
            header.setText(refreshTime);
            header.setVisibility(View.VISIBLE);
            listener.onRefresh();
        } else if (dy < -touchSlop * 4) {
            listener.onLoadMore();
        }
        return true;
    }

    private boolean canContentScroll(int direction) {
        return getChildCount() > 1 && getChildAt(1).canScrollVertically(direction);
    }
}
