package org.ixnozo.blackboard.android.features.chat.conversation;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.baidu.mobstat.StatService;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.rx.RxBusUtils;
import com.common.module.skin.SkinResources;
import com.common.module.view.dialog.CommonDialog;
import com.common.module.view.dialog.CommonDialog.CommonDialogBuilder;
import com.common.module.view.ToastUtils;
import com.ixravel.commons.AppConfig;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.coremedia.core.AndroidUtilities;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.facade.PrivateChatFacade;
import com.ixravel.logic.http.request.UsersInClassroomRequest;
import com.ixravel.logic.http.request.privatechat.RemovePrivateChatConversationRequest;
import com.ixravel.logic.model.ChattingModel;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;
import com.ixravel.logic.statistics.StatisticTracker;

import java.util.Collections;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.chat.activity.PrivateChatRoomActivity;
import org.ixnozo.blackboard.android.features.chat.presenter.PrivateChattingListPresenter;
import org.ixnozo.blackboard.android.mvvm.BindingViewHolder;
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.DateUtils;
import org.ixnozo.blackboard.android.utils.FaceUtils;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.SpanUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

/**
 * Binds one private-chat conversation row. Views are reused, so every bind resets all text and
 * avatar before filling them, and each row's listeners are replaced with ones for its own model.
 */
public class ConversationViewHolder extends BindingViewHolder<ChattingModel> {

    private Context context;

    private TextView nameView;
    private TextView timeView;
    private TextView messageView;
    private TextView unreadCountView; // 未读消息数
    private TextView unreadOverflowView; //99+
    private ImageView avatarView;
    private boolean readOnly; // 只读的Slip列表项
    private PrivateChattingListPresenter presenter;
    /**
     * Guards against double taps while a chat is being opened. It is set only for a non-null model
     * and cleared on every path that finishes, including fetch error and completion.
     */
    private boolean clickInProgress = false;

    public ConversationViewHolder(View itemView, PrivateChattingListPresenter presenter, boolean readOnly) {
        super(itemView);

        context = itemView.getContext();

        this.presenter = presenter;
        nameView = itemView.findViewById(R.id.tv_nick_name);
        timeView = itemView.findViewById(R.id.tv_time);
        messageView = itemView.findViewById(R.id.tv_message);

        unreadCountView = itemView.findViewById(R.id.image_text_num);
        unreadOverflowView = itemView.findViewById(R.id.image_text_max_num);
        avatarView = itemView.findViewById(R.id.iv_person);

        this.readOnly = readOnly;
    }

