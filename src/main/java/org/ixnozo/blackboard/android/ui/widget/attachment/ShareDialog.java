/*
 * Builds and shows a bottom dialog offering actions on one message attachment: forwarding it to a
 * notice or a note, saving it to the bag, downloading it, sharing the file and opening it in
 * another app. The constructor builds a ShareView, fills it with ShareOption entries from
 * createShareOptions and places it in a Dialog. Each option's listener calls back into one of the
 * package-private handlers here. Tapping any option first dismisses the dialog through the cancel
 * listener handed to ShareView. The download option keeps shared state in downloadingDialog and
 * downloadDisposable, and release disposes a download that has not finished.
 */
package org.ixnozo.blackboard.android.ui.widget.attachment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.common.module.a.PresenterHolder;
import com.common.module.facade.base.ui.ActivityStack;
import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.region.DensityUtils;
import com.common.module.view.ToastHelper;
import com.ixravel.commons.Logger2;
import com.ixravel.coremedia.core.AndroidUtilities;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.http.request.file.MediaFileRequest;
import com.ixravel.logic.model.Homework;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.PunchCard;
import com.ixravel.logic.model.media.FileDescriber;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.chat.activity.PrivateChatContactActivity;
import org.ixnozo.blackboard.android.features.message.common.helper.MessageFactory;
import org.ixnozo.blackboard.android.model.ShareItem;
import org.ixnozo.blackboard.android.support.file.fileAction.FileActionManager;
import org.ixnozo.blackboard.android.support.file.fileexplorer.module.FileActionConfig;
import org.ixnozo.blackboard.android.support.file.util.FileUtil;
import org.ixnozo.blackboard.android.ui.dialog.ReleaseMessageDialog;
import org.ixnozo.blackboard.android.ui.dialog.UploadProgressDialog;
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.DownloadManager;
import org.ixnozo.blackboard.android.utils.FileShareUtils;

/**
 * 分享对话框
 *
 */
public class ShareDialog {
    /**
     * Host activity: it supplies strings, serves as the dialog and progress context, and is
     * finished after forwarding to a notice or a note.
     */
    private BaseActivity activity;
    /**
     * Compared against "OTHER": that value drops both forward options and replaces the title with
     * a plain operation prompt.
     */
    private String shareType;
    private boolean saveToBagEnabled;
    private MessageAttachment attachment;
    private ShareView shareView;

    /**
     * Created lazily on the first progress update and reused by later downloads; its dismiss
     * override also disposes downloadDisposable.
     */
    private UploadProgressDialog downloadingDialog;
    /**
     * Subscription of the running download; it is set to null when the progress dialog is
     * dismissed or release runs.
     */
    private io.reactivex.disposables.Disposable downloadDisposable;
    /**
     * Released in release; nothing else in this class touches it.
     */
    private final PresenterHolder resourceHolder = new PresenterHolder();
    private Dialog dialog;

    /**
     * The fields are assigned before setTitle runs because getTitle reads activity, shareType and
     * attachment.
     */
    public ShareDialog(BaseActivity activity, String shareType, boolean saveToBagEnabled, MessageAttachment attachment) {
        this.activity = activity;
        this.shareType = shareType;
        this.saveToBagEnabled = saveToBagEnabled;
        this.attachment = attachment;

        shareView = new ShareView(activity);
        shareView.setTitle(getTitle());
        shareView.setOnCancelClickListener(new CancelClickListener(this));

        dialog = new Dialog(activity, R.style.generalDialogStyle);
        dialog.setCanceledOnTouchOutside(true);

        shareView.setShareOptions(createShareOptions());

        dialog.setContentView(shareView);
        ContentUtils.setBottomWindowLayout(dialog.getWindow());
    }

