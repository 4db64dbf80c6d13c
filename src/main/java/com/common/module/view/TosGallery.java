/*
 * Lays adapter items out as equal slots along one axis around a centre line, building every child
 * again on each layout from the selected position and a pixel offset. Drags, flings and animated
 * selections all change the offset through scrollBy, which moves the selection by whole slots once
 * the offset reaches half a slot. computeScroll feeds OverScroller animations into scrollBy frame
 * by frame. When an animation ends, the wheel settles any leftover offset and then reports the
 * centred item to the OnItemSelectedListener, while subclasses hear each selection change through
 * onSelectionChanged. The slot size is measured from the selected item in each layout.
 */
package com.common.module.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;
import android.widget.SpinnerAdapter;

/**
 * A wheel of adapter items that scrolls (vertically, or horizontally) and snaps the item nearest
 * its centre into the selection. With scroll cycle on, the items repeat endlessly. Each child's
 * tag holds its index among the children.
 */
public class TosGallery extends TosAdapterView<SpinnerAdapter> {

    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;

    /**
     * Item size; height (vertical) or width (horizontal) is the slot size.
     */
    public static class LayoutParams extends android.view.ViewGroup.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private SpinnerAdapter adapter;
    private int orientation = HORIZONTAL;
    private int gravity = Gravity.CENTER;
    /**
     * When false, the centre slot sits just inside the leading padding, so the selected item is
     * the first one fully shown.
     */
    private boolean slotInCenter = true;
    private boolean scrollCycle;
    private float unselectedAlpha = 0.5f;
    private int selectedPosition;
    /** Scroll of the wheel in pixels from the selected item; positive moves towards later items. */
    private int offset;
    /**
     * Starts at 1 so nothing divides by zero before the first layout; setSelection takes 1 as not
     * yet measured and jumps without animating.
     */
    private int slotSize = 1;
    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private float lastTouch;
    private final int minFlingVelocity;
    /**
     * The count can shrink, so the selection is clamped again; the offset is kept.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            selectedPosition = clamp(selectedPosition);
            requestLayout();
        }
    };

    public TosGallery(Context context) {
        this(context, null);
    }

    public TosGallery(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TosGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new OverScroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    @Override
    public SpinnerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // Moves the observer to the new adapter and restarts at position 0 without calling
        // onSelectionChanged.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        selectedPosition = 0;
        offset = 0;
        requestLayout();
    }

    @Override
    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        requestLayout();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        requestLayout();
    }

    public void setSlotInCenter(boolean slotInCenter) {
        this.slotInCenter = slotInCenter;
        requestLayout();
    }

    public void setScrollCycle(boolean scrollCycle) {
        this.scrollCycle = scrollCycle;
    }

    public void setUnselectedAlpha(float unselectedAlpha) {
        this.unselectedAlpha = unselectedAlpha;
        invalidate();
    }

    public void setSelection(int position, boolean animate) {
        if (count() == 0) {
            return;
        }
        // The distance is the whole slots to the target minus the current offset. For example,
        // selected 2, target 5, slotSize 40 and offset 10 give 3 * 40 - 10 = 110, which scrollBy
        // turns into three steps that end at item 5 with offset 0.
        if (animate && slotSize > 1) {
            int distance = (clamp(position) - selectedPosition) * slotSize - offset;
            startScroll(distance);
        } else {
            offset = 0;
            select(clamp(position));
            requestLayout();
        }
    }

    /**
     * The centre of the wheel along its scroll direction, inside the padding.
     */
    public int getCenterOfGallery() {
        if (orientation == VERTICAL) {
            return (getHeight() - getPaddingTop() - getPaddingBottom()) / 2 + getPaddingTop();
        }
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
    }

    /**
     * Called after the selected item changed.
     */
    protected void onSelectionChanged() {
    }

