/*
 * Centered upload progress dialog with an optional action button, a message and an estimated
 * remaining time. show and dismiss act only when the context is an Activity whose window is
 * attached. show also takes a screen wake lock and resets the bar, the time text and the timing
 * baseline. The dismiss listener, set to this dialog, releases the lock. updateRemainingTime takes
 * a 0 to 100 percentage and estimates the time left from the rate since the first positive value.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.ui.widget.UploadProgressBar;
import org.ixnozo.blackboard.android.utils.ContentUtils;

public class UploadProgressDialog extends Dialog implements DialogInterface.OnDismissListener {

    private Context context;
    private UploadProgressBar progressBar;
    private TextView timeView;
    private TextView actionView, messageView;
    /**
     * Last value given to setProgress. show() redraws the bar from it, while updateRemainingTime
     * does not change it.
     */
    private int progress = 0;
    /**
     * 0 means no baseline yet. The first positive progress sets it together with startProgress.
     */
    private long startTime;
    private int startProgress;
    private StringBuffer timeText;

    public UploadProgressDialog(Context context) {
        super(context, R.style.generalDialogStyle);
        this.context = context;

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_upload, null);
        progressBar = (UploadProgressBar) contentView.findViewById(R.id.progressbar);
        timeView = (TextView) contentView.findViewById(R.id.tv_time);
        actionView = (TextView) contentView.findViewById(R.id.tv_cancel);
        messageView = (TextView) contentView.findViewById(R.id.tv_message);

        setContentView(contentView);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(true);
        this.setOnDismissListener(this);
    }

    @Override
    public void show() {

        // 窗口未就绪时不让弹出
        {
            // For any other context type, show does nothing.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                Window window = activity.getWindow();
                boolean windowAttached = ContentUtils.isWindowAttached(window);
                if (windowAttached) {
                    try {
                        super.show();
                    } catch (Exception ignored) {
                        // 防止突发异常 → 崩溃
                    }
                }

                // Runs even when the window was not attached and the dialog did not appear.
                ContentUtils.acquireScreenWakeLock();
                progressBar.setProgress(progress);
                timeView.setText("");
                startTime = 0;
                startProgress = 0;
            }
        }
    }

    @Override
    public void dismiss() {
        {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                Window window = activity.getWindow();
                boolean windowAttached = ContentUtils.isWindowAttached(window);
                if (windowAttached) {

                    super.dismiss();
                }
            }
        }
    }

    public void setActionListener(View.OnClickListener actionListener) {
        actionView.setOnClickListener(actionListener);
        // The action view becomes visible only once a listener is set.
        actionView.setVisibility(View.VISIBLE);
    }

    public void setMessage(int messageId) {
        messageView.setText(messageId);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        progressBar.setProgress(this.progress);
    }

    // 现在接受的 progress 范围已经为 0 -100 的百分比
    public void updateRemainingTime(int progress) {
        progressBar.setProgress(progress);
        if (progress>0 && startTime==0) {
            startTime = System.currentTimeMillis();
            startProgress = progress;
        }
        // Only even values update the text, so the estimate is recalculated at most every second
        // percent.
        if (progress > 0 && progress % 2 == 0) {
            //剩余毫秒数 = （当前时间-开始上传时间）/（当前进度-初始进度）*（100-当前进度）
            float remainingMs = ((float) (System.currentTimeMillis() - startTime))/ (float) (progress - startProgress) * (100 - progress);
            long timeValue = (long) (remainingMs / 1000f);
            int h = (int) (timeValue / 3600);
            int m = (int) (timeValue % 3600 / 60);
            int s = (int) (timeValue % 60);
            timeText = new StringBuffer();
            if (h != 0) {
                // Hours above 10 are shown as 10.
                if (h > 10)
                    h = 10;
                timeText.append(h).append("h ");
            }
            if (m != 0) {
                timeText.append(m).append("m ");
            }
            if (s != 0) {
                timeText.append(s).append("s");
            }
            // A remainder under one second still shows as 1s.
            if (timeText.length() == 0) {
                timeText.append("1s");
            }
            timeView.setText(MainApplication.installExceptionHandler().getString(R.string.upload_time,timeText.toString()));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Pairs with the wake lock taken in show().
        ContentUtils.releaseScreenWakeLock();
    }

}
