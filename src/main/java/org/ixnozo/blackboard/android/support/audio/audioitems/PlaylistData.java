/*
 * Holds a list of audio tracks together with an int index. The setters store the given list
 * reference and index exactly as passed, with no check that the index lies within the list.
 */
package org.ixnozo.blackboard.android.support.audio.audioitems;

import java.util.List;

import org.ixnozo.blackboard.android.support.audio.module.AudioTrackInfo;

public class PlaylistData {
    private List<AudioTrackInfo> items;
    private int index;

    public List<AudioTrackInfo> getItems() {
        return items;
    }

    public void setItems(List<AudioTrackInfo> items) {
        this.items = items;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
