/*
 * RecyclerView adapter for a topic's comments with two row types: type 1 uses item_audio_view and
 * type 2 uses item_growth_reply. convert builds each comment's text through a CommentTextBuilder
 * created on first use and attaches a clickable span that reports the item and its current
 * position to replyCallback. It then wires taps, long-press popup menus and, for type 1, the voice
 * controls. Every handler finds its CommentItem in a view tag stored under the
 * R.layout.activity_main key, so convert and bindAudio must set that tag before showPopup or
 * playAudio run. AudioClickListener and CommentClickListener call back into playAudio and
 * onCommentClick.
 */
package org.ixnozo.blackboard.android.features.message.topic.adapter;

import android.content.Context;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.common.module.rx.RxBusUtils;
import com.common.module.skin.SkinResources;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Comment;

import java.util.List;
import java.util.regex.Pattern;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.BiCallback;
import org.ixnozo.blackboard.android.callback.ItemClickListener;
import org.ixnozo.blackboard.android.features.message.common.helper.linkify.LinkHelper;
import org.ixnozo.blackboard.android.features.message.common.helper.linkify.LinkListener;
import org.ixnozo.blackboard.android.features.message.topic.comment.CommentTextBuilder;
import org.ixnozo.blackboard.android.features.message.topic.item2.CommentItem;
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager;
import org.ixnozo.blackboard.android.support.audio.PlaybackHost;
import org.ixnozo.blackboard.android.support.audio.helper.VoiceAnimHelper;
import org.ixnozo.blackboard.android.support.helper.FrameAnimationHelper;
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;
import org.ixnozo.blackboard.android.ui.widget.movement.SpanLinkMovementMethod;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.ScreenUtils;

public class TopicCommentAdapter extends BaseMultiItemQuickAdapter<CommentItem, BaseViewHolder> {

    /**
     * Created on the first long press and reused for every later one.
     */
    private PopupMenu popupDialog;

    private Context context;

    /**
     * Set as the plain click handler on each row's text view; its clicks are separate from the
     * reply span's.
     */
    private View.OnClickListener clickListener;

    /**
     * Created in the first convert call from the constructor's context.
     */
    private CommentTextBuilder spanHelper;
    /**
     * Receives the item and adapter position when the reply span is tapped; it may be null, and
     * then taps do nothing.
     */
    private BiCallback<CommentItem, Integer> replyCallback;
    /**
     * Optional; set through setCommentListener and read only by onCommentClick.
     */
    private ItemClickListener<Comment> commentListener;
    /**
     * One helper for all rows; playAudio attaches it to the voice icon of the row that starts
     * playing and detaches it when playback stops.
     */
    private FrameAnimationHelper animationHelper = new FrameAnimationHelper();

