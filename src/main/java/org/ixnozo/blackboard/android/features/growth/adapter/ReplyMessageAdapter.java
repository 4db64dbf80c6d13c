/*
 * ListView adapter for growth-record notifications. Each row shows the sender's avatar and name, a
 * relative time, and either a comment line with the reply text or a like line with a like icon.
 * getView recycles rows through a holder stored under the R.layout.activity_main tag key. bindView
 * picks the text by the message's operation type, COMMENT or PRAISE. For comments it also looks at
 * whether there is a receiver and whether that receiver is the signed-in user.
 */
package org.ixnozo.blackboard.android.features.growth.adapter;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.http.response.growth.GrowthReplyNotificationListResponse;
import com.ixravel.logic.model.User;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.DateUtils;
import org.ixnozo.blackboard.android.utils.FaceUtils;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

public class ReplyMessageAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference: count and items always reflect the list passed to the constructor.
     */
    private List <GrowthReplyNotificationListResponse.RecordReplyMessages> replyMessages;

    public ReplyMessageAdapter(Context context, List <GrowthReplyNotificationListResponse.RecordReplyMessages> replyMessages) {
        this.context = context;
        this.replyMessages = replyMessages;
    }

    @Override
    public int getCount() {
        return replyMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return replyMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReplyViewHolder holder = null;
        if (convertView == null) {
            holder = new ReplyViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_growth_reply_message, null);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.icon);
            holder.likeView = (ImageView) convertView.findViewById(R.id.iv_like);
            holder.userNameView = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.replyContentView = (TextView) convertView.findViewById(R.id.tv_reply_message);
            holder.recordView = (TextView) convertView.findViewById(R.id.tv_record);
            // The like icon starts hidden, and bindView hides it again before choosing by type.
            holder.likeView.setVisibility(View.GONE);

            // The holder sits under the R.layout.activity_main key rather than the plain tag, and
            // the lookup below must use the same key.
            convertView.setTag(R.layout.activity_main, holder);
        } else {
            holder = (ReplyViewHolder) convertView.getTag(R.layout.activity_main);
        }
        bindView(position, holder);


        return convertView;
    }

    private void bindView(int position, ReplyViewHolder holder) {
        GrowthReplyNotificationListResponse.RecordReplyMessages notification = replyMessages.get(position);
        if (notification != null) {
            User user = notification.getUser();
            // These defaults apply when the notification has no user, so the name view is set to
            // an empty string rather than keeping a recycled value.
            String userName = "";
            String url = "";
            if (user != null) {
                url = user.getAvatar();
                userName = user.getRealname();
            }

            GrowthReplyNotificationListResponse.GrowthRecordReplyMessage message = notification.getGrowthRecordReplyMessage();

            //加载回复信息用户头像
            ImageLoaderUtils.loadAvatar(context, url, holder.avatarView);
            holder.userNameView.setText(userName);

            if (message != null) {
                holder.timeView.setText(DateUtils.formatRelativeTime(message.getCreateTime()));
                String type = message.getOperationType();
                String content = message.getContent();
                // The reply text is converted to spans before the type check, so it is built even
                // for PRAISE rows, where the reply view is then hidden.
                Spanned relySpanned = FaceUtils.toSpanned(message.getRelpyContent());
                // Both visibilities are reset here so a row recycled from a PRAISE row shows the
                // reply again and hides the like icon.
                holder.likeView.setVisibility(View.GONE);
                holder.replyContentView.setVisibility(View.VISIBLE);
                // A missing receiver, or one with a blank id, takes the first branch. Any other
                // receiver goes to the second.
                if ("COMMENT".equals(type)) {
                    // 评论我自己   我评论了某个人的记录
                    if (notification.getReceiver() == null || (notification.getReceiver() != null && StringHelper.isBlank(notification.getReceiver().getId()))) {
                        // Both branches put the prefix string before content and pass the whole
                        // string through FaceUtils, so face codes in either part become spans.
                        Spanned spanned = FaceUtils.toSpanned(context.getString(R.string.reply_my_record) + content);
                        holder.recordView.setText(spanned);
                        holder.replyContentView.setText(relySpanned);

                    } else {
                        // A receiver whose id equals the signed-in user's id gets
                        // reply_my_comment. Anyone else gets reply_someone_comment formatted with
                        // the receiver's real name.
                        Spanned spanned = Myself.get().getUserId().equals(notification.getReceiver().getId()) ? FaceUtils.toSpanned(context.getString(R.string.reply_my_comment) + content)
                                : FaceUtils.toSpanned(context.getString(R.string.reply_someone_comment,notification.getReceiver().getRealname()) + content);
                        holder.recordView.setText(spanned);
                        holder.replyContentView.setText(relySpanned);
                    }

                } else if ("PRAISE".equals(type)) {
                    //点赞记录
                    Spanned spanned = FaceUtils.toSpanned(context.getString(R.string.like_my_record) + content);
                    // A like shows only the record line and the like icon, with no reply text.
                    holder.recordView.setText(spanned);
                    holder.likeView.setVisibility(View.VISIBLE);
                    holder.replyContentView.setVisibility(View.GONE);
                }
            }
        }
    }

    public class ReplyViewHolder {
        ImageView avatarView;
        ImageView likeView;
        TextView  userNameView;
        TextView  timeView;
        TextView  replyContentView;
        TextView  recordView;
    }
}