    private int count() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private int clamp(int position) {
        int count = count();
        if (count == 0) {
            return 0;
        }
        // Wraps negatives too: with 5 items, -1 becomes 4 and 7 becomes 2.
        if (scrollCycle) {
            return ((position % count) + count) % count;
        }
        return Math.max(0, Math.min(count - 1, position));
    }

    private void select(int position) {
        if (position == selectedPosition) {
            return;
        }
        selectedPosition = position;
        onSelectionChanged();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        removeAllViewsInLayout();
        int count = count();
        if (count == 0) {
            return;
        }
        boolean vertical = orientation == VERTICAL;
        int length = vertical ? getHeight() : getWidth();
        // The selected item is built here only to measure the slot size; the second
        // removeAllViewsInLayout discards it.
        View first = makeChild(selectedPosition, 0);
        slotSize = Math.max(1, vertical ? first.getMeasuredHeight() : first.getMeasuredWidth());
        int center = slotInCenter ? getCenterOfGallery() : (vertical ? getPaddingTop() : getPaddingLeft()) + slotSize / 2;
        // Division truncates towards zero, so rest keeps the sign of offset. With slotSize 40,
        // offset 50 gives shift 1 and rest 10, and offset -50 gives -1 and -10.
        int shift = offset / slotSize;
        int rest = offset - shift * slotSize;
        int centerPosition = selectedPosition + shift;
        // Slots from the centre to each edge, plus two spare so that items cut by an edge are
        // still drawn as rest shifts them. For example, length 300, centre 150 and slotSize 40
        // give 5 before and 5 after, 11 slots in all.
        int before = center / slotSize + 2;
        int after = (length - center) / slotSize + 2;
        removeAllViewsInLayout();
        int index = 0;
        for (int i = -before; i <= after; i++) {
            int position = centerPosition + i;
            if (!scrollCycle && (position < 0 || position >= count)) {
                continue;
            }
            View child = makeChild(clamp(position), index);
            child.setTag(index++);
            // Leading edge of the slot: centre 150, slotSize 40, i 0 and rest 10 give 120, so a
            // positive offset moves items towards the start and brings later ones in.
            int start = center - slotSize / 2 + i * slotSize - rest;
            if (vertical) {
                int width = child.getMeasuredWidth();
                int left = horizontalStart(width);
                // The child's height is forced to slotSize whatever it measured, as the horizontal
                // branch does with the width.
                child.layout(left, start, left + width, start + slotSize);
            } else {
                int height = child.getMeasuredHeight();
                int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - height) / 2;
                child.layout(start, top, start + slotSize, top + height);
            }
            // Only the centre child of a wheel at rest is opaque; while the offset is not 0, all
            // children use unselectedAlpha.
            child.setAlpha(i == 0 && rest == 0 ? 1f : unselectedAlpha);
        }
        if (changed) {
            post(this::notifySelected);  // as AdapterView does, posted from a layout, not sent within it
        }
    }

    private int horizontalStart(int width) {
        int space = getWidth() - getPaddingLeft() - getPaddingRight();
        // Only the horizontal bits count, and CENTER falls to the default. For example, width 300,
        // padding 10 on each side and a child 200 wide give 10 + 80 / 2 = 50.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                return getPaddingLeft();
            case Gravity.RIGHT:
                return getPaddingLeft() + space - width;
            default:
                return getPaddingLeft() + (space - width) / 2;
        }
    }

    private View makeChild(int position, int index) {
        View child = adapter.getView(position, null, this);
        android.view.ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        addViewInLayout(child, index, params, true);
        // Specs use the current size minus padding: a MATCH_PARENT child in a 300-pixel-wide wheel
        // with 20 pixels of horizontal padding is measured exactly 280 wide.
        int widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                getPaddingLeft() + getPaddingRight(), params.width);
        int heightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY),
                getPaddingTop() + getPaddingBottom(), params.height);
        child.measure(widthSpec, heightSpec);
        return child;
    }

    /**
     * Tells the listener which item sits in the centre; the centre child is the one laid out on the centre slot.
     */
    private void notifySelected() {
        OnItemSelectedListener listener = getOnItemSelectedListener();
        if (listener == null) {
            return;
        }
        if (count() == 0) {
            listener.onNothingSelected(this);
            return;
        }
        // Must match the centre that onLayout uses. Only a child whose leading edge lies exactly
        // on the centre slot counts, so nothing is reported while the wheel sits between slots.
        int center = slotInCenter ? getCenterOfGallery() : (orientation == VERTICAL ? getPaddingTop() : getPaddingLeft()) + slotSize / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int start = orientation == VERTICAL ? child.getTop() : child.getLeft();
            if (start == center - slotSize / 2) {
                listener.onItemSelected(this, child, selectedPosition, adapter.getItemId(selectedPosition));
                return;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (count() == 0) {
            return false;
        }
        float position = orientation == VERTICAL ? event.getY() : event.getX();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops a running animation and keeps a scrolling parent from intercepting
                // the rest of the gesture.
                scroller.forceFinished(true);
                lastTouch = position;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up or left gives a positive delta: lastTouch 200 and position
                // 180 scroll 20 pixels towards later items.
                scrollBy(Math.round(lastTouch - position));
                lastTouch = position;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = orientation == VERTICAL ? velocityTracker.getYVelocity() : velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    // Velocity is in pixels per second and is negated, so a finger moving up or
                    // left flings towards later items, as a drag does.
                    fling(-velocity);
                } else {
                    settle();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Moves the wheel; the item passing the centre becomes the selection. Without scroll cycle
     * the wheel stops at the first and the last item.
     */
    private void scrollBy(int delta) {
        offset += delta;
        // Math.round rounds halves up. With slotSize 40, an offset of 25 gives one step and leaves
        // -15, and 20 steps while -20 does not.
        int steps = Math.round(offset / (float) slotSize);
        if (steps != 0) {
            int target = selectedPosition + steps;
            if (!scrollCycle) {
                int limited = clamp(target);
                // Past the last item, an offset under half a slot is kept. Once it rounds to a
                // step, the clamped target differs and the offset drops to 0. The first item works
                // the same way.
                offset = limited == target ? offset - steps * slotSize : 0;
                target = limited;
            } else {
                offset -= steps * slotSize;
            }
            select(clamp(target));
        }
        requestLayout();
    }

    /**
     * Scroller Y already passed to scrollBy, so computeScroll sends only the change; a non-zero
     * value after the scroller stops marks an animation that has just ended.
     */
    private int scrollerPosition;

    private void fling(float velocity) {
        scrollerPosition = 0;
        // The scroller serves only as a distance source on its Y axis whatever the orientation,
        // with bounds of 100000 pixels either way.
        scroller.fling(0, 0, 0, (int) velocity, 0, 0, -100000, 100000);
        int end = scroller.getFinalY();
        // Snaps so the final offset is a whole number of slots. End 130, offset 10 and slotSize 40
        // give round(140 / 40) * 40 - 10 = 150, ending at offset 160, four slots on.
        int snapped = Math.round((end + offset) / (float) slotSize) * slotSize - offset;
        scroller.forceFinished(true);
        startScroll(snapped);
    }

    private void settle() {
        startScroll(-offset);
    }

    private void startScroll(int distance) {
        scrollerPosition = 0;
        scroller.startScroll(0, 0, 0, distance, 300);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int current = scroller.getCurrY();
            scrollBy(current - scrollerPosition);
            scrollerPosition = current;
            postInvalidateOnAnimation();
        } else if (scrollerPosition != 0) {
            scrollerPosition = 0;
            if (offset != 0) {
                // Leftover offset is scrolled away first, so the listener hears only of a wheel at
                // rest.
                settle();
            } else {
                notifySelected();
            }
        }
    }
}
