/*
 * Drives two dialogs from a stream of WithProgress results: a CircleProgressDialog for percentages
 * and a LoadingDialog otherwise. onSubscribe opens the progress dialog at 3 when cancelable, else
 * the LoadingDialog; items with an attachment update the percentage, and non-null data, onStart or
 * onError closes both. Every dialog change is posted through ContentUtils.runOnUiThread, and each
 * dialog runs completeAction when dismissed.
 */
package org.ixnozo.blackboard.android.observer;

import android.app.Activity;
import android.content.Context;

import com.ixravel.commons.Task;
import com.ixravel.core.network.WithProgress;
import com.ixravel.core.observable.Observable;

import org.ixnozo.blackboard.android.ui.dialog.CircleProgressDialog;
import org.ixnozo.blackboard.android.ui.dialog.LoadingDialog;
import org.ixnozo.blackboard.android.utils.ContentUtils;

public class ProgressDialogCallback<T> implements Observable.Observer<WithProgress<T>> {

    private Context context;
    private CircleProgressDialog loadingDialog;
    private LoadingDialog confirmDialog;
    private boolean cancelable;

    private Task completeAction;

    public ProgressDialogCallback(Context context, boolean cancelable,Task completeAction) {
        this.context = context;
        this.completeAction=completeAction;
        this.cancelable = cancelable;
    }


    @Override
    public void onSubscribe() {
        if (cancelable) {
            showProgress(3);
        } else {
            showConfirm();
        }
    }

    @Override
    public void onStart() {
        dismissDialogs();
    }

    @Override
    public void onNext(WithProgress<T> progressFileResult) {
        if (progressFileResult.isHasAttachment()) {
            // Progress is a fraction scaled to percent and truncated, e.g. 0.456 gives 45; this
            // shows the progress dialog even when onSubscribe opened the other one.
            showProgress((int) (progressFileResult.getProgress() * 100.0));
        }
        // A non-null data field marks the finished result, so the dialogs close without waiting
        // for completion (onStart).
        if (progressFileResult.getData() != null) {
            dismissDialogs();
        }
    }

    @Override
    public void onError(Throwable e) {
        dismissDialogs();
    }

    /**
     * Checks both dialogs, building any not yet created through its getter, and dismisses
     * whichever is showing.
     */
    private void dismissDialogs() {
        ContentUtils.runOnUiThread(() -> {
            if (getLoadingDialog().isShowing()) {
                getLoadingDialog().dismiss();
            }
            if (getConfirmDialog().isShowing()) {
                getConfirmDialog().dismiss();
            }
        });
    }

    private void showProgress(final int progress) {
        ContentUtils.runOnUiThread(() -> {
            // Only shows over an Activity that is not destroyed; with any other Context, progress
            // updates are dropped.
            if (context instanceof Activity && !((Activity) context).isDestroyed()) {
                if (!getLoadingDialog().isShowing()) {
                    getLoadingDialog().show();
                }
                getLoadingDialog().setProgress(progress);
            }
        });
    }

    /**
     * Unlike showProgress, this does not check the context.
     */
    private void showConfirm() {
        ContentUtils.runOnUiThread(() -> {
            if (!getConfirmDialog().isShowing()) {
                getConfirmDialog().show();
            }
        });
    }

    /**
     * Built once on first use; its dismiss listener runs completeAction whenever this dialog
     * closes, whatever closed it.
     */
    private CircleProgressDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new CircleProgressDialog(context);
            loadingDialog.setOnDismissListener(di->{
               if (completeAction!=null){
                   completeAction.execute();
               }
            });
        }
        return loadingDialog;
    }

    private LoadingDialog getConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog= new LoadingDialog(context);
            confirmDialog.setOnDismissListener(di->{
                if (completeAction!=null){
                    completeAction.execute();
                }
            });
        }
        return confirmDialog;
    }
}
