/*
 * Binds a left-side text row of a topic discussion: after the inherited convert runs, it shows the
 * message text with links, routes long presses to the shared long-click path, and may reveal the
 * evaluation icon. The admin check uses the single message given at construction, so it gives the
 * same answer for every row this provider binds, while the rank check uses each row's classroom
 * id.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;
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
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;
import org.ixnozo.blackboard.android.utils.ContentUtils;

@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 102, layout = R.layout.item_dis_left_text)
public class LeftTextMessageProvider extends TextMessageItem {
    /**
     * Message passed to MessagePermissions.isClassroomAdmin; it is fixed per provider instance,
     * not taken from the bound row.
     */
    private Message quotedMessage;


    public LeftTextMessageProvider(BiCallback<TopicMessage, CommentInfo> commentCallback, BiCallback<View, TopicMessage> longClickCallback, TopicCommentListener actionListener, BiCallback<Comment, Integer> replyCallback, Message quotedMessage) {
        super(commentCallback, longClickCallback, actionListener, replyCallback);
        this.quotedMessage = quotedMessage;
    }

    @Override
    public void convert(BaseViewHolder helper, TopicMessage item, int position) {
        super.convert(helper, item, position);
        boolean isAdmin = MessagePermissions.isClassroomAdmin(quotedMessage);
        boolean hasRightEvaluation = ClassroomUserFacade.getInstance().hasRankAccess(item.getClassroomId());

        // The icon is made visible only when both the rank-access check for this row's classroom
        // and the admin check pass.
        if (hasRightEvaluation) {
            View evaluationView = helper.getView(R.id.iv_evaluation);
            if (isAdmin) {
                evaluationView.setVisibility(View.VISIBLE);
            }
        }

        TextView tvTextContent = (TextView) helper.getView(R.id.tv_msg_content);
        PopupMenu.trackTouchPosition(tvTextContent);
        // Tags the text view with the row's message, so a long-click handler reading that tag key
        // gets this row's message.
        tvTextContent.setTag(R.layout.activity_main, item);
        ContentUtils.setTextWithLinks(this.mContext, item.getContent(), tvTextContent);
        // Returning true consumes the long press, so no click fires after it.
        tvTextContent.setOnLongClickListener(v -> {
            onItemLongClick(v);
            return true;
        });
    }




}
