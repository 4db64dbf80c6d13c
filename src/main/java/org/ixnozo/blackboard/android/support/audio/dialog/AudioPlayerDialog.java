/*
 * Shows a modal audio player for groups of tracks and controls playback through a shared media
 * session. The constructor publishes the groups to the media data sources as models, builds and
 * wires the views, and then subscribes to the session's reason, playback-state and now-playing
 * live data, which only happens when the host is a FragmentActivity. show() starts the first item
 * of the chosen group. State and metadata updates then switch the play button, spinner and
 * rotation, and while playing they map the current media id back to group and item indexes to fill
 * the labels. A progress helper feeds the seek bar, and detaching from the window stops playback
 * and unregisters the observers and progress listeners.
 */
package org.ixnozo.blackboard.android.support.audio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.common.module.skin.SkinResources;
import com.common.module.view.ToastUtils;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.network.MediaType;
import com.ixravel.coremedia.audio.MediaDataSource;
import com.ixravel.coremedia.audio.MediaItemsListDataSource;
import com.ixravel.coremedia.audio.MediaModelHelper;
import com.ixravel.coremedia.audio.MediaSessionConnection;
import com.ixravel.coremedia.audio.model.BaseMediaModel;
import com.ixravel.hunter.library.event.EventDispatcher;

import java.util.ArrayList;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.model.IConstant;
import org.ixnozo.blackboard.android.model.MediaModel;
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager;
import org.ixnozo.blackboard.android.support.audio.audioitems.AudioHelper;
import org.ixnozo.blackboard.android.support.audio.module.AudioTrackInfo;
import org.ixnozo.blackboard.android.support.media.helper.MediaProgressHelper;
import org.ixnozo.blackboard.android.support.media.helper.PlaybackControls;
import org.ixnozo.blackboard.android.ui.dialog.FileHandleDialog;
import org.ixnozo.blackboard.android.utils.AppPreferences;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.DateUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

public class AudioPlayerDialog extends Dialog implements View.OnClickListener {

    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView playPauseButton;
    private Button closeButton;

    private TextView artistText;
    private TextView titleText;

    private TextView currentTimeText;
    private TextView durationText;
    private TextView publishTimeText;
    private TextView continuousButton;
    private View moreButton;
    private SeekBar seekBar;
    private ProgressBar loadingBar;

    /**
     * Listeners and tracking are keyed by this dialog's hashCode string, the same key registered
     * in initSession and passed to every startTracking call.
     */
    private MediaProgressHelper playbackHelper = new MediaProgressHelper();

    private MediaSessionConnection sessionConnection;
    private MediaMetadataCompat metadata;
    private PlaybackStateCompat playbackState;
    /**
     * Media id of the item last reported as now playing. It starts empty, so play/pause clicks are
     * ignored until metadata arrives, and every getPositions lookup uses it to find the group and
     * item indexes.
     */
    private String currentMediaId = "";
    /**
     * The observers are kept in fields so releaseSession can remove exactly the instances that
     * initSession registered.
     */
    private Observer<Integer> reasonObserver;
    private Observer<PlaybackStateCompat> stateObserver;
    private Observer<MediaMetadataCompat> nowPlayingObserver;

    /**
     * Tracks per group, in the same order as the models handed to MediaItemsListDataSource, so the
     * [group, item] indexes from getPositions index straight into this list.
     */
    private ArrayList<ArrayList<AudioTrackInfo>> itemGroups = new ArrayList<>();

    /**
     * Flat list of every group's models in order; getGroupFirstItemIndex turns a group index into
     * a position in this list.
     */
    private ArrayList<BaseMediaModel> mediaModels = new ArrayList<>();
    private int groupIndex = 0;
    /**
     * Last duration and position passed to updateProgress, so unchanged values skip redrawing the
     * seek bar.
     */
    private long duration;
    private long position;

    private Context context;
    /**
     * Stays null when the context does not resolve to a FragmentActivity, and then no live data is
     * observed, so the dialog gets no state or metadata updates.
     */
    private FragmentActivity fragmentActivity;
    private int contentType;
    /**
     * Created on the first More click and reused afterwards.
     */
    private FileHandleDialog moreDialog;
    private RotateAnimation rotateAnimation;

