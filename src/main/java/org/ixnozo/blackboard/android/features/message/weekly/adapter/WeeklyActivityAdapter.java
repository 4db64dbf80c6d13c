/*
 * Binds one weekly growth activity record and its comments into a WeeklyDetailView and carries out
 * the vote, share, withdraw, copy, reply and comment actions on it. bindData wires the reply
 * dialog's send handler, gives the view two row binders (the activity body and each reply), shows
 * the header and the comments already held, then starts loadActivity, whose result replaces
 * growthActivity and refreshes the header and comments. The small listener classes in this package
 * hold the adapter and route taps back to its package-private methods. Network calls go through
 * GrowthRecordFacade, and their results update shared state: the voting flag, the growthActivity,
 * its comment list and the reply dialog.
 */
package org.ixnozo.blackboard.android.features.message.weekly.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.rx.RxBusUtils;
import com.common.module.skin.SkinResources;
import com.common.module.view.ToastUtils;
import com.common.module.view.dialog.CommonDialog;
import com.ixravel.commons.Logger2;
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
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.features.message.punchcard.fragment.ShareBottomDialogFragment;
import org.ixnozo.blackboard.android.features.message.weekly.base.BaseWeeklyPresenter;
import org.ixnozo.blackboard.android.features.message.weekly.comment.CommentMenuDialog;
import org.ixnozo.blackboard.android.features.message.weekly.comment.WeeklyCommentHelper;
import org.ixnozo.blackboard.android.features.message.weekly.widget.WeeklyDetailView;
import org.ixnozo.blackboard.android.support.share.ShareBean;
import org.ixnozo.blackboard.android.support.share.ShareHelper;
import org.ixnozo.blackboard.android.ui.dialog.CommentInputDialog;
import org.ixnozo.blackboard.android.ui.dialog.menu.MenuProvider;
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;
import org.ixnozo.blackboard.android.ui.widget.GrowthGridView;
import org.ixnozo.blackboard.android.utils.ClipboardUtils;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.DateUtils;
import org.ixnozo.blackboard.android.utils.FaceUtils;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.NetworkUtils;
import org.ixnozo.blackboard.android.utils.ScreenUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

public class WeeklyActivityAdapter extends BaseWeeklyPresenter {

    private FragmentActivity activity;
    private int type;
    private GrowthActivity growthActivity;
    private String userId;
    private Context context;
    private CommentInputDialog replyDialog;
    private PopupMenu copyMenu;
    private PopupMenu commentMenu;
    private boolean voting;
    private int position;
    private GrowthActivityResponse.ActivityInfo activityInfo;
    /**
     * Both colors are written into HTML font tags by buildCommentText: this one for names,
     * grayColor for the reply label and the comment text.
     */
    private String textColor = "#2B2B2B";
    private String grayColor = "#909090";

    /**
     * The position value is handed to view.setup and also decides whether bindData sets the
     * header; -1 skips it.
     */
    private WeeklyActivityAdapter(FragmentActivity activity, WeeklyDetailView view, GrowthActivity  growthActivity, int type, GrowthActivityResponse.ActivityInfo activityInfo, int position) {
        super(view);
        this.activity = activity;
        this.type = type;
        this.growthActivity = growthActivity;
        // Read once here; later compared with a record author to show withdraw and with a comment
        // sender to block replying to yourself.
        userId = Myself.get().getUserId();
        context = view.getContext();
        // One dialog serves every reply; reply() swaps its target comment, and the send handler
        // reads that target back.
        replyDialog = new CommentInputDialog(context);
        this.position = position;
        this.activityInfo = activityInfo;
    }


    /**
     * Forwards the body layout resource id into the position slot, so this path calls setHeader
     * unless that id equals -1.
     */
    public WeeklyActivityAdapter(FragmentActivity activity, WeeklyDetailView view, GrowthActivity  growthActivity, int type, GrowthActivityResponse.ActivityInfo activityInfo) {
        this(activity, view, growthActivity, type, activityInfo, R.layout.layout_weekly_activity_body);

    }
    public GrowthActivity getGrowthActivity(){
        return growthActivity;
    }

