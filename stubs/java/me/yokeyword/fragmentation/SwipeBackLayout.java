// Stand-in for Fragmentation (me.yokeyword.fragmentation) SwipeBackLayout: wraps a fragment's view; a drag from the left edge
// moves it to the right, and a release past a third of the width pops the fragment.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SwipeBackLayout extends FrameLayout {
    public enum EdgeLevel {
        MAX, MIN, MED
    }

    private Fragment fragment;
    private View content;
    private boolean enable = true;
    private int edgeSize;
    private float parallaxOffset = 0.33f;
    private float downX;
    private boolean dragging;

    public SwipeBackLayout(Context context) {
        super(context);
        setEdgeLevel(EdgeLevel.MIN);
    }

    public void attachToFragment(Fragment fragment, View view) {
        this.fragment = fragment;
        content = view;
        addView(view);
    }

    public void setEnableGesture(boolean enable) {
        this.enable = enable;
    }

    public void setEdgeLevel(EdgeLevel level) {
        int width = getResources().getDisplayMetrics().widthPixels;
        float density = getResources().getDisplayMetrics().density;
        setEdgeLevel(level == EdgeLevel.MAX ? width : level == EdgeLevel.MED ? width / 2 : (int) (20 * density));
    }

    public void setEdgeLevel(int widthPixel) {
        edgeSize = widthPixel;
    }

    public void setParallaxOffset(float offset) {
        parallaxOffset = offset;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enable || content == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            dragging = downX <= edgeSize;
        }
        // The drag starts only on a rightward move that begins within edgeSize of the left edge.
        // Release pops at a fixed third of the width, ignoring how fast the finger moved, and the
        // content snaps straight back or is left where it is. The library's layout is built on
        // ViewDragHelper, which also settles on fling speed and animates the view, and it draws an
        // edge shadow, which this stub never does.
        return dragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getX() - downX > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        float dx = Math.max(0, ev.getX() - downX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(dx);
                View below = belowView();
                if (below != null) {
                    below.setTranslationX(-getWidth() * parallaxOffset * (1 - dx / Math.max(1, getWidth())));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                View pre = belowView();
                if (pre != null) {
                    pre.setTranslationX(0);
                }
                if (dx > getWidth() / 3f && fragment != null && fragment.getFragmentManager() != null) {
                    fragment.getFragmentManager().popBackStack();
                } else {
                    content.setTranslationX(0);
                }
                return true;
            default:
                return true;
        }
    }

    private View belowView() {
        ISupportFragment pre = fragment == null ? null : SupportHelper.getPreFragment(fragment);
        return pre instanceof Fragment ? ((Fragment) pre).getView() : null;
    }
}
