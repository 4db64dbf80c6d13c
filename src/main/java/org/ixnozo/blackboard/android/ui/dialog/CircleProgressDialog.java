/*
 * Centered progress dialog that eases its bar toward the latest requested value instead of
 * jumping. setProgress stores the target and reposts this dialog as a Runnable on a main-thread
 * handler. Each run moves the shown value halfway to the target and reposts itself every 20 ms
 * until it arrives, and dismiss removes any pending run.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import io.github.marktony.circleprogressbar.CircleProgressBar;

import org.ixnozo.blackboard.android.R;

/**
 * 进度控制器
 */
public class CircleProgressDialog extends Dialog implements Runnable {

    private CircleProgressBar progressBar;
    /** 进度 */
    private int progress;
    /** 展示进度 */
    private int displayedProgress;
    /**
     * Bound to the main looper, so runs update the bar on the UI thread whatever thread calls
     * setProgress.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CircleProgressDialog(Context context) {
        super(context);

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_circle_progress, null);
        progressBar = (CircleProgressBar) contentView.findViewById(R.id.progressbar);

        setContentView(contentView);
        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(true);

        ValueAnimator valueAnimator = ValueAnimator.ofInt(0,1);
        valueAnimator.setIntValues();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored so the dialog stays open.
    }

    @Override
    public void dismiss() {
        super.dismiss();
        handler.removeCallbacks(this);
    }

    public void setProgress(int value) {
        this.progress = value;
        // Removing first keeps at most one run pending, so repeated calls do not stack up
        // animation loops.
        handler.removeCallbacks(this);
        handler.post(this);
    }

    private void applyProgress(int progress) {
        this.displayedProgress = progress;
        progressBar.setProgress(progress);
    }

    @Override
    public void run() {
        int maxProgress = 100;
        // A target of 100 is shown at once without easing.
        if (this.progress == maxProgress) {
            applyProgress(this.progress);
            return;
        }

        int diff = this.progress - this.displayedProgress;
        // Example, target 40 from 0: the bar shows 20, 30, 35, 37, 38, 39, then 40 once the gap is
        // under 2. A target below the shown value leaves the bar unchanged.
        if (diff > 0) {
            if (diff < 2) {
                applyProgress(this.progress);
            } else {
                applyProgress((int) (this.displayedProgress + diff * 0.5f));
            }
            handler.postDelayed(this, 20);
        }
    }
}
