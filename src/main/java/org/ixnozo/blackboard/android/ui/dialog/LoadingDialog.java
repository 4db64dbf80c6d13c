/*
 * A cancelable loading dialog placed near the bottom of the screen. A looping two-second animator
 * fades in a face, in three steps, on each cycle. show starts the animator and dismiss ends it,
 * and both catch and log window exceptions instead of throwing them.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.ixravel.commons.Logger2;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.utils.ContentUtils;

public class LoadingDialog extends Dialog {

    private ValueAnimator blinkAnimator;
    private ImageView mouthView;
    private ImageView leftEyeView;
    private ImageView rightEyeView;

    public LoadingDialog(Context context) {
        super(context, R.style.ProgressDialog);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.loading_dialog);
        mouthView = findViewById(R.id.iv_mouth);
        mouthView.setAlpha(0f);
        leftEyeView = findViewById(R.id.iv_left_eye);
        leftEyeView.setAlpha(0f);
        rightEyeView = findViewById(R.id.iv_right_eye);
        rightEyeView.setAlpha(0f);
        // The int values 0 and 1 are never read. Only the animated fraction drives the fades, so
        // this animator is just a repeating 2000 ms linear clock.
        blinkAnimator = ValueAnimator.ofInt(0, 1);
        blinkAnimator.setDuration(2000);
        blinkAnimator.setRepeatMode(ValueAnimator.RESTART);
        blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
        blinkAnimator.setInterpolator(new LinearInterpolator());
        blinkAnimator.addUpdateListener(animation -> {
            float progress = animation.getAnimatedFraction();
            // Each third of the cycle fades one view from 0 to 1 alpha: left eye, then right eye,
            // then mouth. Only the view for the current phase is updated, so earlier views keep
            // their last alpha. For example, at fraction 0.8 the mouth alpha is (0.8 - 0.667) * 3
            // = 0.4, and it reaches only 0.7 at 0.9.
            if (progress >= 0 && progress <= 1f / 3) leftEyeView.setAlpha(progress * 3);
            else if (progress > 1f / 3 && progress <= 2f / 3) rightEyeView.setAlpha((progress - 1f / 3) * 3);
            else if (progress > 2f / 3 && progress < 0.9f) mouthView.setAlpha((progress - 2f / 3) * 3);
            else {
                // From fraction 0.9 to the end of each cycle all three views are reset to
                // invisible, so the next cycle starts blank.
                leftEyeView.setAlpha(0f);
                rightEyeView.setAlpha(0f);
                mouthView.setAlpha(0f);
            }
        });
        setCancelable(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        // The window sits at the bottom, centred, and is lifted 150 dp from the bottom edge.
        params.y = ContentUtils.dpToPx(MainApplication.installExceptionHandler(), 150);
        getWindow().setAttributes(params);
    }

    @Override
    public void show() {
        // The guard keeps a second show from restarting the animator while the dialog is already
        // visible.
        if (!isShowing()) {
            blinkAnimator.start();
            try {
                super.show();
            } catch (Exception ex) {
                // If the window cannot be shown, the animator is stopped so it does not loop with
                // nothing on screen.
                blinkAnimator.end();
                Logger2.logStackTrace(ex);
            }
        }
    }

    @Override
    public void dismiss() {
        blinkAnimator.end();
        try {
            super.dismiss();
        } catch (Exception ex) {
            Logger2.logStackTrace(ex);
        }
    }
}
