package org.ixnozo.blackboard.android.support.audio.dialog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.support.audio.module.AudioTrackInfo;

/**
 * The player dialog for a plain track list: each track is its own group, and position picks the
 * track to start with.
 */
public class AudioPlayerDialog2 extends AudioPlayerDialog {

    public AudioPlayerDialog2(Context context, int theme, List<AudioTrackInfo> items, int contentType,
                              int position) {
        super(context, theme, asGroups(items), contentType, position);
    }

    private static ArrayList<ArrayList<AudioTrackInfo>> asGroups(List<AudioTrackInfo> items) {
        ArrayList<ArrayList<AudioTrackInfo>> groups = new ArrayList<>();
        for (AudioTrackInfo item : items) {
            ArrayList<AudioTrackInfo> group = new ArrayList<>(1);
            group.add(item);
            groups.add(group);
        }
        return groups;
    }
}
