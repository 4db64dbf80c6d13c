/*
 * Shows floating views over an activity by adding them to one FrameLayout layer inside
 * android.R.id.content. The constructor reuses a layer already tagged R.id.floating_decor or
 * creates and adds one, so several ActivityOverlay objects on one activity share the same layer.
 * show measures the content view and converts the anchor's visible rectangle into layer
 * coordinates. It then places the content by margins, either centred on the anchor plus the
 * offsets or centred in the layer, and starts the params' animator if one is set. dismiss clears
 * the layer.
 */
package org.ixnozo.blackboard.android.ui.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.ixnozo.blackboard.android.R;

public class ActivityOverlay {

    private FloatingDecorLayout decorView;

    /**
     * Throws NullPointerException for a null activity before looking anything up.
     */
    public ActivityOverlay(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("Activity should not be null");
        }

        ViewGroup pw = activity.findViewById(android.R.id.content);
        View view = pw.findViewById(R.id.floating_decor);
        if (view instanceof FloatingDecorLayout) {
            decorView = (FloatingDecorLayout) view;
        } else {
            decorView = new FloatingDecorLayout(activity);
            decorView.setId(R.id.floating_decor);
            pw.addView(decorView);
        }
    }

    public void show(OverlayParams params, int[] outPoints) {
        View anchorView = params.getAnchorView();
        View currentView = params.getContentView();
        Rect rect = new Rect();
        anchorView.getGlobalVisibleRect(rect);

        int[] location = new int[2];
        decorView.getLocationOnScreen(location);

        // Shifts the anchor rectangle by the layer's on-screen position, so its coordinates are
        // relative to the layer and can be used directly as margins.
        rect.offset(-location[0], -location[1]);

        int top;
        int left;
        // AT_MOST with a huge limit lets the content take its own wanted size. Shifting right by 2
        // keeps the limit inside the bit range that MeasureSpec reserves for the size.
        currentView.measure(View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));

        // Centres the content on the anchor's measured size. For example, with rect.top 300,
        // anchor height 100, content height 40 and offsetY 0, top is 300 + 30 = 330.
        top = rect.top + (anchorView.getMeasuredHeight() - currentView.getMeasuredHeight()) / 2 + params.getOffsetY();
        left = rect.left + (anchorView.getMeasuredWidth() - currentView.getMeasuredWidth()) / 2 + params.getOffsetX() ;

        // contentView在decorView中居中，outPoints记录decorView中心与anchorView中心
        if (params.isCentered()) {

            // outPoints needs at least 4 slots, and it is only written when centred. If decorView
            // is not measured yet, its parent's size is used, since the layer fills the parent.
            View sizeView = decorView.getMeasuredWidth() > 0 ? decorView : (View) decorView.getParent();
            outPoints[0] = (int) (sizeView.getMeasuredWidth() * 1.0f / 2);
            outPoints[1] = (int) (sizeView.getMeasuredHeight() * 1.0f / 2);
            outPoints[2] = rect.centerX();
            outPoints[3] = rect.centerY();

            // Overrides the anchor-based position, so the offsets have no effect in centred mode.
            left = outPoints[0] - currentView.getMeasuredWidth() / 2;
            top = outPoints[1] - currentView.getMeasuredHeight() / 2;
        }

        FloatingDecorLayout.LayoutParams lp = new FloatingDecorLayout.LayoutParams(
                FloatingDecorLayout.LayoutParams.WRAP_CONTENT,
                FloatingDecorLayout.LayoutParams.WRAP_CONTENT
        );
        lp.topMargin = top;
        lp.leftMargin = left;
        // The content view must not already have a parent, or addView throws
        // IllegalStateException. Showing the same view twice needs a dismiss first.
        decorView.addView(currentView, lp);
        FloatAnimator callback = params.getCallback();
        if(callback != null) {
            callback.animate();
        }
    }

    /**
     * Removes every view on the shared layer, including views shown through other ActivityOverlay
     * objects on the same activity.
     */
    public void dismiss() {
        if (decorView != null) {
            decorView.removeAllViews();
        }
    }

    /**
     * Gives the layer its own type, so the constructor's instanceof check can tell the layer apart
     * from any other view that uses the same id.
     */
    private class FloatingDecorLayout extends FrameLayout {

        public FloatingDecorLayout(@NonNull Context context) {
            this(context, null);
        }

        public FloatingDecorLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public FloatingDecorLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }
    }
}
