/*
 * Binds a left-side row that carries text plus a voice clip. After the inherited convert it shows
 * the text and the formatted clip duration, and passes the iv_voice view and message id to the
 * listener's loadImage. A tap on the voice frame reaches playVoice through VoiceClickListener. A
 * tap on the evaluation frame reaches onEvaluationClick through VoiceEvaluationClickListener,
 * which reads back the row position stored on that frame.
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
import org.ixnozo.blackboard.android.utils.ContentUtils;

@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 106, layout = R.layout.item_dis_left_text_voice)
public class LeftVoiceMessageProvider extends TextMessageItem {
    /**
     * Own reference to the listener passed to super, used by the voice and evaluation click paths;
     * it may be null, and every use checks it.
     */
    private TopicCommentListener actionListener2;
    private Message quotedMessage;


    LeftVoiceMessageProvider(BiCallback<TopicMessage, CommentInfo> commentCallback, BiCallback<View, TopicMessage> longClickCallback, TopicCommentListener actionListener, BiCallback<Comment, Integer> replyCallback, Message quotedMessage) {
        super(commentCallback, longClickCallback, actionListener, replyCallback);
        this.actionListener2 = actionListener;
        this.quotedMessage = quotedMessage;
    }

    @Override
    public void convert(BaseViewHolder helper, TopicMessage item, int position) {
        super.convert(helper, item, position);
        TextView tvTextContent = (TextView) helper.getView(R.id.tv_msg_content);
        PopupMenu.trackTouchPosition(tvTextContent);
        tvTextContent.setTag(R.layout.activity_main, item);
        ContentUtils.setTextWithLinks(this.mContext, item.getContent(), tvTextContent);

        FrameLayout flVoice = (FrameLayout) helper.getView(R.id.fl_voice);
        flVoice.setTag(R.layout.activity_main, item);
        PopupMenu.trackTouchPosition(flVoice);
        // A new listener per bind captures this holder, so playVoice works on the iv_voice view of
        // the row that owns the tapped frame.
        flVoice.setOnClickListener(new VoiceClickListener(this, helper));

        flVoice.setOnLongClickListener(v -> {
            onItemLongClick(v);
            return true;
        });

        FrameLayout flEvaluation = (FrameLayout) helper.getView(R.id.fl_evaluation);
        // Unlike the other tagged views, the evaluation frame stores an Integer position under the
        // same key, which getPosition turns back into an int; e.g. binding row 4 stores 4, and a
        // later tap reports 4.
        flEvaluation.setTag(R.layout.activity_main, Integer.valueOf(position));
        flEvaluation.setOnClickListener(new VoiceEvaluationClickListener(this));

        TextView tvRemark = (TextView) helper.getView(R.id.tv_remark);
        // The item must carry audio, since its duration is read without a null check.
        tvRemark.setText(VoiceAnimHelper.formatDuration(item.getAudio().getDuration()));

        if (actionListener2 != null) {
            actionListener2.loadImage((ImageView) helper.getView(R.id.iv_voice), item.getId());
        }

        boolean isAdmin = MessagePermissions.isClassroomAdmin(quotedMessage);
        boolean hasRightEvaluation = ClassroomUserFacade.getInstance().hasRankAccess(item.getClassroomId());

        if (hasRightEvaluation) {
            View evaluationView = helper.getView(R.id.iv_evaluation);
            if (isAdmin) {
                evaluationView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does nothing when the tapped view has no message tag or there is no listener; otherwise it
     * passes the message and the row's iv_voice view to the listener's loadTopicImage.
     */
    final void playVoice(final BaseViewHolder helper, final View v) {
        final TopicMessage item = (TopicMessage) v.getTag(R.layout.activity_main);
        if (item != null) {
            if (actionListener2 != null) {
                actionListener2.loadTopicImage(item, (ImageView) helper.getView(R.id.iv_voice));
            }
        }

    }

    /**
     * getPosition yields -1 for an untagged view, so only a frame tagged during convert forwards
     * its position to the listener's onItemClick.
     */
    final void onEvaluationClick(final View v) {
        if (getPosition(v) > -1) {
            if (actionListener2 != null) {
                actionListener2.onItemClick(getPosition(v));
            }
        }
    }



}