    @Override
    public void bindData() {
        // Text that is empty, or only whitespace (e.g. "   " passes the first check, trims to ""
        // and fails the second), shows a toast. Otherwise the comment is posted to the record,
        // addressed to the sender of the target comment and linked to that comment's id.
        replyDialog.setOnSendListener((view, content, target, attachInfo) -> {
            if (TextUtils.isEmpty(content)) {
                ToastUtils.show(R.string.input_text);
            } else {
                content = content.trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.show(R.string.input_text);
                } else {
                    GrowthActivity.Comment comment = (GrowthActivity.Comment) target;
                    if (growthActivity != null && growthActivity.getContent() != null && comment != null && comment.getSender() != null) {
                        this.addComment(growthActivity.getContent().getRecordId(), content, comment.getSender().getId(), comment.getId());
                    }

                }
            }
        });

        // setup takes the position, the binder for the activity body, the reply row layout and the
        // binder for each reply row.
        view.
                setup(position, (holder, item) -> {
                        holder.itemView.setBackgroundColor(SkinResources.getInstance().getColor2(R.color.growth_bg_color));
                        // Padding is in raw pixels, not dp.
                        holder.itemView.setPadding(15, 15, 15, 15);
                        GrowthActivity data = (GrowthActivity) item;
                        ImageView ivAvatar = holder.getView(R.id.iv_avatar);
                        TextView tvTag = holder.getView(R.id.tv_tag);
                        TextView tvName = holder.getView(R.id.tv_name);
                        TextView tvTime = holder.getView(R.id.tv_time);
                        TextView tvWithDraw = holder.getView(R.id.tv_withdraw);
                        GrowthGridView gridView = holder.getView(R.id.gridView);
                        TextView contentText = holder.getView(R.id.tv_content);
                        TextView voteText = holder.getView(R.id.tv_vote);
                        TextView commentText = holder.getView(R.id.tv_comment);
                        TextView shareText = holder.getView(R.id.tv_share);
                        // Errors while binding are logged rather than thrown. A null item throws
                        // at isHasVote, so the vote button keeps whatever text and listener it
                        // had.
                        try {

                            boolean valid = data != null && data.getContent() != null;
                            boolean valid2 = valid && data.getContent().getUser() != null;


                            if (valid2) ImageLoaderUtils.loadAvatar(context, data.getContent().getUser().getAvatar(), ivAvatar);
                            tvName.setText(valid2 ? data.getContent().getUser().getRealname() : "");

                            // Fills the text from the adapter's own growthActivity, not from the
                            // bound item.
                            bindContent(context, contentText);
                            tvTime.setText(valid ? DateUtils.formatRelativeTime(data.getContent().getCreateTime()) : "");


                            List<Image> images = valid ? data.getContent().getImages() : null;
                            boolean validImg = images != null && !images.isEmpty();
                            if (validImg) {
                                gridView.setVisibility(View.VISIBLE);
                                // The grid is given the screen width less 13 dp on each side; at
                                // density 3 on a 1080 px screen that is 1080 - 2*39 = 1002 px.
                                int totalWidth = ScreenUtils.getScreenWidth(context) - ContentUtils.dpToPx(13.0F) * 2;
                                gridView.setData(images, totalWidth, true);
                            } else {
                                gridView.setVisibility(View.GONE);
                            }

                            tvTag.setText(valid ? data.getContent().getTag() : "");
                            // Only type 1 gets the plant icon left of the tag; for other types
                            // this line does nothing.
                            if (type == 1) tvTag.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.icon_plant), null, null, null);

                            boolean hasVote = data.isHasVote();
                            voteText.setText(hasVote ? R.string.voted : R.string.punch_personal_detail_vote);
                            Drawable drawable = SkinResources.getInstance().getDrawable2(hasVote ? R.drawable.btn_activity_vote_sel : R.drawable.btn_activity_vote_nor);
                            // setCompoundDrawables draws a drawable at its own bounds, so without
                            // this setBounds call the icon would have zero size.
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            voteText.setCompoundDrawables(drawable, null, null, null);
                            voteText.setOnClickListener(new VoteClickListener(this, data));

                        } catch (Exception e) {
                            Logger2.logStackTrace(e);
                        }

                        // The comment button opens no input here; it only posts the IM bus event.
                        commentText.setOnClickListener(ImClickListener.INSTANCE);

                        ((TextView) holder.getView(R.id.tv_content)).setMaxLines(100);
                        shareText.setOnClickListener(new ShareClickListener(this, data));
                        if (data != null && data.getContent() != null && data.getContent().getUser() != null) {
                            // Only the record's author sees withdraw; INVISIBLE keeps its space in
                            // the layout. With no author known, visibility and enabled state are
                            // left as they were.
                            tvWithDraw.setVisibility(userId.equals(data.getContent().getUser().getId()) ? View.VISIBLE : View.INVISIBLE);
                            tvWithDraw.setEnabled(userId.equals(data.getContent().getUser().getId()));
                        }

