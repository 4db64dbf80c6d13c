/*
 * Passes touch interception to the skinned ViewPager, but treats an IllegalArgumentException or
 * ArrayIndexOutOfBoundsException thrown there as "do not intercept", so the touch goes on to the
 * child views instead of crashing.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.common.module.skin.SkinCompatViewPager;

public class HackyViewPager extends SkinCompatViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // swallow the error and don't intercept
            return false;
        } catch (ArrayIndexOutOfBoundsException e) {
            // Handled the same way as the IllegalArgumentException above: the exception is
            // discarded and the event is not intercepted.
            return false;
        }
    }
}
