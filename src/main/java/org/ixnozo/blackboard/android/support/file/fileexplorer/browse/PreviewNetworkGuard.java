/*
 * Decides whether a preview may start from the network type. The callback may run at once, be
 * blocked with a toast, or be held behind a traffic-reminder dialog. Confirming that dialog turns
 * off the matching warning flag in FileExplorerSettings. The preview type from the latest
 * checkNetworkAndPreview call is kept in a field and read when the dialog is confirmed, so each
 * call overwrites the last one.
 */
package org.ixnozo.blackboard.android.support.file.fileexplorer.browse;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.view.dialog.CommonDialog;
import com.common.module.view.ToastUtils;
import com.ixravel.logic.model.media.FileDescriber;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.support.audio.audioitems.AudioHelper;
import org.ixnozo.blackboard.android.support.file.fileexplorer.module.FileExplorerSettings;
import org.ixnozo.blackboard.android.utils.NetworkUtils;

class PreviewNetworkGuard {

    /* 音频预览需要流量提醒 */
    public static final int AUDIO_NAV_PREVIEW_NEED_TRAFFIC_REMIND = 0x110;

    /* 视频预览需要流量提醒 */
    public static final int VIDEO_NAV_PREVIEW_NEED_TRAFFIC_REMIND = 0x111;

    /**
     * Written on each check and read later by the dialog's confirm button. A value matching
     * neither constant never shows the dialog.
     */
    private int previewType;
    private Activity activity;

    PreviewNetworkGuard(Activity context) {
        activity = context;
    }

    /**
     * Confirm clears the warning flag for the stored preview type and closes the dialog; it does
     * not call the listener. The activity must be a FragmentActivity, or the cast throws
     * ClassCastException.
     */
    private void showTrafficReminder2(){
        CommonDialogService.getInstance()
                .createDialog(activity)
                .setMessage(R.string.preview_file_traffic_reminder)
                .addButton(R.string.dialog_cancel, CommonDialog::dismiss, null)
                .addButton(R.string.dialog_confirm, dialog -> {

                    if (previewType == AUDIO_NAV_PREVIEW_NEED_TRAFFIC_REMIND){
                        /* 设置可以播放 */
                        FileExplorerSettings.setAudioTrafficWarning(false);

                    }else if (previewType == VIDEO_NAV_PREVIEW_NEED_TRAFFIC_REMIND){
                        /* 设置可以播放 */
                        FileExplorerSettings.setVideoTrafficWarning(false);
                    }

                    dialog.dismiss();
                }, null)
                .show(((FragmentActivity) activity).getSupportFragmentManager(), "NetWorkDialog");

    }

    /**
     * Branches on NetworkUtils.getNetworkType. Values outside the listed cases do nothing, and the
     * listener is not called. Whenever the listener runs, it receives a null view.
     */
    void checkNetworkAndPreview(PreviewClickListener confirmListener, int previewType, FileDescriber describer){
        this.previewType = previewType;
        int networkType = NetworkUtils.getNetworkType(activity);
        switch (networkType) {
            case 0: /* 无网络 */
                if (AudioHelper.toFileUrl(describer.getUrl()).startsWith("file://")) {// 本地音频
                    if (confirmListener != null){
                        confirmListener.onClick(null);
                    }
                } else {
                    ToastUtils.show(R.string.network_unavailable);
                }
                break;

            case 2: /* 可能需要流量提醒 */
            case 3:
            case 4:

                // && binds tighter than ||, so each type is paired with its own flag; for example,
                // a video preview is gated only by the video flag.
                if(previewType == AUDIO_NAV_PREVIEW_NEED_TRAFFIC_REMIND
                        && FileExplorerSettings.isAudioTrafficWarning()
                        ||
                        previewType == VIDEO_NAV_PREVIEW_NEED_TRAFFIC_REMIND
                                && FileExplorerSettings.isVideoTrafficWarning()) {

                    showTrafficReminder2();

                }else{
                    if (confirmListener != null){
                        confirmListener.onClick(null);
                    }
                }

                break;

            case 1: /* 直接预览 */
                if (confirmListener != null){
                    confirmListener.onClick(null);
                }
                break;


        }
    }

    interface PreviewClickListener{
        void onClick(View view);
    }

}