    public TopicCommentAdapter(List<CommentItem> mList, Context context, View.OnClickListener clickListener,
                               BiCallback<CommentItem, Integer> replyCallback) {
        super(mList);
        this.context = context;
        this.clickListener = clickListener;
        this.replyCallback = replyCallback;
        // Item types 1 and 2 map to their layouts; convert branches on the same two values.
        addItemType(0x00000001, R.layout.item_audio_view);
        addItemType(0x00000002, R.layout.item_growth_reply);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final CommentItem item) {
        if (spanHelper == null) {
            spanHelper = new CommentTextBuilder(context);
        }
        // The span reads getAdapterPosition at tap time, not at bind time, so the position
        // reported is correct even after items move. It is drawn in the skin's assist color.
        Spanned text = spanHelper.buildCommentSpan(item.getComment(), new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                EventDispatcher.onViewClick(widget);
                if (replyCallback != null) {
                    replyCallback.accept(item, helper.getAdapterPosition());
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(SkinResources.getInstance().getColor2(R.color.vi_assist_color));
                /*去掉下划线*/
                ds.setUnderlineText(false);
            }
        });
        // Type 1: both the text view and the whole row carry the item tag. The row, not the text,
        // opens the popup on long press, and bindAudio sets up the voice block.
        if (helper.getItemViewType() == 1) {
            View view = helper.itemView;
            TextView tv = helper.getView(R.id.tv);
            helper.getView(R.id.ll_view).setPadding(ScreenUtils.dip2px(context, 15.0F), 0, ScreenUtils.dip2px(context, 15.0F), 0);
            tv.setTag(R.layout.activity_main, item);
            view.setTag(R.layout.activity_main, item);
            tv.setText(text);
            tv.setOnClickListener(clickListener);
            // This movement method makes the reply span inside the text respond to taps.
            tv.setMovementMethod(SpanLinkMovementMethod.getSInstance());
            PopupMenu.trackTouchPosition(view);
            view.setOnLongClickListener(v -> {
                showPopup(v);
                return true;
            });
            bindAudio(item, context, helper);
        } else if (helper.getItemViewType() == 2) {
            TextView tv = helper.getView(R.id.tv);
            tv.setText(text);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            // 设置链接颜色
            Pattern linkPattern = Pattern.compile("(((http|ftp|https|file)://)|((?<!((http|ftp|https|file)://))www\\.))\\S+?\\.\\S+(?=(\\[|[\\u4e00-\\u9fa5]|&nbsp;|\\s|　|<br />|$|[<>]))",
                    Pattern.CASE_INSENSITIVE);
            tv.setLinkTextColor(ContextCompat.getColor(context, R.color.vi_assist_color));
            LinkHelper.applyLinks(tv, linkPattern, "", new LinkListener() {
                @Override public void onLinkClick(String link) {
                    super.onLinkClick(link);
                    ContentUtils.openUrl(context, link);
                }
            });
            // setMovementMethod made the TextView focusable; this turns focus off again while
            // keeping link taps.
            tv.setFocusable(false);
            helper.getView(R.id.ll_view).setPadding(ScreenUtils.dip2px(context, 15.0F), 0, ScreenUtils.dip2px(context, 15.0F), 0);
            tv.setTag(R.layout.activity_main, item);
            PopupMenu.trackTouchPosition(tv);
            tv.setOnLongClickListener(v -> {
                showPopup(v);
                return true;
            });
            tv.setOnClickListener(clickListener);
        }
    }

    /**
     * Only when the comment has audio: the voice frame is tagged with the item, which playAudio
     * and showPopup read back. Play, long-press and comment-click handlers are attached and the
     * formatted duration is shown. Otherwise the whole voiceLayout is hidden.
     */
    private void bindAudio(@NonNull CommentItem item, Context context, final BaseViewHolder holder) {
        if (item.getComment().getAudio() != null) {
            holder.getView(R.id.voiceImageFrame).setTag(R.layout.activity_main, item);
            holder.getView(R.id.voiceImageFrame).setOnClickListener(new AudioClickListener(this, context, holder));
            holder.getView(R.id.voiceImageFrame).setOnLongClickListener(v -> {
                showPopup(v);
                return true;
            });
            // The comment frame's click goes to onCommentClick with this row's item and holder.
            holder.getView(R.id.topicCommentFrame).setOnClickListener(new CommentClickListener(this, item, holder));
            ((TextView) holder.getView(R.id.voiceImageDuration)).setText(
                    VoiceAnimHelper.formatDuration(item.getComment().getAudio().getDuration()));
            holder.getView(R.id.voiceLayout).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.voiceLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Reads the item from the clicked view's tag, not from the holder, and preloads its audio
     * through AudioPlayerManager. On start, the shared animation is attached to this row's voice
     * icon and a NOTIFY_DATA_SET_CHANGED event is posted on RxBus; on stop, the animation is
     * detached. A comment without audio does nothing.
     */
    final void playAudio(final Context context, final BaseViewHolder holder, View view) {
        CommentItem item = (CommentItem) view.getTag(R.layout.activity_main);
        Audio audio = item.getComment().getAudio();
        if (audio != null) {
            AudioPlayerManager.getInstance().preload(context, "123", audio.getId(), new PlaybackHost(null) {
                @Override public void onStart() {
                    animationHelper.attachTo(holder.getView(R.id.voiceImage));
                    RxBusUtils.postEvent("NOTIFY_DATA_SET_CHANGED", (Object) "NOTIFY_DATA_SET_CHANGED");
                }

                @Override protected void onStop() {
                    animationHelper.detachFrom(holder.getView(R.id.voiceImage));
                }
            });
        }
    }


    /**
     * Does nothing unless a comment listener is set and the item has a comment; the listener gets
     * the holder's current adapter position.
     */
    final void onCommentClick(final CommentItem item, BaseViewHolder holder, View view) {
        if (commentListener != null) {
            Comment comment = item.getComment();
            if (comment != null) {
                commentListener.onItemClick(view, holder.getAdapterPosition(), comment);
            }
        }
    }

    /**
     * Reads the item from the view tag; a comment without an author gets no menu. The menu is
     * built with the base adapter's mContext and lists the item's action-menu entries.
     */
    private void showPopup(View v) {
        CommentItem item = (CommentItem) v.getTag(R.layout.activity_main);
        if (item.getComment().getAuthor() == null) return;
        if (popupDialog == null) {
            popupDialog = new PopupMenu(mContext);
        }
        popupDialog.showItems(v, item.getActionMenu().getItems());
    }

    /**
     * Replaces any earlier listener; passing null turns comment-click callbacks off, since
     * onCommentClick checks for null.
     */
    public void setCommentListener(ItemClickListener<Comment> listener) {
        this.commentListener = listener;
    }
}