    @Override
    public void bind(final ChattingModel model) {

        // Reset first, because a recycled row would otherwise keep the previous conversation's
        // avatar and text when the model or its user is null.
        avatarView.setImageDrawable(null);
        nameView.setText("");
        timeView.setText("");
        messageView.setText("");
        unreadCountView.setText("");
        unreadOverflowView.setText("");

        String avatar = null;

        if (model != null) {

            // Read-only rows never show a badge, whatever the unread count is.
            if (!readOnly) {
                if (model.getUnreadCount() > 0) {
                    String unreadCountReadable = StringHelper.formatBadgeCount(model.getUnreadCount());
                    // The overflow label uses a separate view, so exactly one of the two badge
                    // views is visible at a time.
                    if ("99+".equals(unreadCountReadable)) {
                        unreadOverflowView.setTypeface(AndroidUtilities.getNumberTypeFace());
                        unreadOverflowView.setText(unreadCountReadable);
                        unreadOverflowView.setVisibility(View.VISIBLE);
                        unreadCountView.setVisibility(View.GONE);
                    } else {
                        unreadCountView.setTypeface(AndroidUtilities.getNumberTypeFace());
                        unreadCountView.setText(unreadCountReadable);
                        unreadCountView.setVisibility(View.VISIBLE);
                        unreadOverflowView.setVisibility(View.GONE);
                    }
                } else {
                    unreadCountView.setVisibility(View.GONE);
                    unreadOverflowView.setVisibility(View.GONE);
                }
            } else {
                unreadCountView.setVisibility(View.GONE);
                unreadOverflowView.setVisibility(View.GONE);
            }

            PrivateChatMessage lastMessage = model.getLastMessage();

            String draftContent = "";
            if (model.getUser() == null) {
                nameView.setText("");
            } else {
                avatar = model.getUser().getAvatar();
                // Falls back to the real name when the display name is null or empty.
                nameView.setText(!TextUtils.isEmpty(model.getUser().getDisplayName()) ? model.getUser().getDisplayName() : model.getUser().getRealname());
                draftContent = PrivateChatFacade.getInstance().getDraftContent((model.getUser()).getId());
            }

            // A saved draft takes priority over the last message in the preview, shown with a
            // coloured draft prefix.
            if (StringUtils.isNotEmpty(draftContent)) {
                SpannableStringBuilder sb = new SpanUtils().append(context.getString(R.string.slip_draft)).setForegroundColor(SkinResources.getInstance().getColor(R.color.func_tip_text_color)).append(FaceUtils.toSpanned(draftContent)).create();
                messageView.setText(sb);
            } else if (lastMessage != null) {
                if (lastMessage.isRevoked()) {
                    messageView.setText(lastMessage.isFromMyself() ? R.string.slip_revoke_myself_tips : R.string.slip_revoke_opposite_tips);
                } else {
                    String lastContent = lastMessage.getContent();
                    // Media labels come before the text in a fixed order: image, audio, document,
                    // video. A message with both images and text shows the image label followed by
                    // the text.
                    StringBuilder sb = new StringBuilder();
                    if (lastContent == null) {
                        lastContent = "";
                    }
                    if (lastMessage.getImages() != null && !lastMessage.getImages().isEmpty()) {
                        sb.append(itemView.getContext().getString(R.string.image));
                    }
                    if (lastMessage.getAudio() != null) {
                        sb.append(context.getString(R.string.slip_audio));
                    }
                    if (lastMessage.getAttachments() != null && !lastMessage.getAttachments().isEmpty()) {
                        sb.append(context.getString(R.string.document));
                    }
                    if (lastMessage.getVideo() != null) {
                        sb.append(context.getString(R.string.video));
                    }
                    Spanned spanned = FaceUtils.toSpanned(sb.append(lastContent).toString());
                    messageView.setText(spanned);
                }
            }

            if (lastMessage != null) {
                // The time is left blank for read-only rows and for a create time of zero or less.
                if (!readOnly && lastMessage.getCreateTime() > 0) {
                    timeView.setText(DateUtils.formatRelativeTime(lastMessage.getCreateTime()));
                } else {
                    timeView.setText("");
                }
            }

        } else {  //model == null的时候
            messageView.setText("");
            timeView.setText("");
        }

        loadAvatar(avatarView, avatar);

        // A new listener is created on every bind so that a click acts on this model and not on
        // one left over from an earlier bind.
        itemView.setOnClickListener(new ConversationClickListener(this, model));
        itemView.setOnLongClickListener(v -> {
            if (!readOnly) {
                if (model != null) {
                    User user = model.getUser();
                    ((CommonDialogBuilder) CommonDialogService.getInstance().createDialog(context)
                            .setTitle(R.string.tips_title))
                            .setMessage(user != null ? context.getString(R.string.slip_delete_with_someone, user.getDisplayName()) : context.getString(R.string.slip_delete_tips))
                            .addButton(R.string.dialog_cancel, CommonDialog::dismiss, null)
                            .addButton(R.string.delete, commonDialog -> {
                                // Conversations with ids in the configured group list cannot be
                                // deleted. The dialog stays open after the toast.
                                if (user != null && AppConfig.instance.groupIds().contains(user.getId())) {
                                    ToastUtils.show(R.string.cannot_delete_customer);
                                    return;
                                }
                                RemovePrivateChatConversationRequest removePrivateChatConversationRequest = new RemovePrivateChatConversationRequest();
                                removePrivateChatConversationRequest.setParticipantIds(Collections.singletonList(model.getParticipantId()));
                                // The removal is passed an empty id when the user is null.
                                presenter.removeConversation(removePrivateChatConversationRequest, user != null ? user.getId() : "");
                                commonDialog.dismiss();
                            }, null)
                            .show(((FragmentActivity) context).getSupportFragmentManager(), "PrivateChattingListFragmentDialog");
                }
            }
            // Always consumes the long press, so a normal click does not also fire after it.
            return true;
        });
        if (model != null) {
            setStatusIcon(messageView, model.getLastMessage());
        }
    }

