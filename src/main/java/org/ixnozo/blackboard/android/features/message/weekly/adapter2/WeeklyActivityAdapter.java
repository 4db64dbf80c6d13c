/*
 * Binds GrowthActivity items to item_weekly_activity rows that show the author, relative time,
 * optional tag, image grid, three-line text, vote, comment and share controls, an author-only
 * withdraw control and a comment preview. Each view needed later stores its GrowthActivity as a
 * tag under the R.layout.activity_main key, and the final click-handler methods read it back
 * through findActivity. Server calls go through GrowthRecordFacade. Withdraw and vote results are
 * announced as RxBus events with the record id, while a new comment is inserted into the held list
 * before the adapter refreshes itself. One TextChatDialog and one PopupMenu serve all rows.
 */
package org.ixnozo.blackboard.android.features.message.weekly.adapter2;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.rx.RxBusUtils;
import com.common.module.skin.SkinResources;
import com.common.module.view.dialog.CommonDialog;
import com.common.module.view.ToastUtils;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.GrowthRecordFacade;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.http.response.growth.GrowthActivityResponse;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.growth.GrowthActivity;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.message.punchcard.fragment.ShareBottomDialogFragment;
import org.ixnozo.blackboard.android.features.message.weekly.activity.WeeklyActivityDetailActivity;
import org.ixnozo.blackboard.android.features.message.weekly.comment.WeeklyCommentHelper;
import org.ixnozo.blackboard.android.support.share.ShareBean;
import org.ixnozo.blackboard.android.support.share.ShareHelper;
import org.ixnozo.blackboard.android.ui.dialog.TextChatDialog;
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;
import org.ixnozo.blackboard.android.ui.widget.GrowthGridView;
import org.ixnozo.blackboard.android.ui.widget.growth.GrowthReplyView;
import org.ixnozo.blackboard.android.utils.ClipboardUtils;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.DateUtils;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.NetworkUtils;
import org.ixnozo.blackboard.android.utils.ScreenUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

public class WeeklyActivityAdapter extends BaseAdapter {
    /**
     * Held by reference. getView indexes it by position and commentActivity adds comments to its
     * items in place, so the caller's list and this adapter see the same changes.
     */
    private List<GrowthActivity> activities = null;
    private FragmentActivity context;
    /**
     * Only the value 1 changes binding (tag text and plant icon); detail launches pass it on
     * unchanged.
     */
    private int mode;
    /**
     * Null until setActivityInfo is called. The withdraw confirmation reads its activity id, and
     * detail and share calls pass it along.
     */
    private GrowthActivityResponse.ActivityInfo activityInfo;
    /**
     * Stops a second vote from starting while one is pending. onVoteClick sets it; it is cleared
     * when the vote responds or fails, or straight away when no item is found or the network is
     * unavailable.
     */
    private boolean isVoting = false;
    /**
     * Single comment dialog for all rows. The row being commented on travels as the dialog's
     * target, set in onCommentClick and read back in its send listener.
     */
    private TextChatDialog inputDialog;
    /**
     * Created on the first long click and reused afterwards.
     */
    private PopupMenu actionDialog;

    public WeeklyActivityAdapter(FragmentActivity context, int mode, List<GrowthActivity> activities) {
        this.context = context;
        this.mode = mode;
        this.activities = activities;
        // Created up front so that getView, onCommentClick and dismissInputDialog can use it
        // without null checks.
        inputDialog = new TextChatDialog(context);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void dismissInputDialog() {
        // The input is cleared before dismissing, so the next comment starts from an empty field.
        inputDialog.clearInput();
        inputDialog.dismiss();
    }

    public void setActivityInfo(GrowthActivityResponse.ActivityInfo info) {
        activityInfo = info;
    }

    @Override
    public int getCount() {
        return activities.size();
    }

    @Override
    public Object getItem(int position) {
        return activities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed above a
        // row.
        return position;
    }

    /**
     * Reassigned on every getView call, so it points at whichever row was bound last. Lambdas
     * created during binding capture rowHolder instead.
     */
    private ViewHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_weekly_activity, null);

