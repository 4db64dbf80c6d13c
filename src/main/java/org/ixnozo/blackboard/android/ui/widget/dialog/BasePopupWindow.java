/*
 * Wraps PopupWindow so that showing it fades the host activity's window alpha from 1 down to
 * dimAmount, and dismissing fades it back up to 1, each over 360 ms. Settings come from Builder,
 * and the constructor copies them, falling back to wrap-content size and the platform dialog
 * animation when a value is 0. Outside touch and background are kept coupled: a background
 * drawable is installed only while outside touches are enabled. setContentView measures the view
 * and makes the back key dismiss the popup. The show methods overridden here start the dim-in
 * after showing, and dismiss and every dim animation dereference activity, so it must be non-null.
 */
package org.ixnozo.blackboard.android.ui.widget.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import org.ixnozo.blackboard.android.utils.ContentUtils;

public class BasePopupWindow extends PopupWindow {

    /**
     * Background remembered across outside-touch toggles; it is set through setBackgroundDrawable
     * or created as transparent the first time outside touch is enabled.
     */
    private Drawable backgroundDrawable;

    /**
     * Last non-null view given to setContentView; null until then.
     */
    protected View contentView;

    protected Activity activity;

    /**
     * Window alpha held while the popup is shown; 1 means no dimming, 0.5 leaves the activity
     * window at half opacity.
     */
    private float dimAmount;

    /**
     * Only non-zero builder width and height replace the wrap-content defaults, so 0 cannot be
     * passed as an explicit size; an animationStyle of 0 likewise selects Animation_Dialog.
     */
    public BasePopupWindow(Builder builder) {
        activity = builder.activity;
        setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        setWidth(FrameLayout.LayoutParams.WRAP_CONTENT);
        // This runs the override below while backgroundDrawable is still null, so enabling outside
        // touch here creates the transparent background.
        setOutsideTouchable(builder.outsideTouchable);
        setFocusable(builder.focusable);
        if (builder.animationStyle == 0) {
            setAnimationStyle(android.R.style.Animation_Dialog);
        } else {
            setAnimationStyle(builder.animationStyle);
        }
        if (builder.width != 0) {
            setWidth(builder.width);
        }
        if (builder.height != 0) {
            setHeight(builder.height);
        }
        dimAmount=builder.dimAmount;
    }

    @Override
    public void setOutsideTouchable(boolean touchable) {
        super.setOutsideTouchable(touchable);
        if (touchable) {
            if (backgroundDrawable == null) {
                backgroundDrawable = new ColorDrawable(Color.TRANSPARENT);
            }
            super.setBackgroundDrawable(backgroundDrawable);
        } else {
            super.setBackgroundDrawable(null);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        this.backgroundDrawable = background;
        setOutsideTouchable(isOutsideTouchable());
    }

    @Override
    public void setContentView(View view) {
        if (view != null) {
            this.contentView = view;
        } else {
            return;
        }
        this.contentView.measure(0, 0);
        super.setContentView(view);
        setupBackKey(view);
    }

    /**
     * 显示到屏幕底部
     */
    public void showAtBottom(Activity activity) {
        if (activity != null) {
            showAtLocation(ContentUtils.getContentView(activity), Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        createDimInAnimator().start();
    }

    /**
     * 显示到屏幕正中
     */
    public void showAtCenter(Activity activity) {
        if (activity != null) {
            showAtLocation(ContentUtils.getContentView(activity), Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        createDimInAnimator().start();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        createDimInAnimator().start();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        createDimInAnimator().start();
    }

    @Override
    public void dismiss() {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = dimAmount;
        // Holds alpha at dimAmount and clears the dim flag before the fade-out animator starts, so
        // the fade then runs from dimAmount up to 1 without a jump.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
        super.dismiss();
        createDimOutAnimator().start();
    }

    /**
     * 屏幕渐暗效果
     */
    private ValueAnimator createDimInAnimator() {
        ValueAnimator va = ValueAnimator.ofFloat(1f, dimAmount);
        // The window is fetched once and captured, so every frame writes to the same window.
        Window window = activity.getWindow();
        va.addUpdateListener(valueAnimator -> {
            float alpha = (float) valueAnimator.getAnimatedValue();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = alpha;
            window.setAttributes(lp);
        });
        va.setDuration(360);
        return va;
    }

    /**
     * 屏幕渐亮效果
     */
    private ValueAnimator createDimOutAnimator() {
        ValueAnimator va = ValueAnimator.ofFloat(dimAmount, 1f);
        Window window = activity.getWindow();
        va.addUpdateListener(valueAnimator -> {
            float alpha = (float) valueAnimator.getAnimatedValue();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = alpha;
            window.setAttributes(lp);
        });
        va.setDuration(360);
        return va;
    }

    /**
     * The content view is made focusable so it receives key events; back returns true after
     * dismissing, and other keys return false so normal handling continues.
     */
    private void setupBackKey(View dialogContent) {
        if (dialogContent != null) {
            dialogContent.setFocusable(true);
            dialogContent.setFocusableInTouchMode(true);
            dialogContent.setOnKeyListener((v, keyCode, event) -> {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                dismiss();
                return true;
            });
        }
    }

    /**
     * Defaults: outside touch and focus on, dimAmount 0.5, and 0 for animation, width and height,
     * meaning the constructor's defaults are used.
     */
    public static class Builder {

        private Activity activity;

        private boolean outsideTouchable = true;

        private boolean focusable = true;

        private int animationStyle = 0;

        private int width = 0;

        private int height = 0;

        private float dimAmount = 0.5f;

        public Builder(Activity context) {
            this.activity = context;
        }

        public Builder setOutsideTouchable(boolean val) {
            outsideTouchable = val;
            return this;
        }

        public Builder setFocusable(boolean val) {
            focusable = val;
            return this;
        }

        public Builder setAnimationStyle(int val) {
            animationStyle = val;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setDimAmount(float dimAmount) {
            this.dimAmount = dimAmount;
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T extends BasePopupWindow> T build() {
            return (T) new BasePopupWindow(this);
        }
    }

}