                        // The listener is set on every item, but a disabled view gets no click, so
                        // only the author can reach withdraw.
                        tvWithDraw.setOnClickListener(new WithdrawClickListener(this, data));

                }, R.layout.item_growth_reply, (holder, item) -> {
                    GrowthActivity.Comment comment = (GrowthActivity.Comment) item;
                    ImageView ivAvatar = (ImageView) holder.getView(R.id.iv);
                    ivAvatar.setVisibility(View.VISIBLE);
                    // A comment without a sender gets no avatar; this binder has no catch.
                    if (comment.getSender() != null) ImageLoaderUtils.loadAvatar(context, comment.getSender().getAvatar(), ivAvatar);
                    holder.setVisible(R.id.v, true);
                    Spanned text = buildCommentText(comment);

                    TextView textview = (TextView) holder.getView(R.id.tv);
                    PopupMenu.trackTouchPosition(textview);
                    // getDimension returns pixels, so the size is set with the pixel unit to avoid
                    // scaling it a second time.
                    textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainApplication.instance.getResources().getDimension(R.dimen.big_textsize));
                    textview.setPadding(1, 0, 10, 0);
                    textview.setText(text);
                    // The comment is stored on the view under this key; reply and the long-press
                    // handler read it back, so each acts on the comment the row shows now.
                    textview.setTag(R.layout.activity_main, comment);
                    // Long-press builds a fresh comment menu and helper from the adapter's current
                    // record and delete rights. Returning true consumes the press, so the reply
                    // click does not fire as well.
                    textview.setOnLongClickListener(v -> {
                        CommentMenuDialog dialog = new CommentMenuDialog(growthActivity.getContent().getRecordId(), growthActivity.canDelete());
                        WeeklyCommentHelper helper = new WeeklyCommentHelper(context, String.valueOf(growthActivity.getContent().getRecordId()), growthActivity.canDelete());
                        dialog.setHelper(helper);
                        GrowthActivity.Comment comm = (GrowthActivity.Comment) v.getTag(R.layout.activity_main);
                        dialog.setModel(comm);
                        showCommentMenu(v, dialog);
                        return true;
                    });

                    // A new reply listener is made per bind; it finds its comment through the view
                    // tag, not through a field.
                    textview.setOnClickListener(new ReplyClickListener(this));
                }
        );

        if (position != -1) {
            view.setHeader(growthActivity);
        }

        // Shows the comments already held at once; loadActivity later replaces them with the
        // server's copy.
        List<GrowthActivity.Comment> comments = growthActivity.getComments();
        view.setCommentDatas(comments);
        if (growthActivity != null && growthActivity.getContent() != null) loadActivity(growthActivity.getContent().getRecordId());

    }


    /**
     * The voting flag drops repeat taps until the request answers. With no network it stays false
     * and only a toast is shown. The view argument is not read.
     */
    final void vote(GrowthActivity growthActivity, View view) {
        if (voting) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable(MainApplication.instance)) {
            voting = true;
            // Goes to the private vote(long) overload, which sends the request and clears voting
            // again.
            vote(growthActivity.getContent().getRecordId());
        } else {
            ToastUtils.show(R.string.network_unavailable);
        }
    }

    /**
     * Posts the WEEKLY_OPEN_IM event on the RxBus with the same string as payload; the view is not
     * read.
     */
    final static void openIm(View view) {
        RxBusUtils.postEvent("WEEKLY_OPEN_IM", (Object) "WEEKLY_OPEN_IM");

    }

    /**
     * The picked target shares the item passed in, with the adapter's activityInfo. The fragment
     * manager is taken by casting context, so the view must be hosted in a BaseActivity.
     */
    final void share(GrowthActivity growthActivity, View view) {
        List<ShareBean> shareBeans = ShareHelper.getShareTargets();
        ShareBottomDialogFragment dialog = ShareBottomDialogFragment.newInstance();
        dialog.setShares(shareBeans);
        dialog.setListener((dialog1, position, entity) -> ShareHelper.shareGrowthActivity(activity, growthActivity, activityInfo, entity));
        dialog.show(((BaseActivity) context).getSupportFragmentManager(), "WeeklyActivityAdapterShare");
    }

    /**
     * Shows a confirm dialog; confirm deletes the item's record under activityInfo's activity id
     * and closes the dialog, cancel only closes it.
     */
    final void withdraw(GrowthActivity growthActivity, View view) {
        CommonDialog.CommonDialogBuilder builder = (CommonDialog.CommonDialogBuilder) CommonDialogService.getInstance().createDialog(activity).setTitle(R.string.tips_title);
        builder.setMessage(R.string.confirm_withdrawal_activity_record).addButton(R.string.confirm, dialog -> {
            withdrawRecord(growthActivity.getContent().getRecordId(), activityInfo.getActivityId());
            dialog.close();
        }, null).addButton(R.string.cancel, CommonDialog::close, null).show(activity.getSupportFragmentManager(), "withdrawal_dialog");
    }

    /**
     * Taps on your own comment do nothing. The target is always replaced, but the hint is set only
     * while the dialog is closed, so an open dialog keeps its earlier hint.
     */
    final void reply(View view) {
        GrowthActivity.Comment comment = (GrowthActivity.Comment) view.getTag(R.layout.activity_main);
        if (userId.equals(comment.getSender().getId())) {
            return;
        }
        replyDialog.setTarget(comment);
        if (!replyDialog.isShowing()) {
            replyDialog.setHintText(MainApplication.instance.getString(R.string.reply_to, comment.getSender().getRealname()));
        }
        replyDialog.show();
    }

    /**
     * The menu is built lazily; dismissing it clears the row background and drops the menu, so the
     * next long-press builds a new one.
     */
    private void showCommentMenu(View view, MenuProvider menuProvider) {
        if (commentMenu == null) {
            commentMenu = new PopupMenu(context);
        }
        commentMenu.setProvider(menuProvider);
        commentMenu.setOnDismissListener(() -> {
            view.setBackgroundResource(0);
            commentMenu = null;
        });
        commentMenu.showFromProvider(view);
    }

    /**
     * Sets the adapter's record text with links and a long-press that shows a copy menu item.
     * Returning false leaves the long-press unconsumed.
     */
    private void bindContent(Context context, TextView contentText) {
        if (growthActivity != null && growthActivity.getContent() != null) {
            ContentUtils.setTextWithLinks(context, growthActivity.getContent().getContent(), contentText, contentText.getTextColors());
        }
        PopupMenu.trackTouchPosition(contentText);
        contentText.setOnLongClickListener(v -> {
            if (v != null) {
                if (copyMenu == null) copyMenu = new PopupMenu(context);
                copyMenu.addItem(R.string.msg_copy, new CopyClickListener(this, context));
                copyMenu.showFromProvider(v);
            }
            return false;
        });
    }


    /**
     * Copies the adapter's current record text, not a bound item's; empty text only gives a toast.
     */
    final void copyContent(Context context, View v ) {
        String content = growthActivity.getContent().getContent();
        if (StringHelper.isEmpty(content)) {
            ToastUtils.show(R.string.message_copy_none);
        } else {
            ClipboardUtils.copyText(context, content);
            ToastUtils.show(R.string.message_copy_successful);
        }
    }


    /**
     * With text, the result is the sender name on its own line, then, if there is a receiver, a
     * gray reply label and the receiver name, then the gray text, led by a space when a receiver
     * is present. Without text it is just the reply label and receiver name, or else the sender
     * name alone. A 15-character name shows as its first 12 characters plus "...".
     */
    private Spanned buildCommentText(GrowthActivity.Comment comment) {
        // Names longer than 12 characters are shortened with an ellipsis.
        String username = "";
        User sender = comment.getSender();
        if (sender != null) {
            username = sender.getRealname();
            if (username != null && username.length() > 12)
                username = username.substring(0, 12) + "...";
         }

        String reUsername = "";
        User receiver = comment.getReceiver();
        // A comment on the work itself parses with an empty receiver (no id): no "reply" line then.
        if (receiver != null && StringHelper.isNotBlank(receiver.getId())) {
            reUsername = receiver.getRealname();
            if (reUsername != null && reUsername.length() > 12)
                reUsername = reUsername.substring(0, 12) + "...";
            reUsername = ContentUtils.appendColon(reUsername);
        }
        String content = comment.getContent();
        if (StringHelper.isNotBlank(content)) {
            String author = "<html><font color=" + textColor + ">" + username + "</font><br>";
            String reply = "";
            if (!TextUtils.isEmpty(reUsername)) {
                reply = "<font color=" + grayColor + ">" + context.getString(R.string.reply) + "</font><font color=" + textColor + ">" + reUsername + "</font>";
            }
            content = FaceUtils.toHtml(content);
            content = "<font color=" + grayColor + ">" + (StringHelper.isNotBlank(reUsername) ? "&nbsp;" : "") + content + "</font></html>";
            return FaceUtils.toSpannedHtml(new StringBuilder().append(author).
                    append(!TextUtils.isEmpty(reply)? reply: "" ).append(content).toString());
        }


        username = !TextUtils.isEmpty(reUsername) ? "<html><font color=" + grayColor + ">" + context.getString(R.string.reply) + "</font><font color=" + textColor + ">" + reUsername + "</font></html>" : "<html><font color=" + textColor + ">" + username + "</font></html>";
        return FaceUtils.toSpannedHtml(username);
    }


    /**
     * On success it toasts and posts DELETE_WEEK_WORK_SUCCESS with the record id; on failure it
     * only toasts. Errors fall to the base listener.
     */
    private void withdrawRecord(final long id, final long activityId) {
        GrowthRecordFacade.getInstance().deleteActivity(id, activityId).subscribe(new ValueListener.ValueListenerBase() {
            @Override
            public void onValue(Object value) {
                handleResponse((BooleanResponse) value);
            }

            public void handleResponse(BooleanResponse response) {
                if (response.isSuccessful()) {
                    ToastUtils.show(R.string.common_withdraw_success);
                    RxBusUtils.postEvent("DELETE_WEEK_WORK_SUCCESS", id);
                } else {
                    ToastUtils.show(R.string.common_failure);
                }

            }
        });
    }

    /**
     * The second argument to insertVote is passed unchanged.
     */
    private void vote(final long recordId) {

        GrowthRecordFacade.getInstance().insertVote(recordId, 3600L).subscribe(new ValueListener.ValueListenerBase() {
            @Override
            public void onValue(Object value) {
                handleResponse((BooleanResponse) value);
            }

            public void handleResponse(BooleanResponse response) {
                // On a successful response the local flag is toggled rather than read from the
                // server.
                voting = false;
                // voting is cleared first, so a failed vote can be retried at once.
                if (!response.isSuccessful()) {
                    ToastUtils.show(R.string.common_failure);
                    return;
                }
                RxBusUtils.postEvent("VOTE_WEEK_WORK_SUCCESS", recordId);
                // Flips the adapter's own growthActivity, which loadActivity may have replaced,
                // and redraws the view.
                growthActivity.setHasVote(!growthActivity.isHasVote());
                view.notifyDataChanged();
                ToastUtils.show(R.string.common_vote_success);
            }

            @Override
            public void onError(Throwable throwable) {
                // Clears voting on error too; without this, later votes would be ignored.
                super.onError(throwable);
                voting = false;
            }
        });
    }

    /**
     * Called from the send handler. On success the new comment goes to index 0 of the held list,
     * so it shows first, and the dialog is cleared and closed.
     */
    public void addComment(final long recordId, final String content, final String receiverId,final long  reId) {
        GrowthRecordFacade.getInstance().insertComment(recordId,content,  receiverId, reId).subscribe(new ValueListener.ValueListenerBase() {
            @Override
            public void onValue(Object value) {
                handleComment((GrowthActivity.Comment) value);
            }

            public void handleComment(GrowthActivity.Comment comment) {
                List<GrowthActivity.Comment> comments = growthActivity.getComments();
                comments.add( 0, comment);
                growthActivity.setComments(comments);
                view.setCommentDatas(comments);
                replyDialog.clearInput();
                replyDialog.dismiss();
                ToastUtils.show(R.string.common_comment_success);

            }
        });
    }

    /**
     * The loaded record replaces growthActivity, so later vote, copy and comment actions use it.
     * Listeners bound earlier keep the item they were made with.
     */
    private void loadActivity(final long recordId) {
        GrowthRecordFacade.getInstance().findActivityOne(recordId).subscribe(new ValueListener.ValueListenerBase() {
            @Override
            public void onValue(Object value) {
                handleActivity((GrowthActivity) value);
            }

            public void handleActivity(GrowthActivity activity) {
                growthActivity = activity;
                view.setHeaderChanged(growthActivity);
                List<GrowthActivity.Comment> comments = growthActivity.getComments();
                view.setCommentDatas(comments);

            }
        });
    }


    /**
     * Nothing to release; the adapter holds no subscription or resource here.
     */
    @Override
    public void release() {

    }
}
