/*
 * Changes app bar scrolling so that a fling still running on the app bar cannot fight a new
 * gesture. A touch down or a new nested scroll first stops the fling by using reflection to reach
 * the fling runnable and scroller fields two classes above this one. A non-touch nested pre-scroll
 * sets nonTouchScrolling. The next intercepted touch event copies that flag into
 * blockNestedScroll, and while it is set, nested pre-scroll and scroll calls skip the base class.
 * onStopNestedScroll clears both flags.
 */
package org.ixnozo.blackboard.android.features.message.homework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;

/**
 * 修复 AppBarLayout 错误/无法处理部分事件 的问题
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {

    //是否为非触摸滚动，非触摸滚动时，子View调用的nestedScroll无效
    private boolean nonTouchScrolling;
    // Snapshot of nonTouchScrolling taken at each intercepted touch event; only onStopNestedScroll
    // clears it.
    private boolean blockNestedScroll;
    
    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        // Copied on every intercepted event, not only on down, so blocking starts with the first
        // touch after a non-touch scroll began.
        blockNestedScroll = nonTouchScrolling;

        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            stopFling(child);
        }
        return super.onInterceptTouchEvent(parent, child, ev);
    }

    // Tries the m-prefixed name first and falls back to the plain name on NoSuchFieldException. If
    // the second lookup also fails, the exception reaches the caller. Null comes back only when
    // there is no grandparent class.
    private Field findFlingRunnableField() throws NoSuchFieldException {
        Class headerBehaviorType = getClass().getSuperclass();
        Class headerBehaviorType2 = null;
        try {
            if (headerBehaviorType != null) {
                headerBehaviorType2 = headerBehaviorType.getSuperclass();
            }
            if (headerBehaviorType2 != null) {
                return headerBehaviorType2.getDeclaredField("mFlingRunnable");
            }
        } catch (NoSuchFieldException e) {
            Class headerBehaviorType3 = headerBehaviorType.getSuperclass().getSuperclass();
            if (headerBehaviorType3 != null) {
                return headerBehaviorType3.getDeclaredField("flingRunnable");
            }
        }
        return null;
    }

    // Same lookup order as findFlingRunnableField, for the scroller field.
    private Field findScrollerField() throws NoSuchFieldException {
        Class headerBehaviorType = getClass().getSuperclass();
        Class headerBehaviorType2 = null;
        try {
            if (headerBehaviorType != null) {
                headerBehaviorType2 = headerBehaviorType.getSuperclass();
            }
            if (headerBehaviorType2 != null) {
                return headerBehaviorType2.getDeclaredField("mScroller");
            }
        } catch (NoSuchFieldException e) {
            Class headerBehaviorType3 = headerBehaviorType.getSuperclass().getSuperclass();
            if (headerBehaviorType3 != null) {
                return headerBehaviorType3.getDeclaredField("scroller");
            }
        }
        return null;
    }

    // Removing the runnable from the view's queue stops further fling steps, and aborting the
    // scroller ends its motion. Reflection errors are only printed, so if a field is missing, that
    // step is simply skipped.
    private void stopFling(AppBarLayout appBarLayout) {
        //1.通过反射找到HeaderBehavior中的mFlingRunnable变量，移除并置空

        try {
            Field f = findFlingRunnableField();
            if (f != null) {
                f.setAccessible(true);
                Runnable flingRunnable = (Runnable) f.get(this);
                if (flingRunnable != null) {
                    appBarLayout.removeCallbacks(flingRunnable);
                    // Nulled after removal so the field no longer holds the cancelled runnable.
                    f.set(this,null);
                }
            }

            //2.通过反射找到mScroller变量
            Field f2 = findScrollerField();
            if (f2 != null) {
                f2.setAccessible(true);
                OverScroller overScroller = (OverScroller) f2.get(this);
                if (overScroller != null && !overScroller.isFinished()) {
                    overScroller.abortAnimation();
                }
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
        // Stopped before the base class decides whether to accept the new scroll.
        stopFling(child);
        return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        if(type == ViewCompat.TYPE_NON_TOUCH) {
            nonTouchScrolling = true;
        }

        // While blocked, consumed is left as passed in, so the app bar takes none of this scroll.
        if(!blockNestedScroll) {
            super.onNestedPreScroll(parent, child, target, dx, dy, consumed, type);
        }
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout abl, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        if(!blockNestedScroll) {
            super.onNestedScroll(coordinatorLayout, abl, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        }
    }

    // Flags are reset after the base call, which ends both the non-touch phase and any blocking.
    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, child, target, type);
        nonTouchScrolling = false;
        blockNestedScroll = false;
    }
}