    public AudioPlayerDialog(Context context, int theme, ArrayList<ArrayList<AudioTrackInfo>> itemGroups,
                             int contentType, int groupIndex) {
        super(context, theme);
        // setData2 must run before initViews, because initViews reads itemGroups.size() to decide
        // whether the continuous toggle is shown.
        AudioPlayerDialog.this.setData2(itemGroups, groupIndex);
        this.context = context;
        this.contentType = contentType;
        Activity activity = ContentUtils.getActivity(context);
        if (activity instanceof FragmentActivity) {
            this.fragmentActivity = (FragmentActivity) activity;
        }
        initViews();
        // Spins the play button about its centre, one turn per 5000 ms, forever, at constant
        // speed. showPlayingState starts it, and pause, buffering, the last-item stop and resets
        // clear it.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(5000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);// 重新开始
        rotateAnimation.setInterpolator(new LinearInterpolator());

        closeButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);


        playPauseButton.setOnClickListener(this);

        SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only user drags write the time label here; updateProgress already sets it for
                // programmatic progress changes.
                if (fromUser) {
                    currentTimeText.setText(DateUtils.formatDuration((long) progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops progress polling during the drag so incoming updates don't move the thumb
                // under the finger.
                playbackHelper.stopTracking();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                EventDispatcher.onSeekStop(this, seekBar);
                // The seek is sent, and tracking restarted, only when playing or paused; in any
                // other state the drag is not applied to the session.
                if (playbackState != null
                        && (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING
                        || playbackState.getState() == PlaybackStateCompat.STATE_PAUSED)) {
                    playbackHelper.startTracking(AudioPlayerDialog.this.hashCode() + "");
                    if (seekBar != null) {
                        // The progress is in the same unit as the seek bar max, which
                        // updateProgress sets from the duration, so it passes directly to seekTo.
                        long position = seekBar.getProgress();
                        PlaybackControls.seekTo(sessionConnection, position);
                    }
                }
            }
        };
        seekBar.setProgressDrawable(SkinResources.getInstance().getDrawable2(R.drawable.seekbar_style));
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        loadingBar.getIndeterminateDrawable().setColorFilter(SkinResources.getInstance().getColor2(R.color.vi_assist_color), PorterDuff.Mode.SRC_IN);

        continuousButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        // initSession runs last because LiveData delivers its latest value as soon as an active
        // owner observes, and those callbacks use the views set up above.
        initSession();
    }

    /**
     * Re-applies the last known playback state, so a track change while playing rebinds the labels
     * through showPlayingState; with no state, or a state other than playing, nothing changes on
     * screen.
     */
    private void updateMetadata(MediaMetadataCompat metadata) {
        this.metadata = metadata;
        showPlayingState(playbackState);

    }

