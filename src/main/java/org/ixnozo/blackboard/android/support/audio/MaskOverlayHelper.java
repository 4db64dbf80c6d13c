/*
 * Builds a tinted overlay view that consumes touches, and window layout params that place it at
 * the top of the activity, as tall as the anchor view's vertical offset. A caller adds the view
 * from createMask to a WindowManager with the params from createLayoutParams.
 */
package org.ixnozo.blackboard.android.support.audio;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import org.ixnozo.blackboard.android.utils.ContentUtils;

/**
 * 蒙层视图Host
 */

public class MaskOverlayHelper {
    private boolean touchable = false;
    /**
     * ARGB color: alpha 0xB2 is 178 of 255, about 70% opaque black.
     */
    private int maskColor = 0xB2000000;

    public MaskOverlayHelper() {

    }

    public MaskOverlayHelper(int maskColor, boolean touchable) {
        this.maskColor = maskColor;
        this.touchable = touchable;
    }

    public ViewGroup createMask(Activity activity, View anchor) {
        // Both checks throw with the same message, whichever argument is null.
        if (anchor == null) throw new IllegalArgumentException("view == null || activity == null is wrong");
        if (activity == null) throw new IllegalArgumentException("view == null || activity == null is wrong");

        MaskLayout mask = new MaskLayout(activity);
        mask.setBackgroundColor(maskColor);
        return mask;
    }

    /**
     * No null checks here, unlike createMask, so it needs the same non-null activity and anchor.
     * The height is the anchor's y offset; on API 19 the status bar height is subtracted, so an
     * offset of 600 with a 50 px bar gives 550.
     */
    public WindowManager.LayoutParams createLayoutParams(Activity activity, View anchor) {
        int[] pos = new int[2];
        anchor.getLocationInWindow(pos);

        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.height = ContentUtils.getViewOffsetInActivity(activity, anchor)[1];
        if (Build.VERSION.SDK_INT == 19) {
            mParams.height -= ContentUtils.getStatusBarHeight((Context) activity);
        }
        // NOT_FOCUSABLE keeps key input and focus with the app window, and NOT_TOUCH_MODAL lets
        // touches outside the overlay's bounds reach the windows behind it.
        mParams.flags = 0
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;

        // With TOP gravity the overlay covers from the top of the window down to the computed
        // height.
        mParams.gravity = Gravity.TOP;
        mParams.format = PixelFormat.RGBA_8888;
        return mParams;
    }

    private class MaskLayout extends RelativeLayout {

        public MaskLayout(Context context) {
            this(context, null, 0);
        }

        public MaskLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        private void init(Context context) {

        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            return true;
        }
    }
}
