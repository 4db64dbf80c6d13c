/*
 * Handles a tap on a reply row's audio asset. It reports the click to EventDispatcher, then asks
 * the owning GrowthReplyView to play the comment's audio, using the views and comment captured
 * when the row was bound.
 */
package org.ixnozo.blackboard.android.ui.widget.growth;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.Comment;

final class AudioClickListener implements View.OnClickListener {

    private final GrowthReplyView replyView;
    private final View asset;
    private final Context context;
    private final Comment item;
    private final ImageView voice;

    AudioClickListener(GrowthReplyView replyView, View asset, Context context, Comment item, ImageView voice) {
        this.replyView = replyView;
        this.asset = asset;
        this.context = context;
        this.item = item;
        this.voice = voice;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);

        // The clicked view goes last, where playAudio receives it as its container argument.
        replyView.playAudio(asset, context, item, voice, v);
    }
}