    /**
     * Dismisses only when the dialog is showing; the view argument is ignored, so any listener can
     * pass the view that was clicked.
     */
    final void dismissDialog(View v) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Shows the dialog only when it is not already visible, so repeated calls do nothing extra.
     */
    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Builds the grid entries in display order, with the forward entries first. If any forward
     * entry was added, empty placeholders pad the list to 4 so the remaining actions start on a
     * new row of ShareView's 4-column grid. Example: a teacher with shareType not "OTHER" gets
     * notice and note (size 2) plus 2 placeholders. A non-teacher gets note plus 3 placeholders.
     * With "OTHER" no forward entry is added and no padding happens.
     */
    private List<ShareOption> createShareOptions() {
        List<ShareOption> shareOptions = new ArrayList<>();
        boolean supportForward = !"OTHER".equals(shareType);
        if (Myself.get().isTeacher() && supportForward) {
            shareOptions.add(new ShareOption(activity.getString(R.string.notice), R.drawable.ic_layer_share_notify_selector, new NoticeClickListener(this)));
        }
        if (supportForward) {
            shareOptions.add(new ShareOption(activity.getString(R.string.note), R.drawable.ic_layer_share_slip_selector, new NoteClickListener(this)));
        }
        if (!shareOptions.isEmpty()) {
            int addIndex = shareOptions.size();
            // Placeholders have a null label, which ShareView renders as a blank cell with no
            // click listener.
            while (addIndex < 4) {
                shareOptions.add(new ShareOption(null, -1, null));
                addIndex++;
            }
        }
        if (saveToBagEnabled) {
            shareOptions.add(new ShareOption(activity.getString(R.string.save_to_bag), R.drawable.ic_layer_share_bag_selector, new SaveToBagClickListener(this)));
        }
        // Download order: if the download file already exists, only the saved toast is shown.
        // Otherwise a cached copy is copied over. A network download starts only when there is no
        // cache or the copy throws.
        shareOptions.add(new ShareOption(activity.getString(R.string.download), R.drawable.icon_48px_download, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventDispatcher.onViewClick(v);
                File targetFile = ContentUtils.getDownloadFile(attachment);
                File cacheFile = ContentUtils.getAttachmentCacheFile(attachment);
                if (targetFile.exists()) {

                    //弹toast通知下载成功
                    ToastHelper.ToastUtils.show(DensityUtils.format(R.string.documents_saving,targetFile.getAbsolutePath()));
                    return;
                }
                // If copying throws, the exception is logged and control falls through to the
                // network download below.
                if (cacheFile.exists()) {
                    try {
                        BlackboardFileUtils.getInstance().copyFile(cacheFile, targetFile);
                        ToastHelper.ToastUtils.show(DensityUtils.format(R.string.documents_saving,targetFile.getAbsolutePath()));
                        return;
                    } catch (IOException e) {
                        Logger2.logStackTrace(e);
                    }
                }
                // The progress dialog shows 3 before the first update arrives, and later updates
                // are clamped to at least 3, so progress 0 shows as 3 and progress 50 shows as 50.
                showProgress(3);
                // The subscription is stored so that dismissing the progress dialog, or calling
                // release, can dispose it.
                downloadDisposable = DownloadManager.download(attachment.getId(), targetFile).subscribe(new io.reactivex.functions.Consumer<Integer>() {
                    @Override
                    public void accept(Integer progress) throws Exception {
                        showProgress(Math.max(3, progress));
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // On error the progress dialog is closed, and its overridden dismiss also
                        // disposes and clears the subscription.
                        if (downloadingDialog != null && downloadingDialog.isShowing()) {
                            downloadingDialog.dismiss();
                        }
                        ToastHelper.ToastUtils.show(R.string.DownloadError);
                    }
                }, new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        // On completion the same dismiss path clears the subscription before the
                        // saved-location toast is shown.
                        if (downloadingDialog != null && downloadingDialog.isShowing()) {
                            downloadingDialog.dismiss();
                        }
                        //弹toast通知下载成功
                        ToastHelper.ToastUtils.show(DensityUtils.format(R.string.documents_saving,targetFile.getAbsolutePath()));
                    }
                });
            }

