/*
 * A short praise animation dialog. The animation starts in the constructor, before showDialog is
 * called, so it runs from creation whatever the time of display. When it ends after 1000 ms, the
 * dialog dismisses itself, provided it is showing and the owning activity is not finishing or
 * destroyed.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

import org.ixnozo.blackboard.android.R;

public class PraiseDialog extends Dialog {

    private Activity activity;

    public PraiseDialog(Activity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
        initView(activity);
        startAnimation();
    }

    private ImageView topImage;
    private ImageView centerImage;
    private ImageView bigStar;
    private ImageView midStar;
    private ImageView smallStar;

    private void initView(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.view_praise, null);
        setContentView(view);
        topImage = (ImageView) view.findViewById(R.id.iv_top);
        centerImage = (ImageView) view.findViewById(R.id.iv_center);
        bigStar = (ImageView) view.findViewById(R.id.iv_star_big);
        midStar = (ImageView) view.findViewById(R.id.iv_star_mid);
        smallStar = (ImageView) view.findViewById(R.id.iv_star_small);
        setCanceledOnTouchOutside(false);
    }

    private void startAnimation() {
        // The centre image grows to 1.5x and returns to 1x. Its rotation passes through -15
        // degrees, shaped by the custom interpolator.
        ObjectAnimator centerX = ObjectAnimator.ofFloat(centerImage, "scaleX", 1f, 1.5f, 1f);
        ObjectAnimator centerY = ObjectAnimator.ofFloat(centerImage, "scaleY", 1f, 1.5f, 1f);
        ObjectAnimator centerR = ObjectAnimator.ofFloat(centerImage, "rotation", 0f, -15f, 0f);
        centerR.setInterpolator(new PraiseBounceInterpolator());
        // The three stars twinkle out of phase: the big star fades out and back to half, the
        // middle star fades in, and the small star dips and then brightens to full.
        ObjectAnimator starA1 = ObjectAnimator.ofFloat(bigStar, "alpha", 1f, 0.5f, 0f, 0.5f);
        ObjectAnimator starA2 = ObjectAnimator.ofFloat(midStar, "alpha", 0f, 0.5f, 1f, 0.5f);
        ObjectAnimator starA3 = ObjectAnimator.ofFloat(smallStar, "alpha", 0.5f, 0f, 0.5f, 1f);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(centerX, centerY, centerR, starA1, starA2, starA3);
        animSet.setDuration(1000);
        animSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // The activity and showing checks keep the dialog from being dismissed after its
                // window or activity is already gone.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    if (PraiseDialog.this.isShowing()) {
                        PraiseDialog.this.dismiss();
                    }
                }
            }
        });
        animSet.start();
    }

    public void showDialog() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.style_praise_view_anim);
        show();
    }

    /**
     * Rotation interpolator that holds at fraction 1, which is 0 degrees for the 0, -15, 0
     * keyframes, and dips twice. The input is scaled by 1.1226, and each dip is a parabola 8x²
     * plus an offset. The first dip bottoms at 0.7, about -9 degrees. The second bottoms at 0.9,
     * about -3 degrees.
     */
    private class PraiseBounceInterpolator extends BounceInterpolator {

        @Override
        public float getInterpolation(float t) {
            t *= 1.1226f;
            // The segment edges meet the parabolas at about 1. For example, at 0.3535 the first
            // dip gives 8 * (-0.1937)² + 0.7 ≈ 1.0, so the curve has no jump.
            if (t < 0.3535f) {
                return 1f;
            } else if (t < 0.7408f) {
                return bounceCurve(t - 0.54719f) + 0.7f;
            } else if (t < 0.9644f) {
                return bounceCurve(t - 0.8526f) + 0.9f;
            } else {
                return 1f;
            }
        }

        private float bounceCurve(float start) {
            float r;
            r = 8f * start * start;
            return r;
        }

    }
}
