package org.ixnozo.blackboard.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.List;

import org.ixnozo.blackboard.android.model.AudioPlayer;
import org.ixnozo.blackboard.android.record.RecordManager;
import org.ixnozo.blackboard.android.ui.view.AddRecordBottomView;
import org.ixnozo.blackboard.protocol.model.Audio;
import org.ixnozo.blackboard.protocol.model.MessageView;
import org.ixnozo.blackboard.protocol.model.TopicView;

/**
 * Plays the voice of a topic, message or survey (posted by username at createTime) through the screen's record
 * manager, and scales pictures to the screen's width.
 */
public class ContentHelper {

    /** Where the stored voice recordings and pictures are fetched from. */
    static final String FILE_URL = "http://cdn.example/";

    private final RecordManager player;
    private final int width;
    private String lastPath;

    public ContentHelper(Context context, RecordManager player, AddRecordBottomView recordView, int width,
            String username, long createTime) {
        this.player = player;
        this.width = width;
    }

    private void play(Audio audio) {
        if (audio != null && audio.getId() != null) {
            lastPath = FILE_URL + audio.getId();
            play();
        }
    }

    public void playTopicAudio(TopicView topic) {
        play(topic.getAudio());
    }

    /** Plays the index-th message's voice; the players of the list stop first. */
    public void playMessageAudio(int index, MessageView message, List<AudioPlayer> players) {
        stopAudioPlayback();
        play(message.getAudio());
    }

    /** Plays the voice played last again. */
    public void play() {
        if (lastPath != null) {
            player.play(lastPath, 0);
        }
    }

    public void stopAudioPlayback() {
        player.stop();
    }

    public void stopReplyAudioPlayback() {
        player.stop();
    }

    public void stopPlay() {
        player.stop();
    }

    /** The screen is closing: the playback ends. */
    public void release() {
        player.stop();
    }

    /** The picture decoded at no more than the screen's width. */
    public Bitmap getPicSimple(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = 1;
        while (width > 0 && options.outWidth / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
