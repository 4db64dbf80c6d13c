/*
 * Binds rows of view type 103 that hold a voice clip, on top of the text row binding from
 * TextMessageItem. convert tags the message frame with the message and the play area with the row
 * position. It then wires LeftVoiceFrameClickListener and LeftVoicePlayClickListener back to
 * onFrameClick and onActionClick, shows the clip length and asks the TopicCommentListener for a
 * cover image.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.logic.chathelper.MessagePermissions;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.model.Comment;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.topic.TopicMessage;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.BiCallback;
import org.ixnozo.blackboard.android.features.message.topic.listener.TopicCommentListener;
import org.ixnozo.blackboard.android.model.CommentInfo;
import org.ixnozo.blackboard.android.support.audio.helper.VoiceAnimHelper;
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;

@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 103, layout = R.layout.item_dis_left_voice)
public class LeftVoiceItem extends TextMessageItem {
    private TopicCommentListener actionListener;
    /**
     * Source of the admin check for the evaluation marker, so that check gives the same answer for
     * every row this item binds.
     */
    private Message currentMessage;

    LeftVoiceItem(BiCallback<TopicMessage, CommentInfo> callback,
                  BiCallback<View, TopicMessage> frameClickCallback,
                  TopicCommentListener actionListener,
                  BiCallback<Comment, Integer> commentClickCallback,
                  Message message) {
        super(callback, frameClickCallback, actionListener, commentClickCallback);
        this.actionListener = actionListener;
        this.currentMessage = message;
    }

    @Override
    public void convert(BaseViewHolder helper, TopicMessage item, int position) {
        super.convert(helper, item, position);

        FrameLayout flMessage = helper.getView(R.id.fl_message);
        // onFrameClick reads this tag back, and the long-click handler receives the frame itself.
        flMessage.setTag(R.layout.activity_main, item);
        PopupMenu.trackTouchPosition(flMessage);
        flMessage.setOnClickListener(new LeftVoiceFrameClickListener(this, helper));
        flMessage.setOnLongClickListener(v -> {
            onItemLongClick(v);
            return true;
        });

        FrameLayout actionView = helper.getView(R.id.fl_voice_click);
        // The position is stored under the same key; onActionClick only acts when getPosition on
        // this view returns a value above -1.
        actionView.setTag(R.layout.activity_main, position);
        actionView.setOnClickListener(new LeftVoicePlayClickListener(this));

        TextView tvVoiceLen = helper.getView(R.id.tv_voice_length);
        // Assumes the message has audio, since the result of getAudio() is used without a null
        // check.
        tvVoiceLen.setText(VoiceAnimHelper.formatDuration(item.getAudio().getDuration()));

        if (actionListener != null) {
            ImageView ivCover = helper.getView(R.id.iv_voice_cover);
            actionListener.loadImage(ivCover, item.getId());
        }

        // 开启评分 且为管理员时 显示评价标记
        final boolean isManager = MessagePermissions.isClassroomAdmin(currentMessage);
        // The marker becomes VISIBLE only when rank access is granted for the row's classroom and
        // the constructor's message marks the user as admin.
        if (ClassroomUserFacade.getInstance().hasRankAccess(item.getClassroomId())) {
            View evaluatedView = helper.getView(R.id.iv_evaluation);
            if (isManager) {
                evaluatedView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does nothing when the frame has no message tag or no listener; otherwise loads the topic
     * image into the cover view of the holder captured at bind time.
     */
    final void onFrameClick(BaseViewHolder helper, View v) {
        TopicMessage item = (TopicMessage) v.getTag(R.layout.activity_main);
        if (item != null) {
            if (actionListener != null) {
                ImageView ivCover = helper.getView(R.id.iv_voice_cover);
                actionListener.loadTopicImage(item, ivCover);
            }
        }
    }

    /**
     * Turns a play-area click into an item click at the tagged position, skipping results of -1 or
     * below and a missing listener.
     */
    final void onActionClick(View v) {
        if (getPosition(v) > -1) {
            if (actionListener != null) {
                actionListener.onItemClick(getPosition(v));
            }
        }
    }
}
