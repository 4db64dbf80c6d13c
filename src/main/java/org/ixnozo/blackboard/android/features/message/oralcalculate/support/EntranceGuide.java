/*
 * Manages a promotional entrance view inflated lazily from a ViewStub, shown only while the static
 * guideEnabled flag is true and ConfigChecker's show count is below 2. Callers pass touch events
 * to the detector from getGestureDetector; a scroll while the entrance rests at x 0 slides it 45
 * dp left, and slideBackTask brings it back once 1 s has passed with no scroll. The close icon
 * turns the guide off for every instance and raises the stored count, while the main icon opens a
 * web page chosen by whether the current user is a teacher.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.support;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.app.hubert.guide.util.ScreenUtils;
import com.bralanor.tracker.config.ConfigChecker;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.entity.Myself;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.message.common.helper.AccessibilityHelper;
import org.ixnozo.blackboard.android.features.web.BridgeWebActivity;

public class EntranceGuide {

    /**
     * 屏蔽公众号入口：1.改变本变量，2.控制弹出次数
     */
    private static boolean guideEnabled = true;

    /**
     * Only onScroll and onFling differ from the defaults; it is an inner class so it can read and
     * change the guide's animation fields.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (shouldShowGuide()) {
                // Recorded on every scroll so that slideBackTask can check 1 s of quiet since the
                // last scroll.
                lastScrollTime = System.currentTimeMillis();
                // lastScrollTime has already been updated, so a scroll that returns here still
                // pushes the slide-back later.
                if ((slideAnimator != null && slideAnimator.isRunning()) || entranceLayout == null) {
                    return super.onScroll(e1, e2, distanceX, distanceY);
                }
                // dp2px of 0 is 0, so a slide-out starts only from the resting position; during a
                // slide-back the translation lies between -45 dp and 0 and no new slide-out
                // begins.
                if (entranceLayout.getTranslationX() == ScreenUtils.dp2px(entranceLayout.getContext(), 0)) {
                    if (slideAnimator == null) {
                        slideOut();
                    }
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return super.onDoubleTapEvent(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onContextClick(MotionEvent e) {
            return super.onContextClick(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Reports every fling as handled without starting any animation.
            return true;
        }
    }

    private GestureDetector mGestureDetector;
    private ViewStub viewStub;
    private FrameLayout entranceLayout;
    private ImageView closeIcon;
    private ImageView publicityIcon;

    /**
     * Non-null only while a slide-out runs and cleared when it ends; slideBackTask uses a local of
     * the same name for its own animation, so this field never tracks the slide-back.
     */
    private ObjectAnimator slideAnimator;
    /**
     * Wall-clock milliseconds of the latest scroll seen while the guide is allowed to show.
     */
    private long lastScrollTime = 0;

    /**
     * Nothing is inflated here; the stub is inflated on the first showEntrance that passes
     * shouldShowGuide.
     */
    public EntranceGuide(Activity activity, ViewStub viewStub) {
        this.viewStub = viewStub;

        GestureListener listener = new GestureListener();
        mGestureDetector = new GestureDetector(activity, listener);
    }

    public GestureDetector getGestureDetector() {
        return mGestureDetector;
    }

    /**
     * Can be called repeatedly: the view is inflated only once, but listeners and descriptions are
     * reapplied on each call.
     */
    public void showEntrance() {
        if (viewStub == null) {
            return;
        }
        if (shouldShowGuide()) {
            setupViews();
        } else {
            hideLayout();
        }
    }

    public void hideEntrance() {
        hideLayout();
    }

    private void hideLayout() {
        if (entranceLayout == null) {
            return;
        }
        entranceLayout.setVisibility(View.GONE);
    }

    private void slideOut() {
        //设置x轴偏移动画
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", entranceLayout.getTranslationX(), -ScreenUtils.dp2px(viewStub.getContext(), 45));
        // Animates from the current offset to -45 dp over 300 ms at a constant rate.
        slideAnimator = ObjectAnimator
                .ofPropertyValuesHolder(entranceLayout, translationX).setDuration(300);
        slideAnimator.setInterpolator(new LinearInterpolator());
        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                slideAnimator = null;
                // getHandler is null for a detached view, so the check guards that call; removing
                // pending callbacks first keeps only one slide-back queued.
                if (entranceLayout.isAttachedToWindow()) {
                    entranceLayout.getHandler().removeCallbacks(slideBackTask);
                    entranceLayout.postDelayed(slideBackTask, 1000);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        slideAnimator.start();
    }

    /**
     * Example: a scroll at t 0 starts a slide-out that ends at 300, so the task runs at 1300, sees
     * 1300 ms elapsed and slides back; if another scroll came at 1200, it sees 100 ms and reposts
     * itself 900 ms later.
     */
    Runnable slideBackTask = new Runnable() {
        @Override
        public void run() {
            if (entranceLayout == null) {
                return;
            }
            // Waits until at least 1 s after the last scroll and until no slide-out is running.
            if (System.currentTimeMillis() - lastScrollTime >= 1000 && slideAnimator == null) {
                //设置x轴偏移动画
                PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", entranceLayout.getTranslationX(), 0);
                ObjectAnimator slideAnimator = ObjectAnimator
                        .ofPropertyValuesHolder(entranceLayout, translationX).setDuration(300);
                slideAnimator.setInterpolator(new LinearInterpolator());
                slideAnimator.start();
            } else if (slideAnimator == null) {
                // When a slide-out is running nothing is reposted, because that animation's end
                // posts a fresh task.
                entranceLayout.postDelayed(this, 1000 - (System.currentTimeMillis() - lastScrollTime));
            }
        }
    };

    /**
     * A ViewStub can only be inflated once, so the found views are kept in fields and reused on
     * later calls.
     */
    private void setupViews() {
        if (entranceLayout == null) {
            View inflate = viewStub.inflate();
            entranceLayout = (FrameLayout) inflate.findViewById(R.id.fl_layout);
            closeIcon = (ImageView) inflate.findViewById(R.id.iv_close);
            publicityIcon = (ImageView) inflate.findViewById(R.id.iv_icon);
        }
        if (entranceLayout.getVisibility() == View.GONE) {
            entranceLayout.setVisibility(View.VISIBLE);
        }

        // The accessibility texts for both icons are picked by the current user's role.
        if (Myself.get().isTeacher()) {
            AccessibilityHelper.setDescriptionFromRes(publicityIcon, R.string.publicity_entrance_20110_13);
            AccessibilityHelper.setDescriptionFromRes(closeIcon, R.string.propaganda_entrance_closed_20110_14);
        } else {
            AccessibilityHelper.setDescriptionFromRes(publicityIcon, R.string.publicity_entrance_20110_15);
            AccessibilityHelper.setDescriptionFromRes(closeIcon, R.string.propaganda_entrance_closed_20110_16);
        }

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventDispatcher.onViewClick(v);
                // Closing disables the guide through the static flag, raises the count that
                // shouldShowGuide compares, and hides the layout.
                guideEnabled = false;
                ConfigChecker.getInstance(viewStub.getContext()).increaseShowCount();
                entranceLayout.setVisibility(View.GONE);
            }
        });

        publicityIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventDispatcher.onViewClick(v);
                // Opens a role-specific article page in the web activity; the stub's context is
                // cast to Activity, so the stub has to live in an Activity.
                if (Myself.get().isTeacher()) {
                    BridgeWebActivity.open((Activity) (viewStub.getContext()), "https://mp.weixin.qq.com/s/teacherIntroExample", false, true);
                } else {
                    BridgeWebActivity.open((Activity) (viewStub.getContext()), "https://mp.weixin.qq.com/s/parentIntroExample", false, true);
                }
            }
        });
    }

    private boolean shouldShowGuide() {
        // Example: a show count of 0 or 1 allows the guide; at 2 or more it stays hidden even if
        // guideEnabled is still true.
        return guideEnabled && ConfigChecker.getInstance(viewStub.getContext()).getShowCount() < 2;
    }
}
