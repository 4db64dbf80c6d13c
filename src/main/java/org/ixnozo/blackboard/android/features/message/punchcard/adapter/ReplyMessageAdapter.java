/*
 * Lists reply notices of comment, praise and deleted-comment types in a BaseAdapter. getView
 * inflates item_growth_reply_message only when no view is recycled and caches its child views in a
 * ReplyViewHolder stored as the tag. bindView then fills the sender avatar, name and relative
 * time, and chooses texts by message type.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.adapter;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixravel.commons.StringUtils;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.punch.CommentReplyMessage;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.DateUtils;
import org.ixnozo.blackboard.android.utils.FaceUtils;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;

public class ReplyMessageAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference; changes to it reach the list only after notifyDataSetChanged.
     */
    private List<CommentReplyMessage> replies;

    public ReplyMessageAdapter(Context context,
                               List<CommentReplyMessage> replies) {
        this.context = context;
        this.replies = replies;
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReplyViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ReplyViewHolder();
            // Inflating with a null parent means the row root's layout parameters are not resolved
            // against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_growth_reply_message, null);
            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
            viewHolder.likeView = (ImageView) convertView.findViewById(R.id.iv_like);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_user_name);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.replyView = (TextView) convertView.findViewById(R.id.tv_reply_message);
            viewHolder.recordView = (TextView) convertView.findViewById(R.id.tv_record);

            viewHolder.likeView.setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ReplyViewHolder) convertView.getTag();
        }

        bindView(position, viewHolder);
        return convertView;
    }

    private void bindView(int position, ReplyViewHolder viewHolder) {
        final CommentReplyMessage replyMessage = replies.get(position);
        // A null entry leaves the recycled row showing its previous content.
        if (replyMessage != null) {
            final User user = replyMessage.getSender();
            String avatar = "";
            String name = "";
            // Without a sender, the avatar and name fall back to empty strings.
            if (user != null) {
                avatar = user.getAvatar();
                name = user.getDisplayName();
            }
            ImageLoaderUtils.loadAvatar(context, avatar, viewHolder.avatarView);
            viewHolder.nameView.setText(name);
            viewHolder.timeView.setText(DateUtils.formatRelativeTime(replyMessage
                    .getTimestamp()));

            CommentReplyMessage.Type type = replyMessage.getType();
            String content = replyMessage.getContent();

            // The commented text is converted up front, though only the COMMENT branch displays
            // it.
            Spanned commentSpanned = FaceUtils.toSpanned(replyMessage.getCommentContent());
            Spanned replySpanned;

            // Reset on every bind because rows are recycled: a praise row hides replyView and
            // shows likeView, and the next row must undo that.
            viewHolder.likeView.setVisibility(View.GONE);
            viewHolder.replyView.setVisibility(View.VISIBLE);
            // For COMMENT, replyView shows the original comment and recordView shows a prefix plus
            // the content. With a named receiver, the prefix is reply_my_comment when the receiver
            // id equals the current user's id, and otherwise reply_someone_comment filled with the
            // receiver's name. Without a named receiver, the prefix is punch_comment_me.
            if (type == CommentReplyMessage.Type.COMMENT) {
                if (replyMessage.getReceiver() != null
                        && !StringUtils.isEmpty(replyMessage.getReceiver()
                        .getDisplayName())) {
                    if (Myself.get().getUserId().equals(replyMessage.getReceiverId())) {
                        replySpanned = FaceUtils.toSpanned(context.getString(R.string.reply_my_comment) + content);
                    } else {
                        replySpanned = FaceUtils.toSpanned(context.getString(R.string.reply_someone_comment, replyMessage.getReceiver()
                                .getDisplayName()) + content);
                    }
                    viewHolder.replyView.setText(commentSpanned);
                } else {
                    replySpanned = FaceUtils.toSpanned(context.getString(R.string.punch_comment_me) + content);
                    viewHolder.replyView.setText(commentSpanned);
                }
                viewHolder.recordView.setText(replySpanned);
            } else if (type == CommentReplyMessage.Type.PRAISE) {
                replySpanned = FaceUtils.toSpanned(context.getString(R.string.punch_praise_me) + content);
                viewHolder.recordView.setText(replySpanned);
                viewHolder.likeView.setVisibility(View.VISIBLE);
                viewHolder.replyView.setVisibility(View.GONE);
            } else if (type == CommentReplyMessage.Type.DELETED_COMMENT) {
                viewHolder.recordView.setText(R.string.msg_notice_comment_deleted);
                viewHolder.replyView.setText("");
            }
        }
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    public class ReplyViewHolder {
        ImageView avatarView;
        ImageView likeView;
        TextView nameView;
        TextView timeView;
        TextView replyView;
        TextView recordView;
    }
}