    /**
     * Each state sets the button, spinner and tracking on its own. Playing delegates to
     * showPlayingState, paused shows the play icon, none and error reset everything, and buffering
     * hides the button behind the spinner; any state not listed is ignored.
     */
    private void updatePlaybackState(PlaybackStateCompat state) {
        playbackState = state;
        if (state != null) {

            switch (state.getState()) {
                case PlaybackStateCompat.STATE_PLAYING:
                    loadingBar.setVisibility(ImageView.INVISIBLE);
                    showPlayingState(state);
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                    playbackHelper.stopTracking();
                    playPauseButton.setVisibility(ImageView.VISIBLE);
                    if (rotateAnimation.hasStarted())
                        playPauseButton.clearAnimation();// 此处停止旋转
                    playPauseButton.setImageDrawable(SkinResources.getInstance().getDrawable2(R.drawable.icon_92px_blue_broadcast));
                    loadingBar.setVisibility(ImageView.INVISIBLE);
                    break;
                case PlaybackStateCompat.STATE_NONE:
                    resetProgress();
                    break;
                case PlaybackStateCompat.STATE_STOPPED:
                    // A stop resets the display only on the very last track. For example, with
                    // three groups where the last holds two tracks, only positions [2, 1] qualify,
                    // and a stop on any earlier item leaves the display unchanged.
                    ArrayList<Integer> positions = MediaItemsListDataSource.get().getPositions(currentMediaId);

                    if (isValidPosition(positions) &&
                            positions.get(0) >= 0 && positions.get(0) == itemGroups.size() - 1 &&
                            positions.get(1) >= 0 && positions.get(1) == itemGroups.get(positions.get(0)).size() - 1) {
                        if (rotateAnimation.hasStarted())
                            playPauseButton.clearAnimation();// 此处停止旋转
                        playPauseButton.setImageDrawable(SkinResources.getInstance().getDrawable2(R.drawable.icon_92px_blue_broadcast));
                        loadingBar.setVisibility(ImageView.INVISIBLE);

                        seekBar.setProgress(0);
                        currentTimeText.setText(DateUtils.formatDuration(0L));
                    }
                    break;
                case PlaybackStateCompat.STATE_ERROR:
                    // The session is stopped explicitly before the controls return to their idle
                    // look.
                    PlaybackControls.stopPlayback(sessionConnection);
                    resetProgress();
                    break;
                case PlaybackStateCompat.STATE_BUFFERING:
                    playbackHelper.stopTracking();
                    if (rotateAnimation.hasStarted())
                        playPauseButton.clearAnimation();// 此处停止旋转
                    playPauseButton.setVisibility(ImageView.INVISIBLE);
                    loadingBar.setVisibility(ImageView.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Unlike resetTimeDisplay, this also stops tracking and restores the play icon and button, but
     * it leaves the duration label as it is.
     */
    private void resetProgress() {
        seekBar.setProgress(0);
        currentTimeText.setText(DateUtils.formatDuration(0L));
        playbackHelper.stopTracking();
        if (rotateAnimation.hasStarted())
            playPauseButton.clearAnimation();
        playPauseButton.setVisibility(ImageView.VISIBLE);
        playPauseButton.setImageDrawable(SkinResources.getInstance().getDrawable2(R.drawable.icon_92px_blue_broadcast));
        loadingBar.setVisibility(ImageView.INVISIBLE);
    }

    /**
     * Acts only for STATE_PLAYING: it restarts progress tracking, rebinds the labels for the
     * current item and shows the pause icon. The animation starts only when none is attached, so
     * repeated playing updates don't restart the spin from 0 degrees.
     */
    private void showPlayingState(PlaybackStateCompat state) {
        if (state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING) {
            playbackHelper.startTracking(hashCode() + "");
            refreshCurrentMedia();
            playPauseButton.setVisibility(ImageView.VISIBLE);
            playPauseButton.setImageDrawable(SkinResources.getInstance().getDrawable2(R.drawable.icon_92px_blue_broadcast_1));
            if (null == playPauseButton.getAnimation()) {
                rotateAnimation.reset();
                playPauseButton.startAnimation(rotateAnimation);
            }
        }
    }

    /**
     * currentMediaId is updated from the metadata even when its indexes fall outside itemGroups;
     * in that case the labels are simply not rebound.
     */
    private void refreshCurrentMedia() {
        if (metadata != null) {
            currentMediaId = MediaModelHelper.getMediaId(metadata);
            ArrayList<Integer> positions = MediaItemsListDataSource.get().getPositions(currentMediaId);
            if (isValidPosition(positions)) {
                bindItemInfo(positions);
            }
        }
    }

    /**
     * Expects at least two entries, with the group index first and the item index second. For
     * example, [1, 3] is valid only with at least two groups and at least four tracks in group 1.
     */
    private boolean isValidPosition(ArrayList<Integer> positions) {
        return positions.get(0) >= 0 && positions.get(0) < itemGroups.size() &&
                positions.get(1) >= 0 && positions.get(1) < itemGroups.get(positions.get(0)).size();
    }


    /**
     * Order matters here: the grouped models go to MediaItemsListDataSource first, because
     * buildMediaModelList reads them back from it to make both the flat list for MediaDataSource
     * and mediaModels.
     */
    private void setData2(ArrayList<ArrayList<AudioTrackInfo>> itemGroups, int groupIndex) {
        ArrayList<ArrayList<BaseMediaModel>> itemGroups2 = toMediaModels(itemGroups);
        MediaItemsListDataSource.get().setItemsListData(itemGroups2);
        MediaDataSource.get().setData(buildMediaModelList());
        mediaModels.clear();
        mediaModels.addAll(buildMediaModelList());
        this.groupIndex = groupIndex;
        this.itemGroups.clear();
        this.itemGroups.addAll(itemGroups);
    }

    /**
     * Ids join group and item indexes, for example group 2, item 0 gives "2_0"; only the url is
     * taken from the track, and it comes from getArtist(), the slot the playlist builders fill
     * with the audio's id or url (getUrl() holds its extension).
     */
    private ArrayList<ArrayList<BaseMediaModel>> toMediaModels(ArrayList<ArrayList<AudioTrackInfo>> itemGroups) {
        ArrayList<ArrayList<BaseMediaModel>> extractedModels = new ArrayList<>();
        for (int i = 0; i < itemGroups.size(); i++) {
            ArrayList<BaseMediaModel> itemList = new ArrayList<>();
            for (int j = 0; j < itemGroups.get(i).size(); j++) {
                AudioTrackInfo info = itemGroups.get(i).get(j);
                MediaModel audioModel = new MediaModel();
                String resourceUrl = AudioHelper.resolveSourceUrl(info.getArtist());
                audioModel.setId(i + "_" + j);
                audioModel.setMusicUrl(resourceUrl);
                itemList.add(audioModel);
            }
            extractedModels.add(itemList);
        }
        return extractedModels;
    }

    @Override
    public void show() {
        super.show();
        // The window is shown before playback starts, so checkAndPlay may dismiss it right away
        // when nothing can be played.
        checkAndPlay();
    }

    /**
     * Plays the first item of groupIndex, located in the flat list through getGroupFirstItemIndex.
     * If that item's url is not a local file or url, a toast is shown and the dialog closes; an
     * empty list closes it silently. Other notifications are dismissed before play, and the
     * session's own notification is hidden after.
     */
    private void checkAndPlay() {
        if (mediaModels != null && !mediaModels.isEmpty()) {
            BaseMediaModel model = mediaModels.get(MediaItemsListDataSource.get().getGroupFirstItemIndex(groupIndex));
            if (AudioHelper.isLocalFileOrUrl(model.getMediaUrl())) {
                String mediaId = MediaModelHelper.getMediaId(model);
                if (sessionConnection != null) {
                    AudioPlayerManager.getInstance().dismissNotification();
                    PlaybackControls.playMediaId(sessionConnection, mediaId);
                    sessionConnection.hideMediaNotification();
                }
            } else {
                ToastUtils.showToast(R.string.audio_cache_not_exist_tips);
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    private void initSession() {
        // The state and media id are dropped, and only position and duration reach the seek bar.
        MediaProgressHelper.ProgressListener progressListener = (state, mediaId, progress, duration1) -> updateProgress(progress, duration1);
        playbackHelper.addListener(hashCode() + "", progressListener);
        sessionConnection = MediaSessionConnection.get(MainApplication.installExceptionHandler());
        // Repeat is off for this dialog, and releaseSession sets it again on the way out.
        sessionConnection.setMediaRepeatMode(PlaybackStateCompat.REPEAT_MODE_NONE);
        if (fragmentActivity != null) {
            // Null reasons are skipped because onMediaReason takes a primitive int and unboxing
            // null would throw.
            reasonObserver = integer -> {
                if (integer != null) onMediaReason(integer);
            };
            stateObserver = state -> updatePlaybackState(state);
            nowPlayingObserver = metadata -> updateMetadata(metadata);
            sessionConnection.getMediaReasonLiveData().observe(fragmentActivity, reasonObserver);
            sessionConnection.getPlaybackState().observe(fragmentActivity, stateObserver);
            sessionConnection.getNowPlaying().observe(fragmentActivity, nowPlayingObserver);
        }
    }


    /**
     * The max changes only with the duration, and the progress only with the position. The labels
     * are written only for a position above 0 that does not exceed the duration; for example,
     * position 5000 with duration 3000 stores the position but leaves the bar and labels
     * unchanged.
     */
    private void updateProgress(long position, long duration) {
        if (AudioPlayerDialog.this.duration != duration) {
            AudioPlayerDialog.this.duration = duration;
            seekBar.setMax((int) Math.ceil(duration));
        }
        if (AudioPlayerDialog.this.position != position) {
            AudioPlayerDialog.this.position = position;
            if (AudioPlayerDialog.this.position > 0 && AudioPlayerDialog.this.duration >= AudioPlayerDialog.this.position) {
                seekBar.setProgress((int) Math.ceil(position));
                currentTimeText.setText(DateUtils.formatDuration(position));
                durationText.setText(DateUtils.formatDuration(duration));
            }
        }
    }

    private void onMediaReason(int reason) {
        // With continuous play off, pause once the last item of a group is reached
        if (reason == 0 && !isContinuousOn() && sessionConnection != null) {
            // Pauses only when the current item is the last in its group, such as item 2 in a
            // three-track group. The bar and time label are zeroed on every reason-0 event, last
            // item or not.
            ArrayList<Integer> positions = MediaItemsListDataSource.get().getPositions(currentMediaId);
            if (isValidPosition(positions) &&
                    positions.get(1) >= 0 && positions.get(1) == itemGroups.get(positions.get(0)).size() - 1) {
                PlaybackControls.pausePlayback(sessionConnection);
            }
            seekBar.setProgress(0);
            currentTimeText.setText(DateUtils.formatDuration(0L));
        }
    }

    private void initViews() {
        // Inflated without a parent and set as the content. The continuous icon reflects the
        // stored preference, and the toggle is visible only when there is more than one group.
        View view = LayoutInflater.from(context).inflate(R.layout.audio_player_ultimate_dialog,
                null);
        this.setContentView(view);
        closeButton = (Button) view.findViewById(R.id.bt_player_ultimate_close);
        artistText = (TextView) view.findViewById(R.id.tv_music_author);
        titleText = (TextView) view.findViewById(R.id.tv_music_name);
        publishTimeText = (TextView) view.findViewById(R.id.tv_publish_timer);
        seekBar = (SeekBar) view.findViewById(R.id.sb_voice_progress);
        currentTimeText = (TextView) view.findViewById(R.id.tv_position);
        durationText = (TextView) view
                .findViewById(R.id.tv_duration);
        prevButton = (ImageView) view.findViewById(R.id.iv_pre);
        nextButton = (ImageView) view.findViewById(R.id.iv_next);
        playPauseButton = (ImageView) view.findViewById(R.id.iv_play_pause);
        loadingBar = (ProgressBar) view.findViewById(R.id.pb_loading);
        continuousButton = (TextView) view.findViewById(R.id.iv_play_continuously);
        moreButton = view.findViewById(R.id.iv_more);
        continuousButton.setCompoundDrawablesWithIntrinsicBounds(
                null,
                SkinResources.getInstance().getDrawable2(isContinuousOn() ? R.drawable.icon_32px_continuation :
                        R.drawable.icon_32px_continuation_close),
                null, null);
        seekBar.setProgress(0);
        seekBar.setProgressDrawable(SkinResources.getInstance().getDrawable2(R.drawable.seekbar_style));
        currentTimeText.setText(DateUtils.formatDuration(0L));
        durationText.setText(DateUtils.formatDuration(0L));

        continuousButton.setVisibility(itemGroups.size() > 1 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Fills the labels from the track at [group, item]: the artist and publish time only when
     * contentType is 273, and the title only when it is 272. Prev and next depend on the group
     * index alone and are hidden on the first and last group, so with a single group both stay
     * hidden.
     */
    private void bindItemInfo(ArrayList<Integer> positions) {
        AudioTrackInfo info = itemGroups.get(positions.get(0)).get(positions.get(1));
        if (isMusicType()) {
            String author = info.getArtist();
            artistText.setText(author);
            // The artist slot holds the audio's id or url, so the label stays hidden when it has
            // text.
            artistText.setVisibility(StringUtils.isEmpty(author) ? View.VISIBLE : View.GONE);
            Long publishTime = info.getDurationMillis();
            // Any value above 0 is shown as a relative time; null or 0 clears the label.
            if (publishTime != null && publishTime > 0) {
                publishTimeText.setText(DateUtils.formatRelativeTime(publishTime));
            } else {
                publishTimeText.setText("");
            }
        }
        if (isVoiceType()) {
            String title = info.getTitle();
            titleText.setText(title);
            titleText.setVisibility(StringUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
        playPauseButton.setVisibility(View.VISIBLE);
        prevButton.setVisibility(positions.get(0) == 0 ? View.INVISIBLE : View.VISIBLE);
        nextButton.setVisibility(positions.get(0) == itemGroups.size() - 1 ? View.INVISIBLE : View.VISIBLE);
        moreButton.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        switch (view.getId()) {
            case R.id.iv_pre:
                PlaybackControls.skipToPreviousItem(MainApplication.installExceptionHandler(), sessionConnection, false);
                // Clears the time readout right away instead of waiting for progress updates from
                // the new item.
                resetTimeDisplay();
                break;
            case R.id.iv_play_pause:
                // Ignored until a media id is known, which happens only after metadata has arrived
                // while playing.
                if (StringHelper.isNotBlank(currentMediaId))
                    PlaybackControls.pausePlaybackOrPlay(sessionConnection, currentMediaId);
                break;
            case R.id.iv_next:
                PlaybackControls.skipToNextItem(MainApplication.installExceptionHandler(), sessionConnection, false);
                resetTimeDisplay();
                break;
            case R.id.iv_play_continuously:
                toggleContinuous();
                break;
            case R.id.bt_player_ultimate_close:
                dismiss();
                break;
            case R.id.iv_more:
                if (null == moreDialog)
                    moreDialog = new FileHandleDialog(context, MediaType.AUDIO);
                // Nothing happens until a playback state has been received. Playing or buffering
                // audio is paused before the file dialog opens.
                if (playbackState != null) {
                    if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING ||
                            playbackState.getState() == PlaybackStateCompat.STATE_BUFFERING) {
                        PlaybackControls.pausePlayback(sessionConnection);
                    }
                    AudioTrackInfo mediaItem = null;
                    // The track is looked up only when the session reports something now playing,
                    // and the labels are rebound along the way.
                    if (sessionConnection.getNowPlaying().getValue() != null) {
                        ArrayList<Integer> positions = MediaItemsListDataSource.get().getPositions(currentMediaId);
                        if (isValidPosition(positions)) {
                            bindItemInfo(positions);
                            mediaItem = itemGroups.get(positions.get(0)).get(positions.get(1));
                        }
                    }
                    if (null != mediaItem) {
                        String fileUrl = mediaItem.getArtist();
                        mediaItem.getUrl();
                        // Values in the artist slot that are not http urls get the download base
                        // prefixed, so the file dialog always receives a full url.
                        if (!StringHelper.isHttpUrl(fileUrl))
                            fileUrl = IConstant.POST_CONN.URL_DOWN_FILE + fileUrl;
                        moreDialog.setFileInfo(fileUrl, mediaItem.getTitle(), mediaItem.getProgress());
                        moreDialog.show();
                    }
                }
                break;
        }
    }

    /**
     * Zeroes both time labels and the bar, but it leaves tracking, the button and the animation
     * untouched.
     */
    private void resetTimeDisplay() {
        seekBar.setProgress(0);
        currentTimeText.setText(DateUtils.formatDuration(0L));
        durationText.setText(DateUtils.formatDuration(0L));
    }


    /**
     * Flips the stored preference, which onMediaReason reads on every event, and sets the icon and
     * toast to match the new state.
     */
    private void toggleContinuous() {
        if (isContinuousOn()) {
            ToastUtils.showToast(R.string.continuous_play_has_been_turned_off);
            continuousButton.setCompoundDrawablesWithIntrinsicBounds(null,
                    SkinResources.getInstance().getDrawable2(R.drawable.icon_32px_continuation_close),
                    null, null);
            AppPreferences.getInstance(context).setPlayContinuously(false);
        } else {
            ToastUtils.showToast(R.string.continuous_play_has_been_turned_on);
            continuousButton.setCompoundDrawablesWithIntrinsicBounds(null,
                    SkinResources.getInstance().getDrawable2(R.drawable.icon_32px_continuation),
                    null, null);
            AppPreferences.getInstance(context).setPlayContinuously(true);
        }
    }

    /**
     * Concatenates the groups from MediaItemsListDataSource in order. For example, groups of 2 and
     * 3 give a flat list of 5 with the second group starting at index 2, and each call returns a
     * new list.
     */
    private ArrayList<BaseMediaModel> buildMediaModelList() {
        ArrayList<BaseMediaModel> itemList = new ArrayList<>();

        ArrayList<ArrayList<BaseMediaModel>> itemsListData = MediaItemsListDataSource.get().getItemsListData();
        for (int i = 0; i < itemsListData.size(); i++) {
            itemList.addAll(itemsListData.get(i));
        }
        return itemList;
    }

    /**
     * Read from preferences on every call rather than cached, so a toggle takes effect on the next
     * reason event.
     */
    private boolean isContinuousOn() {
        return AppPreferences.getInstance(context).isPlayContinuously();
    }

    private boolean isMusicType() {
        return contentType == 273;
    }

    private boolean isVoiceType() {
        return contentType == 272;
    }

    @Override
    public void onDetachedFromWindow() {
        // Released before the superclass handling, while the views and session references are
        // still set.
        releaseSession();
        super.onDetachedFromWindow();
    }

    /**
     * Stops playback so audio ends with the dialog, and removes the observers only if they were
     * registered, which requires fragmentActivity. The progress listeners and the spin are then
     * cleared.
     */
    private void releaseSession() {

        if (sessionConnection != null) {
            sessionConnection.setMediaRepeatMode(PlaybackStateCompat.REPEAT_MODE_NONE);
            PlaybackControls.stopPlayback(sessionConnection);
            if (fragmentActivity != null) {
                sessionConnection.getMediaReasonLiveData().removeObserver(reasonObserver);
                sessionConnection.getPlaybackState().removeObserver(stateObserver);
                sessionConnection.getNowPlaying().removeObserver(nowPlayingObserver);
            }
        }
        playbackHelper.clearListeners();
        playPauseButton.clearAnimation();
    }
}
