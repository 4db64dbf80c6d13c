/*
 * Binds the parts common to every topic row: the sender's avatar and shortened name, a send status
 * or relative time with an optional floor number, the like state and count, and up to ten of the
 * message's comments in a nested list. Comments are copied, sorted oldest first and cut to ten by
 * selectTopComments, and the comment click handlers index into that same selection, so positions
 * from the nested adapter match what is on screen. Child views are registered as child clicks for
 * the hosting adapter, while long presses and avatar taps go through the callbacks and helpers
 * kept here. Views tagged under R.layout.activity_main hold the message itself, except the voice
 * evaluation frame, which holds an Integer position.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.common.module.skin.SkinResources;
import com.common.module.view.ExpandRecyclerView;
import com.ixravel.commons.ListSorter;
import com.ixravel.coremedia.core.AndroidUtilities;
import de.hdodenhof.circleimageview.CircleImageView;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.model.Comment;
import com.ixravel.logic.model.Direction;
import com.ixravel.logic.model.Like;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.topic.TopicMessage;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.BiCallback;
import org.ixnozo.blackboard.android.features.chat.activity.SlipMemberInfoActivity;
import org.ixnozo.blackboard.android.features.message.topic.adapter.CommentAdapter;
import org.ixnozo.blackboard.android.features.message.topic.listener.TopicCommentListener;
import org.ixnozo.blackboard.android.features.user.activity.MeInfoActivity;
import org.ixnozo.blackboard.android.model.CommentInfo;
import org.ixnozo.blackboard.android.support.attachment.FileOpenChooserActivity;
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity;
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;
import org.ixnozo.blackboard.android.ui.event.LinearLayoutManagerWrapper;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.DateUtils;
import org.ixnozo.blackboard.android.utils.SpanUtils;

class TopicMessageAdapter extends BaseItemProvider<TopicMessage, BaseViewHolder> {
    /**
     * Called with the row's message and a CommentInfo for comment taps and long presses; it is
     * used without a null check, so it must be supplied.
     */
    private BiCallback<TopicMessage, CommentInfo> commentCallback;
    /**
     * Optional; onItemLongClick skips it when null.
     */
    private BiCallback<View, TopicMessage> longClickCallback;
    private TopicCommentListener actionListener;

    private BiCallback<Comment, Integer> replyCallback;

    /**
     * Cap on comments shown per row; longer lists show the first ten after sorting, plus a "more"
     * line with the remainder.
     */
    private final int maxCommentCount = 10;

    /**
     * When true, the floor label stays hidden even for sent messages; sending and failed rows hide
     * it regardless.
     */
    private boolean hideFloor;

    TopicMessageAdapter(BiCallback<TopicMessage, CommentInfo> commentCallback, BiCallback<View, TopicMessage> longClickCallback, TopicCommentListener actionListener, BiCallback<Comment, Integer> replyCallback) {
        this.commentCallback = commentCallback;
        this.longClickCallback = longClickCallback;
        this.actionListener = actionListener;
        this.replyCallback = replyCallback;
    }

    /**
     * Whole-row taps are not handled here; the row's own tap targets are registered as child
     * clicks in convert.
     */
    @Override
    public void onClick(BaseViewHolder helper, TopicMessage data, int position) {

    }

    @Override
    public boolean onLongClick(BaseViewHolder helper, TopicMessage data, int position) {
        return false;
    }

    public void setHideFloor(boolean hideFloor) {
        this.hideFloor = hideFloor;
    }

    @Override
    public void convert(BaseViewHolder helper, TopicMessage item, int position) {
        CircleImageView ivHeader = (CircleImageView) helper.getView(R.id.iv_user_head);
        TextView tvName = (TextView) helper.getView(R.id.tv_user_name);
        TextView tvFloor = (TextView) helper.getView(R.id.tv_floor);
        TextView tvTime = (TextView) helper.getView(R.id.tv_message_time);
        LinearLayout llContainer = (LinearLayout) helper.getView(R.id.ll_container);
        ImageView ivLike = (ImageView) helper.getView(2131297218);
        TextView tvLike = (TextView) helper.getView(R.id.tv_praise_count);
        ExpandRecyclerView rvComment = (ExpandRecyclerView) helper.getView(R.id.rv_comment);

        ViewGroup.LayoutParams params = rvComment.getLayoutParams();
        // Resets the nested list to wrap its content on every bind, so each bind starts from
        // wrap-content size whatever was set before.
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        rvComment.setLayoutParams(params);
        TextView tvMoreReply = (TextView) helper.getView(R.id.tv_more_reply);

        llContainer.setTag(R.layout.activity_main, item);

        // A missing message or sender falls back to the default people drawable.
        if (item != null && item.getSender() != null) {
            ImageLoaderUtils.loadAvatar(mContext, item.getSender().getAvatar(), ivHeader);
        } else {
            ivHeader.setImageDrawable(SkinResources.getInstance().getDrawable2(R.drawable.img_people));
        }

        String name = item != null && item.getSender() != null ? item.getSender().getDisplayName() : "";
        // Names longer than 8 characters keep their first 8 and gain "...", e.g. "abcdefghijk"
        // becomes "abcdefgh..."; a null or empty name becomes empty.
        if (TextUtils.isEmpty(name)) {
            name = "";
        } else if (name.length() > 8) {
            StringBuilder sb = new StringBuilder();
            name = sb.append(name, 0, 8).append("...").toString();
        }
        tvName.setText(name);

        // Sending and failed messages show a status text instead of a time and never show a floor.
        if (item.getStatus() == TopicMessage.Status.SENDING) {
            tvTime.setText(R.string.sending);
            tvFloor.setVisibility(View.GONE);
        } else if (item.getStatus() == TopicMessage.Status.FAILED) {
            tvTime.setText(R.string.send_fail);
            tvFloor.setVisibility(View.GONE);
        } else {
            tvTime.setText(DateUtils.formatRelativeTime(item.getCreateTime()));

            if (hideFloor) {
                tvFloor.setVisibility(View.GONE);
            } else {
                tvFloor.setVisibility(View.VISIBLE);
                // E.g. floor 5 renders as "#5" followed by the localized floor word.
                tvFloor.setText("#" + item.getFloor() + mContext.getString(R.string.floor));
            }
        }

        Like like = item.getLikes();

        // The like text color is reset on every bind, and the icon is chosen by whether isIlike is
        // set.
        tvLike.setTextColor(SkinResources.getInstance().getColor2(R.color.com_subtitle_color));

        if (like != null && like.isIlike()) {
            ivLike.setImageDrawable(SkinResources.getInstance().getDrawable2(R.drawable.icon_16px_thumb_pressed));
        } else {
            ivLike.setImageDrawable(SkinResources.getInstance().getDrawable2(R.drawable.icon_16px_thumb_black));
        }

        // Registers the like icon for the hosting adapter's child-click handling.
        helper.addOnClickListener(2131297218);

        // A zero or missing count hides the number with INVISIBLE, so the view keeps its space.
        if (like != null && like.getCount() > 0) {
            tvLike.setTypeface(AndroidUtilities.getNumberTypeFace());
            tvLike.setText(String.valueOf(item.getLikes().getCount()));
            tvLike.setVisibility(View.VISIBLE);
        } else {
            tvLike.setVisibility(View.INVISIBLE);
        }

        if (item.getComments() != null && !item.getComments().getItems().isEmpty()) {
            helper.getView(R.id.v_dividing_line).setVisibility(View.VISIBLE);
            helper.getView(R.id.rv_comment).setVisibility(View.VISIBLE);
            // 评论超过10条时只显示前10条，并提示剩余条数
            tvMoreReply.setVisibility(item.getComments().getItems().size() > maxCommentCount ? View.VISIBLE : View.GONE);
            // With 13 comments the label shows the "more" text, then "3 ", then the message-count
            // text; at 10 or fewer the label is hidden and the count part is empty.
            tvMoreReply.setText(new SpanUtils().append(mContext.getString(R.string.voice_more)).
                    append("" + (item.getComments().getItems().size() > maxCommentCount ? String.valueOf(item.getComments().getItems().size() - maxCommentCount) : "") + " ").
                    setTypeface(AndroidUtilities.getNumberTypeFace()).append(mContext.getString(R.string.how_many_message)).create());
            PopupMenu.trackTouchPosition(rvComment);
            if (item.getComments() != null) {
                // shownComments is the sorted, truncated copy given to CommentAdapter, so indices
                // that the handlers below receive map to the comment on screen.
                final List<Comment> shownComments = selectTopComments(item.getComments().getItems());
                CommentAdapter commentAdapter = new CommentAdapter(position, shownComments,
                        item.isFromMyself() ? Direction.OUTGOING : Direction.INCOMING, actionListener);

                // Plain taps go through notifyCommentClick, which rebuilds the same selection and
                // reports the comment with 0.
                commentAdapter.setClickHandler((layoutPosition, view) -> {
                    notifyCommentClick(layoutPosition, view, item);
                    return true;
                });
                commentAdapter.setLongClickHandler((layoutPosition, view) -> {
                    // layoutPosition indexes the sorted, truncated copy the adapter shows.
                    final Comment comment = shownComments.get(layoutPosition);
                    // Long presses always report 1, whoever wrote the comment.
                    commentCallback.accept(item, new CommentInfo(view, 1, comment));
                    return true;
                });
                rvComment.setLayoutManager(new LinearLayoutManagerWrapper(helper.itemView.getContext()));
                rvComment.setAdapter(commentAdapter);

                commentAdapter.setViewClickListener((view, layoutPosition) -> {
                    final Comment comment = shownComments.get(layoutPosition);

                    // View clicks report 1 when the current user wrote the comment and 0
                    // otherwise; the comment must have an author.
                    if (Myself.get().getUserId().equals(comment.getAuthor().getId())) {
                        commentCallback.accept(item, new CommentInfo(view, 1, comment));
                    } else {
                        commentCallback.accept(item, new CommentInfo(view, 0, comment));
                    }
                });
                //点击回复评论
                commentAdapter.setCommentClickListener(replyCallback);
            }
        } else {
            tvMoreReply.setVisibility(View.GONE);
            helper.getView(R.id.v_dividing_line).setVisibility(View.GONE);
            helper.getView(R.id.rv_comment).setVisibility(View.GONE);
        }

        // Avatar taps go to a MessageClickListener holding this adapter and the row's message.
        ivHeader.setOnClickListener(new MessageClickListener(this, item));
        PopupMenu.trackTouchPosition(llContainer);
        llContainer.setOnLongClickListener(v -> {
            onItemLongClick(v);
            return true;
        });
        // These three views join the like icon as child clicks handled by the hosting adapter.
        helper.addOnClickListener(R.id.iv_reply)
                .addOnClickListener(R.id.ll_container)
                .addOnClickListener(R.id.iv_evaluation);

        // Stores the nested comment list as the reply view's tag, so the reply click handler can
        // reach this row's list.
        helper.setTag(R.id.iv_reply, rvComment);
    }

    /**
     * 选择前10条评论显示
     */
    private List<Comment> selectTopComments(List<Comment> items) {
        List<Comment> dataList = new ArrayList<>();
        List<Comment> tempList = sortCommentsByTime(items);
        // E.g. 13 comments yield the 10 oldest, 4 comments are all kept, and an empty list yields
        // an empty list.
        if (tempList != null && tempList.size() > maxCommentCount) {
            for (int i = 0; i < maxCommentCount; i++) {
                dataList.add(tempList.get(i));
            }
        } else if (tempList != null) {
            dataList.addAll(tempList);
        }
        return dataList;
    }

    /**
     * 按评论时间正序排列
     */
    private List<Comment> sortCommentsByTime(List<Comment> items) {
        // Sorts a copy, oldest first by create time, so the message's own comment list keeps its
        // order.
        List<Comment> itemsNew = new ArrayList<>(items);
        ListSorter.sort(itemsNew, (o1, o2) -> o1.getCreateTime() > o2.getCreateTime() ? 1 : -1);
        return itemsNew;
    }

    private void notifyCommentClick(int position, View view, TopicMessage topicMessage) {
        // 这里处理Comment点击回调
        if (topicMessage == null || topicMessage.getComments() == null || topicMessage.getComments().getItems() == null) {
            // Rows without comment data leave the tap unreported.
            return;
        }
        // position must be a valid index into the sorted, truncated list shown; an out-of-range value throws.
        Comment comment = selectTopComments(topicMessage.getComments().getItems()).get(position);
        // Re-selecting gives the same order as shownComments in convert, as long as the comments
        // are unchanged since the bind.
        commentCallback.accept(topicMessage, new CommentInfo(view, 0, comment));
    }

    /**
     * Own messages open the current user's profile screen; other messages open the sender's member
     * info, and a message with no sender does nothing.
     */
    final void openSender(TopicMessage item, View view) {

        if (item.isFromMyself()) {
            final Intent intent = new Intent(mContext, MeInfoActivity.class);
            mContext.startActivity(intent);
        } else if (item.getSender() != null) {
            //如果其他身份用户，才可以点击查看，直接打开个人信息
            SlipMemberInfoActivity.start(mContext, item.getSender(), 0);
        }

    }

    /**
     * Reads the value stored under the R.layout.activity_main key and returns -1 when it is
     * absent; the tag must be an Integer, such as the position on the voice evaluation frame.
     */
    int getPosition(View view) {
        Object obj = view.getTag(R.layout.activity_main);
        return obj != null ? (int) obj : -1;
    }

    /**
     * Picks an icon from the text after the last dot, ignoring case, when that dot is neither
     * first nor last: doc and docx give the word icon, xls and xlsx the excel icon, ppt and pptx
     * the ppt icon, pdf the pdf icon. Anything else, such as "notes.", ".pdf" or "a.txt", falls
     * back to the word icon; e.g. "Plan.XLSX" gives the excel icon.
     */
    int getFileIconRes(final String filename) {
        if (filename.lastIndexOf(".") > 0 && filename.lastIndexOf(".") != filename.length() - 1
                && filename.substring(filename.lastIndexOf(".") + 1).equalsIgnoreCase("doc")) {
            return R.drawable.icon_40px_word;
        } else if (filename.lastIndexOf(".") > 0 && filename.lastIndexOf(".") != filename.length() - 1
                && filename.substring(filename.lastIndexOf(".") + 1).equalsIgnoreCase("docx")) {
            return R.drawable.icon_40px_word;
        } else if (filename.lastIndexOf(".") > 0 && filename.lastIndexOf(".") != filename.length() - 1
                && filename.substring(filename.lastIndexOf(".") + 1).equalsIgnoreCase("xls")) {
            return R.drawable.icon_40px_excel;
        } else if (filename.lastIndexOf(".") > 0 && filename.lastIndexOf(".") != filename.length() - 1
                && filename.substring(filename.lastIndexOf(".") + 1).equalsIgnoreCase("xlsx")) {
            return R.drawable.icon_40px_excel;
        } else if (filename.lastIndexOf(".") > 0 && filename.lastIndexOf(".") != filename.length() - 1
                && filename.substring(filename.lastIndexOf(".") + 1).equalsIgnoreCase("ppt")) {
            return R.drawable.icon_40px_ppt;
        } else if (filename.lastIndexOf(".") > 0 && filename.lastIndexOf(".") != filename.length() - 1
                && filename.substring(filename.lastIndexOf(".") + 1).equalsIgnoreCase("pptx")) {
            return R.drawable.icon_40px_ppt;
        } else if (filename.lastIndexOf(".") > 0 && filename.lastIndexOf(".") != filename.length() - 1
                && filename.substring(filename.lastIndexOf(".") + 1).equalsIgnoreCase("pdf")) {
            return R.drawable.icon_40px_pdf;
        } else {
            return R.drawable.icon_40px_word;
        }
    }

    /**
     * The context must be an Activity, since it is cast before the chooser starts.
     */
    void openAttachment(final MessageAttachment item) {
        FileOpenChooserActivity.start((Activity) mContext, item);
    }

    /**
     * Reads the message from the long-pressed view's tag and passes both to longClickCallback;
     * does nothing when the callback is null.
     */
    void onItemLongClick(final View v) {
        if (longClickCallback != null) {
            final TopicMessage message = (TopicMessage) v.getTag(R.layout.activity_main);
            longClickCallback.accept(v, message);
        }
    }

    /**
     * Marks every image with its owning message before opening the pager at position; a null
     * message or a missing or empty image list opens nothing.
     */
    void previewImages(TopicMessage msg, int position) {
        if (msg == null) return;

        if (msg.getImages() == null || msg.getImages().isEmpty()) return;

        for (int i = 0; i < msg.getImages().size(); i++) {
            msg.getImages().get(i).setTag(msg);
        }

        ImagePagerActivity.startAtWithOptions(mContext, msg.getImages(), position, R.drawable.img_party_logo, 3);
    }
}
