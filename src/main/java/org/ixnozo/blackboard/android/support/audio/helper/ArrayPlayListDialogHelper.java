/*
 * Opens a bottom-anchored AudioPlayerDialog for a list of track lists, at most once per 500 ms
 * throttle window. setPlayData stores the host context, lists and position in fields, then pushes
 * a signal into a PublishSubject. The throttled subscriber reads those fields and calls
 * showDialog. If the session reports buffering or playing when the dialog appears, three bus
 * events follow 200 ms later.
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

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager;
import org.ixnozo.blackboard.android.support.audio.dialog.AudioPlayerDialog;
import org.ixnozo.blackboard.android.support.audio.module.AudioTrackInfo;
import org.ixnozo.blackboard.android.support.audio.module.KeyCodeChecker;
import org.ixnozo.blackboard.android.utils.ContentUtils;

public class ArrayPlayListDialogHelper {

    /**
     * Carries show signals only. The dialog data travels through the fields below, which every
     * call overwrites even when its signal is dropped.
     */
    private PublishSubject<Boolean> showRequests = PublishSubject.create();
    private int mediaType;
    private Context hostContext;
    private ArrayList<ArrayList<AudioTrackInfo>> playLists;
    private int position;
    private MediaSessionConnection sessionConnection;

    public ArrayPlayListDialogHelper(int mediaType) {
        this.mediaType = mediaType;
        sessionConnection = MediaSessionConnection.get(MainApplication.installExceptionHandler());
        // Example: calls at 0, 300 and 600 ms show two dialogs. The 300 ms call still replaced the
        // fields, so its data stays there until the 600 ms call overwrites it.
        showRequests.throttleFirst(500, TimeUnit.MILLISECONDS)//（第一次点击立即执行，在0-500ms内的点击将忽略。500ms后可以重新响应点击）
                .subscribe(o -> showDialog(hostContext, playLists, this.position));
    }

    private boolean isDataValid(ArrayList<ArrayList<AudioTrackInfo>> datas, int position, int mediaType) {
        // Position indexes the outer list: with three lists, 0 to 2 pass and 3 fails. The inner
        // lists are not checked.
        boolean isDataValid = datas != null && !datas.isEmpty() && position >= 0 && position < datas.size();
        boolean isTypeValid = KeyCodeChecker.isMediaButtonCode(mediaType);
        return isDataValid && isTypeValid;
    }

    public void setPlayData(Context context, ArrayList<ArrayList<AudioTrackInfo>> datas, int position) {
        Activity activity = ContentUtils.getActivity(context);
        // Falls back to the given context when no Activity can be resolved from it.
        hostContext = activity != null ? activity : context;
        playLists = datas;
        this.position = position;
        showRequests.onNext(true);
    }

    private void showDialog(Context context, ArrayList<ArrayList<AudioTrackInfo>> datas, int position) {
        if (!isDataValid(datas, position, mediaType)) {
            // Invalid lists, position or media type stop here, before any dialog is built.
            throw new IllegalArgumentException("setAudioPlayData params wrong");
        }
        AudioPlayerDialog audioPlayerDialog = new AudioPlayerDialog(context, R.style.generalDialogStyle, datas, mediaType, position);
        audioPlayerDialog.setOnKeyListener((dialog, keyCode, event) -> {
            // Only the back key's release dismisses. Its press and every other key return false
            // and keep default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                audioPlayerDialog.dismiss();
                return true;
            }
            return false;
        });
        audioPlayerDialog.setOnShowListener(dialog -> {
            PlaybackStateCompat state = sessionConnection.getPlaybackState().getValue();
            // The session state is sampled when the dialog appears. Any other state, or no state
            // yet, posts nothing.
            if (state != null && (state.getState() == PlaybackStateCompat.STATE_BUFFERING || state.getState() == PlaybackStateCompat.STATE_PLAYING)) {
                MainApplication.mainHandler.postDelayed(() -> {
                    // These go out in order after 200 ms: the current playing status, the stop
                    // signal, then a list refresh.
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
            // The dialog is shown only when a window exists. The attributes are read and written
            // after show(), so the zero offsets and screen width are the values in force once it
            // is displayed.
            audioPlayerDialog.show();
            WindowManager.LayoutParams params = window.getAttributes();

            params.x = 0;
            params.y = 0;
            params.width = (int) (ContentUtils.getScreenWidth(MainApplication.appContext) * 1.0);

            window.setAttributes(params);
        }
    }
}
