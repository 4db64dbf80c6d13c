/*
 * A GridView that measures to its full content height, reports taps on blank space between or
 * after cells to an optional listener, and can size album cells from its own width.
 * dispatchTouchEvent tracks one gesture through downX, downY, longPressed and moved, and arms
 * longPressRunnable only for presses that start off every cell. Album sizing runs at once in
 * setAdapter, or waits on needsWidthUpdate until an onMeasure call yields a nonzero width.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.common.module.region.DensityUtils;

import org.ixnozo.blackboard.android.support.album.adapter.AlbumImageAdapter;
import org.ixnozo.blackboard.android.utils.ScreenUtils;

public class MyGridView extends android.widget.GridView {
    int downX;
    int downY;
    OnVirtualClickListener virtualClickListener;
    private Context context;
    /**
     * Set by longPressRunnable when a blank-space press outlasts the long-press timeout and reset
     * on each ACTION_DOWN; while true, ACTION_UP reports no virtual click.
     */
    private boolean longPressed = false;
    private boolean moved = false;
    private boolean needsWidthUpdate = false;
    /**
     * Only assigned when setAdapter gets isAlbum true and an AlbumImageAdapter; any other call
     * leaves the earlier value in place.
     */
    private AlbumImageAdapter adapter;
    private Runnable longPressRunnable = () -> {
        longPressed = true;
        performLongClick();
    };

    public MyGridView(Context context) {
        super(context);
        this.context = context;
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setOnVirtualClickListener(OnVirtualClickListener listener) {
        virtualClickListener = listener;
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // The height spec becomes AT_MOST with the largest size that fits a MeasureSpec's size
        // bits, so the grid measures every row and never scrolls on its own.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        // The width check matters because setAdapter defers sizing until the view has been
        // measured; clearing the flag first makes the update run once.
        if (getMeasuredWidth() != 0 && this.needsWidthUpdate) {
            if (this.adapter != null) {
                this.needsWidthUpdate = false;
                this.adapter.updateItemSize(getMeasuredWidth(), 3);
            }
        }
    }

    public void setAdapter(ListAdapter adapter, boolean isAlbum) {
        super.setAdapter(adapter);

        if (isAlbum && (adapter instanceof AlbumImageAdapter)) {
            this.adapter = (AlbumImageAdapter) adapter;

            if (getMeasuredWidth() == 0) {
                this.needsWidthUpdate = true;
            } else {
                this.adapter.updateItemSize(getMeasuredWidth(), 3);
            }
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        setAdapter(adapter, false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int ex = 0;
        int ey = 0;
        int pos = -1;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ex = (int) ev.getX();
                ey = (int) ev.getY();
                downX = ex;
                downY = ey;
                longPressed = false;
                moved = false;
                pos = pointToPosition(ex, ey);
                if (pos != AdapterView.INVALID_POSITION) {
                    return super.dispatchTouchEvent(ev);
                }
                // A press on a cell has already returned above, so the long-press timer is only
                // armed for presses on blank space.
                postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                break;

            case MotionEvent.ACTION_UP:
                ey = (int) ev.getY();
                ex = (int) ev.getX();
                removeCallbacks(longPressRunnable);
                // A virtual click needs the finger lifted over blank space with no long press and
                // no move, e.g. down and up on the same empty spot within the timeout.
                if (pointToPosition(ex, ey) == AdapterView.INVALID_POSITION) {
                    if (!longPressed && !moved) {
                        OnVirtualClickListener listener = virtualClickListener;
                        if (listener != null) {
                            listener.onVirtualClick(this);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressRunnable);
                break;

            case MotionEvent.ACTION_MOVE:
                ey = (int) ev.getY();
                ex = (int) ev.getX();
                pos = pointToPosition(ex, ey);
                if (pos != AdapterView.INVALID_POSITION) {
                    moved = true;
                    removeCallbacks(longPressRunnable);
                }

                // Over blank space a move only counts past the touch slop on either axis; with
                // downX 100 and a slop of 8, ex 109 counts and ex 108 does not.
                if (pos == AdapterView.INVALID_POSITION && (Math.abs(ex - downX) > ViewConfiguration.getTouchSlop() || Math.abs(ey - downY) > ViewConfiguration.getTouchSlop())) {
                    removeCallbacks(longPressRunnable);
                    moved = true;
                    break;
                }
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    public void setUpGridView(int columnCount) {
        // On a 1080 px wide screen at density 3 this gives (540 + 330) / 4 = 217 px after integer
        // division.
        int cellWidth = (ScreenUtils.getScreenWidth(context) / 2 + DensityUtils.dp2px(context, 110.0F))/4;
        // Each column gets 4 px beyond the cell width, so three columns of 217 px give a 663 by
        // 217 layout.
        setLayoutParams(new LinearLayout.LayoutParams((cellWidth + 4) * columnCount, cellWidth));
        setColumnWidth(cellWidth);
        setHorizontalSpacing(5);
        setStretchMode(NO_STRETCH);
        setNumColumns(columnCount);
        if (adapter != null)
            adapter.updateItemSize(cellWidth, 0);
    }

    public interface OnVirtualClickListener {
        void onVirtualClick(AdapterView adapterView);
    }

}
