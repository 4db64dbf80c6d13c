/*
 * Turns a list of comment-reply messages into list rows. getView inflates a row once and stores
 * its child views in a ViewHolder kept as the row's tag, then reuses that holder when the list
 * recycles the row. bindView fills in the avatar, sender name and relative time. It then picks the
 * record text, the content text and the visibility of the like icon and content view from the
 * message's Type.
 */
package org.ixnozo.blackboard.android.features.message.homework.adapter;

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

public class ReplyAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The same list object the caller passed in, read live on every call, so it must not be null.
	 */
	private List<CommentReplyMessage> messages;
	
	public ReplyAdapter(Context context, List<CommentReplyMessage> messages) {
		this.context = context;
		this.messages = messages;
	}
	
	public int getCount() {
		return messages.size();
	}

	public Object getItem(int position) {
		return messages.get(position);
	}

	public long getItemId(int position) {
		// Ids are list positions, so they move when entries are inserted or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.item_growth_reply_message, null);
			vh.avatarView = (ImageView) convertView.findViewById(R.id.iv_user_icon);
			vh.likeIcon = (ImageView)convertView.findViewById(R.id.iv_like);
			vh.nameView = (TextView) convertView.findViewById(R.id.tv_user_name);
			vh.timeView = (TextView) convertView.findViewById(R.id.tv_date);
			vh.contentView = (TextView) convertView.findViewById(R.id.tv_reply_message);
			vh.recordView=(TextView) convertView.findViewById(R.id.tv_record);
			// Hidden when the row is created. bindView hides it again on every bind, so only
			// PRAISE rows show it.
			vh.likeIcon.setVisibility(View.GONE);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Runs for new and recycled rows alike, so bindView must reset every view state an earlier
		// message could have changed.
		bindView(position, vh);
		return convertView;
	}
	
	private void bindView(int position, ViewHolder holder) {
		CommentReplyMessage message = messages.get(position);
		// A null entry binds nothing, and the row keeps its earlier views.
		if(null != message){
			// Empty defaults mean a message with no sender still overwrites the name and avatar of
			// a recycled row.
			String avatarUrl = "";
			String studentName = "";
			User sender = message.getSender();
			if (sender != null) {
				avatarUrl = sender.getAvatar();
				studentName = sender.getDisplayName();
			}
			ImageLoaderUtils.loadAvatar(context, avatarUrl, holder.avatarView);
			holder.nameView.setText(studentName);
			holder.timeView.setText(DateUtils.formatRelativeTime(message.getTimestamp()));
			CommentReplyMessage.Type type = message.getType();
			String content=message.getContent();
			// Built for every type but shown only in the COMMENT branch, where the commented text
			// goes into contentView.
			Spanned replyContentSpanned = FaceUtils.toSpanned(message.getCommentContent());
			// Resets visibility before the type branches, so a row whose contentView was hidden
			// gets it back. A type that matches no branch gets only this reset and keeps
			// recordView's earlier text.
			holder.likeIcon.setVisibility(View.GONE);
			holder.contentView.setVisibility(View.VISIBLE);
			if (type == CommentReplyMessage.Type.COMMENT) {
				Spanned spanned=null;
				// The prefix is chosen three ways. If the receiver is the current user, it is the
				// own-comment text. If the receiver has another non-empty display name X, it is
				// the someone-comment text formatted with X. With no receiver or an empty name, it
				// is the comment-me text. Content is appended in each case.
				if(message.getReceiver() != null && !StringUtils.isEmpty(message.getReceiver().getDisplayName())){
					if(Myself.get().getUserId().equals(message.getReceiverId())){
						spanned=FaceUtils.toSpanned(context.getString(R.string.reply_my_comment)+content);
					}else{
						spanned=FaceUtils.toSpanned(context.getString(R.string.reply_someone_comment, message.getReceiver().getDisplayName())+content);
					}
					holder.contentView.setText(replyContentSpanned);
				}else{
					spanned=FaceUtils.toSpanned(context.getString(R.string.homework_notice_comment_me)+content);
					holder.contentView.setText(replyContentSpanned);
				}
				holder.recordView.setText(spanned);
			}else if(type==CommentReplyMessage.Type.PRAISE){
				// Shows the like icon and hides the content, so the row shows only the praise
				// line.
				Spanned spanned=FaceUtils.toSpanned(context.getString(R.string.homework_notice_praise_me)+content);
				holder.recordView.setText(spanned);
				holder.likeIcon.setVisibility(View.VISIBLE);
				holder.contentView.setVisibility(View.GONE);
			}else if(type== CommentReplyMessage.Type.DELETED_COMMENT){
				// The content view stays visible but is emptied.
				holder.recordView.setText(R.string.msg_notice_comment_deleted);
				holder.contentView.setText("");
			}else if(type== CommentReplyMessage.Type.HIGH_QUALITY){
				// Here content is a format argument of the string rather than appended to it.
				Spanned spanned=FaceUtils.toSpanned(context.getString(R.string.homework_notice_high_quality_me,content));
				holder.recordView.setText(spanned);
				holder.likeIcon.setVisibility(View.GONE);
				holder.contentView.setVisibility(View.GONE);
			}else if(type== CommentReplyMessage.Type.HOMEWORK_REVIEW){
				// Plain content with no FaceUtils conversion, unlike HOMEWORK_RESULT_MARK.
				holder.recordView.setText(content);
				holder.likeIcon.setVisibility(View.GONE);
				holder.contentView.setVisibility(View.GONE);
			}else if(type== CommentReplyMessage.Type.HOMEWORK_PASS_VIEW){
				holder.recordView.setText(context.getString(R.string.homework_notice_pass));
				holder.likeIcon.setVisibility(View.GONE);
				holder.contentView.setVisibility(View.GONE);
			}else if(type== CommentReplyMessage.Type.HOMEWORK_RE_VISION||type== CommentReplyMessage.Type.REVISION_NOTIFY){
				holder.recordView.setText(content);
				holder.likeIcon.setVisibility(View.GONE);
				holder.contentView.setVisibility(View.GONE);
			}else if(type== CommentReplyMessage.Type.HOMEWORK_RESULT_MARK){
				holder.recordView.setText(FaceUtils.toSpanned(content));
				holder.likeIcon.setVisibility(View.GONE);
				holder.contentView.setVisibility(View.GONE);
			}else if(type== CommentReplyMessage.Type.HOMEWORK_DELETE_RESULT_MARK){
				holder.recordView.setText(context.getString(R.string.homework_notice_delete_mark));
				holder.likeIcon.setVisibility(View.GONE);
				holder.contentView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Child views of one row, cached so findViewById runs only at inflation.
	 */
	public class ViewHolder{
		ImageView avatarView;
		ImageView likeIcon;
		TextView nameView;
		TextView timeView;
		TextView contentView;
		TextView recordView;
	}

}
