/*
 * Opens a bottom-anchored AudioPlayerDialog2 for one flat track list, letting at most one open per
 * 500 ms throttle window. setPlayData records the host context, list and start position in fields,
 * then emits into a PublishSubject. The subject's throttled subscriber hands those fields to
 * showDialog. If playback is buffering or playing when the dialog appears, three bus events follow
 * 200 ms later.
 */
package org.ixnozo.blackboard.android.support.audio.helper;

import android.app.Activity;
import android.content.Context;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.common.module.rx.RxBusUtils;
import com.ixravel.coremedia.audio.MediaSessionConnection;

import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager;
import org.ixnozo.blackboard.android.support.audio.dialog.AudioPlayerDialog2;
import org.ixnozo.blackboard.android.support.audio.module.AudioTrackInfo;
import org.ixnozo.blackboard.android.support.audio.module.KeyCodeChecker;
import org.ixnozo.blackboard.android.utils.ContentUtils;

public class PlayListDialogHelper {

    /**
     * Emits show signals only. Data comes from the fields, which every setPlayData call rewrites
     * whether or not its signal gets through.
     */
    private PublishSubject<Boolean> showRequests = PublishSubject.create();
    private int mediaType;
    private Context hostContext;
    private List<AudioTrackInfo> playList;
    private int position;
    private MediaSessionConnection sessionConnection;

    public PlayListDialogHelper(int mediaType) {
        this.mediaType = mediaType;
        sessionConnection = MediaSessionConnection.get(MainApplication.installExceptionHandler());
        // Example: calls at 0 and 400 ms open one dialog with the first call's data, but
        // afterwards the fields hold the second call's data.
        showRequests.throttleFirst(500, TimeUnit.MILLISECONDS)//（第一次点击立即执行，在0-500ms内的点击将忽略。500ms后可以重新响应点击）
                .subscribe(o -> showDialog(hostContext, playList, this.position));
    }

    private boolean isDataValid(List<AudioTrackInfo> datas, int position, int mediaType) {
        // With five tracks, positions 0 to 4 pass and 5 or -1 fail. An empty or null list always
        // fails.
        boolean isDataValid = datas != null && !datas.isEmpty() && position >= 0 && position < datas.size();
        boolean isTypeValid = KeyCodeChecker.isMediaButtonCode(mediaType);
        return isDataValid && isTypeValid;
    }

    public void setPlayData(Context context, List<AudioTrackInfo> datas, int position) {
        Activity activity = ContentUtils.getActivity(context);
        hostContext = activity != null ? activity : context;
        playList = datas;
        this.position = position;
        showRequests.onNext(true);
    }

    private void showDialog(Context context, List<AudioTrackInfo> datas, int position) {
        // Bad input stops here, before a dialog is created or shown.
        if (!isDataValid(datas, position, mediaType)) {
            throw new IllegalArgumentException("setAudioPlayData params wrong");
        }
        AudioPlayerDialog2 audioPlayerDialog = new AudioPlayerDialog2(context, R.style.generalDialogStyle, datas, mediaType, position);
        audioPlayerDialog.setOnKeyListener((dialog, keyCode, event) -> {
            // Dismisses on release of back. The press and all other keys return false, so default
            // handling still runs.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                audioPlayerDialog.dismiss();
                return true;
            }
            return false;
        });
        audioPlayerDialog.setOnShowListener(dialog -> {
            PlaybackStateCompat state = sessionConnection.getPlaybackState().getValue();
            // State is sampled at show time; a null or non-active state skips the delayed events.
            if (state != null && (state.getState() == PlaybackStateCompat.STATE_BUFFERING || state.getState() == PlaybackStateCompat.STATE_PLAYING)) {
                MainApplication.mainHandler.postDelayed(() -> {
                    // After 200 ms these post in order: the manager's playing status, the stop
                    // signal, then a data-changed signal.
                    RxBusUtils.postEvent("EXCHANGE_PLAYING_STATUS", AudioPlayerManager.getInstance().getPlayingStatus());
                    RxBusUtils.postEvent("STOP_PLAYING_STATUS", (Object) "STOP_PLAYING_STATUS");
                    RxBusUtils.postEvent("NOTIFY_DATA_SET_CHANGED", (Object) "NOTIFY_DATA_SET_CHANGED");
                }, 200);
            }
        });

        Window window = audioPlayerDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.DialogAnimStyle);
            // No window means no dialog at all. With a window, show() runs before the attributes
            // are read and rewritten to zero offsets and the screen width.
            audioPlayerDialog.show();
            WindowManager.LayoutParams params = window.getAttributes();

            params.x = 0;
            params.y = 0;
            params.width = (int) (ContentUtils.getScreenWidth(MainApplication.appContext) * 1.0);

            window.setAttributes(params);
        }
    }
}