    /**
     * Opens the chat room for the conversation. If the model has no user, it first tries the local
     * classroom cache and then fetches from the server.
     */
    final void onConversationClick(final ChattingModel model, View view) {
        if (clickInProgress) {
            return;
        }

        if (model != null) {
            clickInProgress = true;
            StatService.onEvent(context, "nav_slip_select_contact", context.getResources().getString(R.string.slip_click_to_chat));
            User user = model.getUser();
            if (user == null) {
                user = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(model.getParticipantId(), model.getClassroomId());
                if (user == null) { // user not fetched
                    UsersInClassroomRequest request = new UsersInClassroomRequest(model.getClassroomId(),
                                    Collections.singletonList(model.getParticipantId()));
                    ClassroomFacade.getInstance().fetchUsersInClassroom(request)
                            .addObserver(new LoadingDialogCallback())
                            .subscribe(new ValueListener.ValueListenerBase() {
                                @Override
                                public void onValue(Object result) {
                                    onValue((List<User>) result);
                                }

                                public void onValue(List<User> fetchedUsers) {
                                    // An empty result leaves clickInProgress set until onComplete
                                    // or onError clears it.
                                    if (!fetchedUsers.isEmpty()) {
                                        // The fetched user is stored on the model so later clicks
                                        // skip the fetch.
                                        model.setUser(fetchedUsers.get(0));
                                        reportChatOpened(fetchedUsers.get(0));
                                        PrivateChatRoomActivity.start(context, fetchedUsers.get(0));
                                        clickInProgress = false;
                                    }
                                }

                                @Override
                                public void onError(Throwable error) {
                                    super.onError(error);
                                    clickInProgress = false;
                                }

                                @Override
                                public void onComplete() {
                                    super.onComplete();
                                    clickInProgress = false;
                                }
                            });
                } else {
                    reportChatOpened(user);
                    PrivateChatRoomActivity.start(context, user);
                    clickInProgress = false;
                }
            } else {
                reportChatOpened(user);
                PrivateChatRoomActivity.start(context, user);
                clickInProgress = false;
            }
            // Posted straight after the fetch starts, without waiting for the chat room to open.
            RxBusUtils.postEvent("PRVATE_CHATTING_SEARCH_QUIT", true);
        }
    }

    private void reportChatOpened(User receiver) {
        // Only muted conversations are tracked.
        if (PrivateChatFacade.getInstance().isMutedConversation(receiver.getId())) {
            StatisticTracker.track("MainActivity", "PrivateChattingListFragment",
                    null, StringHelper.isNotBlank(receiver.getDisplayName()) ? receiver.getDisplayName() : receiver.getRealname(),
                    context.getString(R.string.assistant_20067_4));
        }
    }

    /**
     * Shows a warning icon when the last message was shielded or failed. A resource id of 0 clears
     * any icon left from a recycled row.
     */
    protected void setStatusIcon(TextView nameView, PrivateChatMessage message) {
        int resId = 0;
        boolean isNewMessageBlocked = message != null &&
                (message.getStatus() == PrivateChatMessage.Status.SHIELD_PRIVATE_CHAT || message.getStatus() == PrivateChatMessage.Status.FAILED);
        if (isNewMessageBlocked) {
            resId = R.drawable.icon_16px_warning;
        }

        ContentUtils.setLeftIcon(nameView, resId);
        nameView.setCompoundDrawablePadding((int) nameView.getResources().getDimension(R.dimen.space_small_4));
    }

    private void loadAvatar(ImageView avatarImage, String url) {
        ImageLoaderUtils.loadAvatar(context, url, avatarImage);
    }
}
