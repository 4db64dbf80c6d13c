/*
 * ListView adapter that shows reply and like notices, one row per CommentReplyMessage in the
 * supplied list. getView inflates a row only when no recycled view is given, caches the row's
 * views in a ViewHolder stored as the view's tag, and reuses that holder for recycled rows.
 * bindReply then fills in avatar, name and relative time, and chooses the record and content text
 * by message type. The list is kept by reference, so changes the host makes to it appear on the
 * next refresh.
 */
package org.ixnozo.blackboard.android.features.message.topic.adapter;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.module.skin.SkinResources;
import com.ixravel.commons.StringUtils;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.punch.CommentReplyMessage;
import com.ixravel.logic.model.punch.CommentReplyMessage.Type;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.DateUtils;
import org.ixnozo.blackboard.android.utils.FaceUtils;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;

public class CommentReplyAdapter extends BaseAdapter {
    private Context context;
    /**
     * Stored as given, not copied; getCount calls size on it, so it must not be null.
     */
    private List<CommentReplyMessage> replies;

    public CommentReplyAdapter(Context context, List<CommentReplyMessage> replies) {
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
        // The row id is the position, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_growth_reply_message, null);
            holder.avatarView = view.findViewById(R.id.iv_user_avatar);
            holder.likeView = view.findViewById(R.id.iv_like);
            holder.nameView = view.findViewById(R.id.tv_user_name);
            holder.timeView = view.findViewById(R.id.tv_timestamp);
            holder.contentView = view.findViewById(R.id.tv_reply_message);
            holder.recordView = view.findViewById(R.id.tv_record);


            // Set once per inflated row and hidden; bindReply shows it again only for PRAISE rows.
            holder.likeView.setImageDrawable(SkinResources.getInstance().getDrawable2(R.drawable.icon_16px_thumb_pressed));
            holder.likeView.setVisibility(View.GONE);

            view.setTag(holder);
        } else {
            // Recycled row: reuse the ViewHolder that setTag stored when the row was inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        bindReply(position, holder);

        return view;
    }

    /**
     * A null entry is skipped entirely, so none of the row's views is rewritten for it.
     */
    private void bindReply(int position, ViewHolder holder) {
        CommentReplyMessage reply = replies.get(position);
        if (reply != null) {
            // Empty defaults stand in when the sender is missing, so the avatar loader and the
            // name view still receive strings.
            String userAvatar = "";
            String userName = "";
            User sender = reply.getSender();
            if (sender != null) {
                userAvatar = sender.getAvatar();
                userName = sender.getDisplayName();
            }

            ImageLoaderUtils.loadAvatar(context, userAvatar, holder.avatarView);
            holder.nameView.setText(userName);
            holder.timeView.setText(DateUtils.formatRelativeTime(reply.getTimestamp()));

            // Types other than COMMENT, PRAISE and DELETED_COMMENT leave both text views as the
            // recycled row last set them.
            Type type = reply.getType();
            String content = reply.getContent();
            // Converted up front, but only the COMMENT branch displays it.
            Spanned commentSpanned = FaceUtils.toSpanned(reply.getCommentContent());
            Spanned spanned = null;
            // Reset on every bind because rows are recycled; without it, a row reused after a
            // PRAISE item would keep the like icon visible and the content hidden.
            holder.likeView.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.VISIBLE);
            // COMMENT rows put a prefix plus the reply content in recordView and the commented
            // text in contentView. The prefix is reply_my_comment when the receiver is the current
            // user, reply_someone_comment with the receiver's name for anyone else, and
            // comment_my_speech when there is no receiver or its display name is empty.
            if (type == Type.COMMENT) {
                if (reply.getReceiver() != null && !StringUtils.isEmpty(reply.getReceiver().getDisplayName())) {
                    // The current user's id is the receiver of equals, so a null receiver id gives
                    // false rather than an exception.
                    if (Myself.get().getUserId().equals(reply.getReceiverId())) {
                        spanned = FaceUtils.toSpanned(context.getString(R.string.reply_my_comment) + content);
                    } else {
                        spanned = FaceUtils.toSpanned(
                                context.getString(R.string.reply_someone_comment, reply.getReceiver().getDisplayName()) + content);
                    }
                    holder.contentView.setText(commentSpanned);
                } else {
                    spanned = FaceUtils.toSpanned(context.getString(R.string.comment_my_speech) + content);
                    holder.contentView.setText(commentSpanned);
                }
                holder.recordView.setText(spanned);
            } else if (type == Type.PRAISE) {
                // PRAISE rows show only the prefixed content plus the like icon; the content line
                // is hidden.
                spanned = FaceUtils.toSpanned(context.getString(R.string.like_my_speech) + content);
                holder.recordView.setText(spanned);
                holder.likeView.setVisibility(View.VISIBLE);
                holder.contentView.setVisibility(View.GONE);
            } else if (type == Type.DELETED_COMMENT) {
                // contentView is cleared so a recycled row does not keep the previous row's
                // comment text.
                holder.recordView.setText(R.string.msg_notice_comment_deleted);
                holder.contentView.setText("");
            }
        }
    }

    /**
     * Holds the row's views, found once at inflation and reached through the view tag afterwards.
     */
    public class ViewHolder {
        ImageView avatarView;
        ImageView likeView;
        TextView nameView;
        TextView timeView;
        TextView contentView;
        TextView recordView;
    }
}
