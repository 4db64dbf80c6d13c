/*
 * Forwards a tap on a video cover to VideoItem.onVideoClick, after reporting it to
 * EventDispatcher.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class VideoClickListener2 implements View.OnClickListener {
    private final VideoItem _owner;
    VideoClickListener2(VideoItem self) {
        this._owner = self;
    }
    @Override public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        _owner.onVideoClick(view);
    }
}
