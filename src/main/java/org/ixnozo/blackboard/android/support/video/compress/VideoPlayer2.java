/*
 * Starts playback of a Video through one shared instance. playWithCallback resolves the play URL
 * on a background scheduler to a local cached file when one exists. Then, on the main thread, it
 * opens VideoPlayActivity directly, asks for confirmation on mobile network types, or reports that
 * the network is unavailable. It reports that with a toast and, when given, a JSCallback. The
 * activity field is shared across calls and may be cleared by clearActivity, so the later stages
 * check it again before use.
 */
package org.ixnozo.blackboard.android.support.video.compress;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.common.module.AppExecutors;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.region.DensityUtils;
import com.common.module.view.ToastHelper;
import com.common.module.view.dialog.CommonDialog;
import com.taobao.weex.bridge.JSCallback;
import com.ixravel.commons.Logger2;
import com.ixravel.logic.model.Video;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.support.video.activity.VideoPlayActivity;
import org.ixnozo.blackboard.android.utils.NetworkUtils;

public class VideoPlayer2 {
    /**
     * Eagerly created singleton. The activity and video fields hold the last caller's values.
     */
    private static VideoPlayer2 instance = new VideoPlayer2();
    private final String tag = VideoPlayer2.class.getSimpleName();
    private FragmentActivity activity;
    private Video video;

    private VideoPlayer2() {
    }

    public static VideoPlayer2 getInstance() {
        return instance;
    }

    /**
     * Once the activity is cleared, a pending subscriber or dialog button skips playback.
     */
    public void clearActivity() {
        activity = null;
    }

    public Video getVideo() {
        return video;
    }

    public void play(FragmentActivity activity, final Video video) {
        playWithCallback(activity, video, null);
    }

    public void playWithCallback(FragmentActivity activity, final Video video, final JSCallback callback) {
        // The activity is stored before the null check, so a call with a null video still replaces
        // the held activity.
        this.activity = activity;
        if (video == null) {
            com.orhanobut.logger.Logger.t(tag).e("server error:video is null");
            return;
        }

        this.video = video;

        final String coverUrl = video.getCoverUrl();
        // A video with an empty play URL is filtered out, so nothing follows for it: no toast and
        // no callback.
        Observable.just(video)
                .subscribeOn(AppExecutors.getScheduler())
                .filter(video1 -> !TextUtils.isEmpty(video1.getPlayUrl()))
                .map(source -> {
                    String url = source.getPlayUrl();
                    PlayParams playParams = new PlayParams();
                    boolean playable;

                    // toLocalPath maps http URLs to their cache file. If that file exists, its
                    // absolute path replaces the URL and playback needs no network check.
                    // Otherwise the remote URL is kept and the network type decides.
                    File file = new File(VideoUrlUtils.toLocalPath(url));
                    if (file.exists()) {
                        playable = true;
                        url = file.getAbsolutePath();
                    } else {
                        playable = false;
                    }
                    playParams.setPlayable(playable);
                    playParams.setUrl(url);
                    playParams.setCoverUrl(coverUrl);

                    return playParams;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(params -> {
                    // Checked because clearActivity may have run while the file lookup was on the
                    // background scheduler.
                    if (this.activity != null) {
                        checkNetworkAndPlay(params.url, params.isPlayable(), callback);
                    }
                }, e -> ToastHelper.ToastUtils.show(e.getMessage()));
    }

    /**
     * A local file or network type 1 plays at once. Types 2 to 4 open the confirmation dialog. Any
     * other type counts as offline, for example an uncached video on type 0. In that case a
     * callback, if present, receives JSON with result "fail" and the network-unavailable text, and
     * a toast is shown.
     */
    private void checkNetworkAndPlay(String url, boolean playable, JSCallback callback) {
        int networkType = NetworkUtils.getNetworkType(activity);
        // network types 2-4 are mobile networks and need a confirmation first
        if (playable || networkType == 1) {
            startPlayActivity(url);
        } else if (networkType == 2 || networkType == 3 || networkType == 4) {
            showMobileDialog(url);
        } else {
            if (callback != null) {
                JSONObject returnData = new JSONObject();
                try {
                    returnData.put("result", "fail");
                    returnData.put("data", DensityUtils.getString(R.string.network_unavailable));
                } catch (JSONException e1) {
                    // A put failure is only logged; the callback is still invoked with whatever
                    // was stored.
                    Logger2.logStackTrace(e1);
                }
                callback.invoke(returnData.toString());
            }
            ToastHelper.ToastUtils.show(R.string.network_unavailable);
        }
    }

    private void startPlayActivity(String url) {
        // Uses the same arguments as the confirmation button in showMobileDialog.
        VideoPlayActivity.startWithOptions(activity, url, 0, false, false, -1);
    }

    private void showMobileDialog(String url) {
        ((CommonDialog.CommonDialogBuilder) CommonDialogService.getInstance()
                .createDialog(activity).setTitle(R.string.tips_title))
                .setMessage(R.string.mobile_network_reminder)
                .addButton(R.string.play_again, (dialog) -> {
                    dialog.dismiss();
                    // Reads the field again at click time, since the activity may have been
                    // cleared while the dialog was open.
                    FragmentActivity activity = this.activity;
                    if (activity != null) {
                        VideoPlayActivity.startWithOptions(activity, url, 0, false, false, -1);
                    } else {
                        Logger2.logException(new IllegalStateException("play video error [activity = null]"));
                    }
                }, null)
                .addButton(R.string.stop_again, CommonDialog::dismiss, null)
                .show(activity.getSupportFragmentManager(), "play_tip_dialog");

    }

    /**
     * Carries the map stage's result to the main-thread subscriber, which reads url and playable
     * directly.
     */
    class PlayParams {
        private String url;
        private String coverUrl;
        private boolean playable;

        public void setUrl(String url) {
            this.url = url;
        }

        boolean isPlayable() {
            return playable;
        }

        void setPlayable(boolean playable) {
            this.playable = playable;
        }

        void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }
    }
}