            // One progress dialog is reused across downloads; because its dismiss disposes the
            // current subscription, any dismissal also stops the transfer.
            private void showProgress(int progress) {
                if (downloadingDialog == null) {
                    downloadingDialog = new UploadProgressDialog(activity) {
                        @Override
                        public void dismiss() {
                            super.dismiss();
                            if (downloadDisposable != null) {
                                downloadDisposable.dispose();
                                downloadDisposable = null;
                            }
                        }
                    };
                    downloadingDialog.setMessage(R.string.common_downloading);
                }
                if (!downloadingDialog.isShowing()) {
                    downloadingDialog.show();
                }
                downloadingDialog.setProgress(progress);
            }
        }));
        shareOptions.add(new ShareOption(activity.getString(R.string.class_share), R.drawable.icon_48px_share_andriod, R.string.share_20137_1, new ShareFileClickListener(this)));
        shareOptions.add(new ShareOption(activity.getString(R.string.open_with_other_app), R.drawable.ic_layer_share_more_selector, new OpenWithAppClickListener(this)));
        return shareOptions;
    }

    /**
     * 0. 转发到发布通知页面
     */
    final void onNoticeClick(View v) {
        // Passes the attachment wrapped as a message to the release-message screen, then finishes
        // the host activity.
        ReleaseMessageDialog.launchSend(activity, 1,
                1,
                "",
                MessageFactory.createWithAttachment(attachment),
                "",
                PunchCard.PunchMode.COMMON,
                Homework.Type.COMMON,
                -1);
        activity.finish();
    }


    /**
     * 1. 转发到纸条
     */
    final void onShareToSlipClick(View v) {
        // The intent is started from the top activity on ActivityStack, not from the host; if
        // there is no top activity, the method returns without finishing the host.
        Activity currentActivity = ActivityStack.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            return;
        }
        Intent intent = new Intent(currentActivity, PrivateChatContactActivity.class);
        intent.putExtra("KEY_SHARE_TO", "INSIDE_SHARE_TO_SLIP");
        // The ShareItem from buildShareItem carries the attachment together with its
        // FileDescriber.
        intent.putExtra("KEY_SHARE_ITEM", buildShareItem());
        currentActivity.startActivity(intent);
        activity.finish();
    }

    /**
     * 2. 保存到 口袋
     */
    final void onSaveToBagClick(View v) {
        Activity currentActivity = ActivityStack.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            return;
        }
        // The attachment is converted to a request and submitted with private storage. The
        // save-success toast appears only when the manager calls its finish listener. If there is
        // no top activity, nothing is submitted.
        MediaFileRequest mediaFile = ContentUtils.toMediaFileRequest(attachment);
        FileActionConfig config = new FileActionConfig.Builder().setMode(64).setStorageType(FileDescriber.StorageType.PRIVATE).build();
        FileActionManager fileActionManager = new FileActionManager(config, 1);
        fileActionManager.updateRequest(mediaFile, true);
        fileActionManager.setFinishListener(() -> ToastHelper.ToastUtils.show(R.string.save_success));
        fileActionManager.submit(currentActivity);
    }

    /**
     * 3. 分享到其他软件
     */
    final void onShareFileClick(View v) {
        try {
            // Any exception from locating or sharing the cached file is logged and otherwise
            // ignored, and the user sees no message.
            File shareFile = ContentUtils.getAttachmentCacheFile(attachment);
            FileShareUtils.shareFile(activity, shareFile);
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
    }

    /**
     * 4. 打开其它方式
     */
    final void onOpenWithOtherAppClick(View v) {
        // Opens the cached file with an external viewer; failures are only logged.
        File localFile = ContentUtils.getAttachmentCacheFile(attachment);
        try {
            AndroidUtilities.openForView(localFile.getAbsolutePath(), activity, null);
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
    }

    /**
     * 构建当前要转发/分享的文件
     */
    private ShareItem buildShareItem() {
        // Packs the attachment, file type 501 and its descriptor for the contact picker started in
        // onShareToSlipClick.
        ShareItem item = new ShareItem();
        item.setAttachment(attachment);
        item.setFileType(501);
        FileDescriber fileDescriber = FileUtil.toFileDescriber(attachment);
        item.setFilesBean(fileDescriber);
        return item;
    }

    /**
     * For "OTHER" the title is only the operation prompt. Otherwise it is the forward prefix, a
     * colon, the attachment name and its formatted size, where getSize() is multiplied by 1000
     * before formatting.
     */
    public String getTitle() {
        if ("OTHER".equals(shareType)) {
            return activity.getString(R.string.select_operation);
        }
        return DensityUtils.format(R.string.msg_forward_send) + ":" + attachment.getName() + "(" + AndroidUtilities.formatFileSize(attachment.getSize() * 1000L) + ")";
    }

    /**
     * Disposes a download that is still active and releases resourceHolder; the dialogs are left
     * as they are.
     */
    public void release() {
        if (downloadDisposable != null && !downloadDisposable.isDisposed()) {
            downloadDisposable.dispose();
            downloadDisposable = null;
        }
        resourceHolder.release();
    }

    /**
     * One grid cell. Its fields are package-private because ShareView reads label, listener and
     * textRes directly. A null label marks a placeholder, and textRes stays 0 unless the
     * four-argument constructor is used, which turns off the statistics event.
     */
    public static class ShareOption {
        String label;
        int iconRes;
        View.OnClickListener listener;
        int textRes;

        public ShareOption(String label, int iconRes, View.OnClickListener listener) {
            this.label = label;
            this.iconRes = iconRes;
            this.listener = listener;
        }

        public ShareOption(String label, int iconRes, int textRes, View.OnClickListener listener) {
            this.label = label;
            this.iconRes = iconRes;
            this.listener = listener;
            this.textRes = textRes;
        }

        public String getLabel() {
            return label;
        }

        public int getIconRes() {
            return iconRes;
        }
    }
}