            holder = new ViewHolder();
            holder.avatar = convertView.findViewById(R.id.iv_avatar);
            holder.name = convertView.findViewById(R.id.tv_student_name);
            holder.time = convertView.findViewById(R.id.tv_published_time);
            holder.withdraw = convertView.findViewById(R.id.tv_withdraw);
            holder.images = convertView.findViewById(R.id.gridView);
            holder.content = convertView.findViewById(R.id.tv_expand_content);
            holder.totalContent = convertView.findViewById(R.id.tv_total_content);
            holder.tag = convertView.findViewById(R.id.tv_tag);
            holder.vote = convertView.findViewById(R.id.tv_vote);
            holder.comment = convertView.findViewById(R.id.tv_comment);
            holder.share = convertView.findViewById(R.id.tv_share);
            holder.commentLayout = convertView.findViewById(R.id.layout_comment);
            holder.replyView = convertView.findViewById(R.id.reply_view);
            holder.moreComments = convertView.findViewById(R.id.tv_more_content);

            // The holder is cached on the row view itself. Child views use the same key for their
            // item tags, which does not clash because those tags sit on different views.
            convertView.setTag(R.layout.activity_main, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.layout.activity_main);
        }

        GrowthActivity item = activities.get(position);
        // Rows with no content or no user are hidden and returned without being bound.
        if (item.getContent() == null || item.getContent().getUser() == null) {
            convertView.setVisibility(View.GONE);
            return convertView;
        }
        // A recycled row may come back hidden from an earlier empty item, so visibility is
        // restored before binding.
        convertView.setVisibility(View.VISIBLE);

        User student = item.getContent().getUser();
        ImageLoaderUtils.loadAvatar(context, student.getAvatar(), holder.avatar);
        holder.name.setText(student.getRealname());

        holder.time.setText(DateUtils.formatRelativeTime(item.getContent().getCreateTime()));
        // Other modes never touch the tag view, so it keeps its layout state.
        if (mode == 1) {
            holder.tag.setText(item.getContent().getTag());
            holder.tag.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.icon_plant), null, null, null);
        }
        // The withdraw control is shown and enabled only when the user id from Myself matches the
        // author's id. INVISIBLE rather than GONE keeps its space in the row.
        String userId = Myself.get().getUserId();
        holder.withdraw.setVisibility(userId.equals(student.getId()) ? View.VISIBLE : View.INVISIBLE);
        holder.withdraw.setEnabled(userId.equals(student.getId()));
        holder.withdraw.setTag(R.layout.activity_main, item);
        holder.withdraw.setOnClickListener(new AdapterClickListener(this));

        List<Image> imageData = item.getContent().getImages();
        // A null or empty image list hides the grid, but an empty non-null list still reaches
        // setData. The width is the screen width minus two 13 dp margins: for example, 1080 px
        // minus 2 × 39 px gives 1002 px at a density of 3.
        holder.images.setVisibility(imageData == null || imageData.isEmpty() ? View.GONE : View.VISIBLE);
        if (imageData != null) {
            holder.images.setData(imageData, ScreenUtils.getScreenWidth(context) - 2 * ContentUtils.dpToPx(13.0F), false);
            // Text clicks inside the grid go to onEmptyClick, which does nothing.
            holder.images.setTextViewClickListener(WeeklyActivityAdapter::onEmptyClick);
        }

        String data = item.getContent().getContent();
        if (!TextUtils.isEmpty(data)) {
            ContentUtils.setTextWithLinks(context, data, holder.content, holder.content.getTextColors());
            // Content is limited to three lines. The empty branch hides the views and this branch
            // shows the text again.
            holder.content.setMaxLines(3);
            holder.content.setVisibility(View.VISIBLE);
        } else {
            holder.content.setVisibility(View.GONE);
            holder.totalContent.setVisibility(View.GONE);
        }

        // Tagging the content view lets the long-click handler below resolve the row through
        // findActivity.
        holder.content.setTag(R.layout.activity_main, item);
        PopupMenu.trackTouchPosition(holder.content);
        holder.content.setOnClickListener(new IndexedPositionClickListener(this, position));
        // Returning false leaves the long click unconsumed. The popup appears only when the view
        // carries an item tag.
        holder.content.setOnLongClickListener(v -> {
            if (findActivity(v) != null) {
                GrowthActivity activity = findActivity(v);
                // One popup is shared by all rows; addItem replaces its single copy item on each
                // long click.
                if (actionDialog == null) {
                    actionDialog = new PopupMenu(context);
                }
                actionDialog.addItem(R.string.msg_copy, new ActivityClickListener(this, activity));
                actionDialog.showFromProvider(v);
            }
            return false;
        });
        boolean voted = item.isHasVote();
        holder.vote.setText(voted ? R.string.voted : R.string.punch_personal_detail_vote);
        Drawable drawable = SkinResources.getInstance().getDrawable(
                voted ? R.drawable.btn_activity_vote_sel : R.drawable.btn_activity_vote_nor);
        // setCompoundDrawables uses the drawable's bounds as given, so they are set from its
        // minimum size first; a drawable with empty bounds draws nothing.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.vote.setCompoundDrawables(drawable, null, null, null);
        holder.vote.setTag(R.layout.activity_main, item);
        holder.vote.setOnClickListener(new ViewActionClickListener(this));

        // The shared dialog gets a new send listener on every bind. Each listener behaves the same
        // way, because it reads the target from the dialog at send time rather than using this
        // row's item.
        inputDialog.setOnSendClickListener((v, text, templateId, templateType) -> {
            // There are two checks. Null or empty text is rejected before trim, which also keeps
            // trim from running on null. Whitespace-only text such as "  " is rejected after trim
            // reduces it to "".
            if (TextUtils.isEmpty(text)) {
                ToastUtils.show(R.string.input_text);
                return;
            }
            text = text.trim();
            if (TextUtils.isEmpty(text)) {
                ToastUtils.show(R.string.input_text);
                return;
            }
            Object target = inputDialog.getTarget();
            if (target != null) {
                GrowthActivity activity = (GrowthActivity) target;
                // A null replyTo and a comment id of 0 send a top-level comment on the record.
                if (activity.getContent() != null)
                    commentActivity(activity.getContent().getRecordId(), text, null, 0L);
            }
        });
        // The comment and share views are tagged like the vote and content views, so handlers that
        // use findActivity can resolve the row.
        holder.comment.setTag(R.layout.activity_main, item);
        holder.comment.setOnClickListener(new SecondaryActionClickListener(this));

        holder.share.setTag(R.layout.activity_main, item);
        holder.share.setOnClickListener(new PrimaryActionClickListener(this));

        convertView.findViewById(R.id.ll_root).setOnClickListener(new PositionActionClickListener(this, position));

        // The comment list is used without a null check, so it must not be null.
        final List<GrowthActivity.Comment> comments = activities.get(position).getComments();

        final ViewHolder rowHolder = holder;
        // replies to a comment in the list
        holder.replyView.getVoiceChatPopupWindow().setOnSendClickListener((v, text, target, templateType) -> {
            com.ixravel.logic.model.Comment comment = (com.ixravel.logic.model.Comment) target;
            if (comment != null) {
                text = text.trim();
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.show(R.string.input_text);
                    return;
                }
                // A fresh helper built from the item captured at bind time replaces the reply
                // model before the reply is sent.
                WeeklyCommentHelper helper = new WeeklyCommentHelper(context, "" + item.getContent().getRecordId(), item.canDelete());
                rowHolder.replyView.setReplyModel(helper);
                // replyTo is the id of the answered comment's author, or null when there is no
                // author. The comment id must be numeric, because Long.parseLong throws
                // NumberFormatException otherwise.
                commentActivity(item.getContent().getRecordId(), text, comment.getAuthor() == null ? null : comment.getAuthor().getId(), Long.parseLong(comment.getId()));
            }
        });

        // Each bind installs a helper for the current record, so a recycled reply view does not
        // keep the previous item's record id.
        holder.replyView.setReplyModel(new WeeklyCommentHelper(context,
                item.getContent() != null ? ("" + item.getContent().getRecordId()) : "",
                item.canDelete()));

        // getMeasuredWidth reports the width from the reply view's last measure pass.
        if (comments.size() > 0) {
            holder.replyView.setData(activities.get(position).getContent().getRecordId(),
                    comments,
                    10,
                    holder.replyView.getMeasuredWidth());
            holder.replyView.setVisibility(View.VISIBLE);
            holder.commentLayout.setVisibility(View.VISIBLE);
        } else {
            holder.replyView.setVisibility(View.GONE);
            holder.commentLayout.setVisibility(View.GONE);
        }

        // The link appears only when the comment count is above 10: for example, 11 shows it and
        // 10 hides it. The count comes from getCommentNum, not from the size of the loaded list.
        if (activities.get(position).getCommentNum() > 10) {
            holder.moreComments.setTag(R.layout.activity_main, item);
            holder.moreComments.setVisibility(View.VISIBLE);
            holder.moreComments.setOnClickListener(new PositionClickListener(this, position));
            holder.moreComments.setText(R.string.total_message);
        } else {
            holder.moreComments.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Opens a confirmation dialog. The row item is looked up from the view's tag only when confirm
     * is pressed; cancel just closes the dialog.
     */
    final void onWithdrawClick(View view) {
        ((CommonDialog.Builder) CommonDialogService.getInstance().createDialog(context).setTitle(R.string.tips_title))
                .setMessage(R.string.confirm_withdrawal_activity_record)
                .addButton(R.string.cancel, dialog -> dialog.close(), null)
                .addButton(R.string.confirm, dialog -> {
                    GrowthActivity item = findActivity(view);
                    if (item != null && item.getContent() != null) {
                        // activityInfo is dereferenced here, so setActivityInfo must have run
                        // before a withdraw is confirmed.
                        withdrawActivity(item.getContent().getRecordId(), activityInfo.getActivityId());
                    }
                    dialog.close();
                }, null)
                .show(context.getSupportFragmentManager(), "withdrawal_confirm_dialog");
    }

    /**
     * openDetailComments and openDetailView start the same screen with the same arguments.
     */
    final void openDetail(int position, View view) {
        WeeklyActivityDetailActivity.start(context, mode, activities.get(position), activityInfo);
    }

    final void onCopyClick(GrowthActivity item, View v) {
        // A null item or missing content yields "", which shows the message_copy_none toast just
        // as empty content does.
        String text = item != null && item.getContent() != null ? item.getContent().getContent() : "";
        if (StringHelper.isEmpty(text)) {
            ToastUtils.show(R.string.message_copy_none);
        } else {
            ClipboardUtils.copyText(context, text);
            ToastUtils.show(R.string.message_copy_successful);
        }
    }

    /**
     * No-op used as the grid's text click handler.
     */
    static final void onEmptyClick(View view) {}

    final void onVoteClick(View view) {
        // Taps that arrive while a vote is pending return immediately.
        if (isVoting) return;
        isVoting = true;
        GrowthActivity item = findActivity(view);
        // With no item or no network, isVoting is reset so that a later tap can try again.
        if (item != null && NetworkUtils.isNetworkAvailable(context)) {
            if (context instanceof BaseActivity) {
                voteActivity(findActivity(view).getContent().getRecordId());
            } else {
                ToastUtils.show(R.string.network_unavailable);
            }
        } else {
            isVoting = false;
        }
    }

    /**
     * For a tagged view, this always retargets the shared dialog to this row. The hint is set and
     * the dialog shown only if it is not already open, so an open dialog keeps its old hint while
     * sending to the new row.
     */
    final void onCommentClick(View view) {
        GrowthActivity item = findActivity(view);
        if (item != null) {
            inputDialog.setTarget(findActivity(view));
            if (!inputDialog.isShowing()) {
                if (findActivity(view).getContent() != null && findActivity(view).getContent().getUser() != null)
                    inputDialog.setHint(context.getString(R.string.comment_to_record, findActivity(view).getContent().getUser().getRealname()));
                inputDialog.show();
            }
        }
    }

    /**
     * The row item is looked up again from the view tag only when a share target is chosen. The
     * dialog is shown through the BaseActivity's fragment manager.
     */
    final void onShareClick(View view) {
        GrowthActivity item = findActivity(view);
        if (item != null) {
            List<ShareBean> list = ShareHelper.getShareTargets();
            ShareBottomDialogFragment dialog = ShareBottomDialogFragment.newInstance();
            dialog.setShares(list);
            dialog.setListener((view1, position, data) -> ShareHelper.shareGrowthActivity(context, findActivity(view), activityInfo, data));
            dialog.show(((BaseActivity) context).getSupportFragmentManager(), "WeeklyActivityAdapterShare");
        }
    }

    final void openDetailComments(int position, View view) {
        WeeklyActivityDetailActivity.start(context, mode, activities.get(position), activityInfo);
    }

    final void openDetailView(int position, View view) {
        WeeklyActivityDetailActivity.start(context, mode, activities.get(position), activityInfo);
    }

    /**
     * Returns null for views that were never tagged under R.layout.activity_main.
     */
    private GrowthActivity findActivity(View target) {
        if (target.getTag(R.layout.activity_main) != null)
            return (GrowthActivity) target.getTag(R.layout.activity_main);
        return null;
    }

    /**
     * A success leaves the adapter's list unchanged and posts DELETE_WEEK_WORK_SUCCESS with the
     * record id; a failed response only shows a toast.
     */
    private void withdrawActivity(final long id, long activityId) {
        GrowthRecordFacade.getInstance().deleteActivity(id, activityId).subscribe(new ValueListener.ValueListenerBase() {
            @Override
            public void onValue(Object response) {
                handleWithdrawResult((BooleanResponse) response);
            }

            public void handleWithdrawResult(BooleanResponse resp) {
                if (resp.isSuccessful()) {
                    ToastUtils.show(R.string.common_withdraw_success);
                    RxBusUtils.postEvent("DELETE_WEEK_WORK_SUCCESS", id);
                } else {
                    ToastUtils.show(R.string.common_failure);
                }
            }
        });
    }

    private void voteActivity(final long id) {
        // isVoting is cleared on both the response and the error path, so either outcome reopens
        // voting. The item's vote flag is not changed here; only VOTE_WEEK_WORK_SUCCESS is posted
        // with the record id.
        GrowthRecordFacade.getInstance().insertVote(id, 3600L).subscribe(new ValueListener.ValueListenerBase() {
            @Override
            public void onValue(Object response) {
                handleVoteResult((BooleanResponse) response);
            }

            public void handleVoteResult(BooleanResponse resp) {
                isVoting = false;
                if (resp.isSuccessful()) {
                    RxBusUtils.postEvent("VOTE_WEEK_WORK_SUCCESS", id);
                } else {
                    ToastUtils.show(R.string.common_failure);
                }
            }

            @Override
            public void onError(Throwable cause) {
                super.onError(cause);
                isVoting = false;
            }
        });
    }

    /**
     * Serves both top-level comments (replyTo null, commentId 0) and replies from the reply view.
     * The returned comment is prepended to the first item whose record id matches, that item's
     * count rises by one, and the list is redrawn.
     */
    private void commentActivity(final long id, final String content, String replyTo, long commentId) {
        GrowthRecordFacade.getInstance().insertComment(id, content, replyTo, commentId).subscribe(new ValueListener.ValueListenerBase() {
            @Override
            public void onValue(Object response) {
                handleCommentResult((GrowthActivity.Comment) response);
            }

            public void handleCommentResult(GrowthActivity.Comment resp) {
                for (GrowthActivity activity : activities) {
                    if (activity.getContent() != null && (id == activity.getContent().getRecordId())) {
                        // The item's comment list must accept additions. A record id that is not
                        // in the list leaves the adapter unchanged but still shows the success
                        // toast.
                        activity.getComments().add(0, resp);
                        activity.setCommentNum(activity.getCommentNum() + 1);
                        WeeklyActivityAdapter.this.notifyDataSetChanged();
                        break;
                    }
                }
                // Only a null replyTo closes the input dialog, and that includes replies to a
                // comment that has no author.
                if (replyTo == null) dismissInputDialog();
                ToastUtils.show(R.string.common_comment_success);
            }
        });
    }

    /**
     * The child views of one row, found once at inflation and reused whenever the row is recycled.
     */
    class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView time;
        TextView withdraw;
        TextView content;
        TextView totalContent;
        TextView tag;
        TextView vote;
        TextView comment;
        TextView share;
        TextView moreComments;
        GrowthGridView images;
        GrowthReplyView replyView;
        View commentLayout;
    }
}
