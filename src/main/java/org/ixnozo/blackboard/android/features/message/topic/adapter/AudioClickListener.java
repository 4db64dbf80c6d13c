/*
 * Click listener for a comment's voice frame: it reports the click to EventDispatcher, then asks
 * the owning TopicCommentAdapter to play audio, passing the clicked view so the adapter can read
 * the CommentItem tagged on it.
 */
package org.ixnozo.blackboard.android.features.message.topic.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.hunter.library.event.EventDispatcher;

final class AudioClickListener implements View.OnClickListener {

    private final TopicCommentAdapter adapter;
    private final Context context;
    private final BaseViewHolder holder;

    AudioClickListener(TopicCommentAdapter adapter, Context context, BaseViewHolder holder) {
        this.adapter = adapter;
        this.context = context;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        adapter.playAudio(context, holder, v);
    }
}
