/*
 * Shows a loading dialog only when a stream runs longer than 500 ms. onSubscribe posts a delayed
 * runnable on the main looper that shows the dialog over the current activity; onNext, onError and
 * onStart each dismiss it on the UI thread and remove the pending runnable. E.g. an item at 300 ms
 * cancels the runnable and no dialog appears.
 */
package org.ixnozo.blackboard.android.observer;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.common.module.facade.base.ui.ActivityStack;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.Task;
import com.ixravel.core.observable.Observable;
import com.ixravel.coremedia.core.AndroidUtilities;

import org.ixnozo.blackboard.android.ui.dialog.LoadingDialog;

public class LoadingDialogCallback<T> implements Observable.Observer<T> {

    private LoadingDialog dialog;
    private Task completeAction;
    private final Handler handler= new Handler(Looper.getMainLooper());

    private final Runnable dismissRunnable= new Runnable() {
        @Override
        public void run() {
            try {
                // Skips showing when there is no current activity or it is finishing or destroyed;
                // any other failure is logged, not thrown.
                Activity context=ActivityStack.getInstance().getCurrentActivity();
                if (context == null || context.isFinishing()
                        || context.isDestroyed()) {
                    return;
                }
                dialog= new LoadingDialog(context);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnDismissListener(di->{
                    if (completeAction!=null){
                        completeAction.execute();
                    }
                });
                dialog.show();
            }catch (Exception e) {
                Logger2.logStackTrace(e);
            }
        }
    };

    @Override
    public void onSubscribe() {
        handler.postDelayed(dismissRunnable, 500);
    }

    @Override
    public void onNext(T t) {
        dismissDialog();
    }

    @Override
    public void onError(Throwable throwable) {
        dismissDialog();
    }

    @Override
    public void onStart() {
        dismissDialog();
    }

    /**
     * Clears the dialog reference and pending runnable even when nothing was showing, so a later
     * onSubscribe starts fresh.
     */
    private void dismissDialog() {
        AndroidUtilities.runOnUIThread(() -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                if (completeAction != null) {
                    completeAction.execute();
                }
            }
            dialog = null;
            handler.removeCallbacks(dismissRunnable);
        });
    }
}
