/*
 * Shows the discussion of one topic: a scrolling list of topic messages with their comments and
 * likes, a bottom input bar for sending text, images, recordings, video or files, and a sheet for
 * replying to a message or one of its comments. onCreate reads the Message from the arguments and
 * takes its Topic. The view then binds that message to a ChatPresenter, which pushes pages back
 * through showMessages; showMessages diffs each page into the messages list that the adapter also
 * holds. RxBus subjects, an EventBus and observable managers update or remove messages and
 * comments in that list in place and then notify the adapter. Click handlers first store the
 * target message or comment in fields such as replyTarget, pendingMessage and pendingComment, and
 * the later send, delete and activity-result code reads them from there. The draft text is saved
 * under the topic id on pause and restored when the view is built.
 */
package org.ixnozo.blackboard.android.features.message.topic.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mobstat.StatService;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.module.facade.base.ui.ActivityStack;
import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.facade.service.impl.BottomDialogService;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.region.DensityUtils;
import com.common.module.rx.RxBusUtils;
import com.common.module.view.dialog.BottomDialog;
import com.common.module.view.dialog.CommonDialog;
import com.common.module.view.ToastUtils;
import com.google.common.collect.Lists;
import com.melnykov.fab.FloatingActionButton;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.commons.StringUtils;
import com.ixravel.logic.chathelper.MessagePermissions;
import com.ixravel.logic.model.Homework;
import com.ixravel.logic.model.PunchCard;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.MessageFacade;
import com.ixravel.logic.facade.MiscFacade;
import com.ixravel.logic.facade.TopicMessageManager;
import com.ixravel.logic.http.request.PublishCommentRequest;
import com.ixravel.logic.http.request.topic.DeleteTopicCommentRequest;
import com.ixravel.logic.http.response.MessageContent;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Comment;
import com.ixravel.logic.model.Comments;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.Like;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.Topic;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.template.CommentTemplate;
import com.ixravel.logic.model.topic.TopicMessage;
import com.ixravel.logic.present.MessageFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.BiCallback;
import org.ixnozo.blackboard.android.entity.Payload;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.features.chat.widget.ChatToolView;
import org.ixnozo.blackboard.android.features.growth.activity.EditReasonActivity;
import org.ixnozo.blackboard.android.features.message.common.helper.MessageListLoader;
import org.ixnozo.blackboard.android.features.message.survey.widget.BlankFillView;
import org.ixnozo.blackboard.android.features.message.topic.activity.ChatSpeechDetailsActivity;
import org.ixnozo.blackboard.android.features.message.topic.activity.TopicNoticeMsgActivity;
import org.ixnozo.blackboard.android.features.message.topic.item.TopicMessageAdapter2;
import org.ixnozo.blackboard.android.features.message.topic.chat.presenter.ChatPresenter;
import org.ixnozo.blackboard.android.features.message.topic.callback.TopicView;
import org.ixnozo.blackboard.android.features.message.topic.widget.TextChatSheet;
import org.ixnozo.blackboard.android.model.CommentInfo;
import org.ixnozo.blackboard.android.model.EditImageResult;
import org.ixnozo.blackboard.android.model.RemoveCommentEvent;
import org.ixnozo.blackboard.android.model.draft.MsgDraft;
import org.ixnozo.blackboard.android.mvp.BasePresenter;
import org.ixnozo.blackboard.android.support.album.AlbumActivity;
import org.ixnozo.blackboard.android.support.album.model.AlbumImage;
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager;
import org.ixnozo.blackboard.android.support.audio.dialog.ReplyRecordDialog;
import org.ixnozo.blackboard.android.support.audio.module.RecordFile;
import org.ixnozo.blackboard.android.support.audio.widget.AddUltimateRecordBottomView;
import org.ixnozo.blackboard.android.support.file.fileAction.ConfirmWithDescriber;
import org.ixnozo.blackboard.android.support.flutter.CommentUrlBuilder;
import org.ixnozo.blackboard.android.support.flutter.FlutterRouter;
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity;
import org.ixnozo.blackboard.android.support.media.activity.ImagePreviewPagerActivity;
import org.ixnozo.blackboard.android.support.media.fragment.MediaBaseFragment;
import org.ixnozo.blackboard.android.support.video.compress.ChooseListenerRegistry;
import org.ixnozo.blackboard.android.ui.dialog.ActionSheetDialog;
import org.ixnozo.blackboard.android.ui.dialog.PraiseDialog;
import org.ixnozo.blackboard.android.ui.dialog.ReleaseMessageDialog;
import org.ixnozo.blackboard.android.ui.dialog.menu.HorizontalPopup;
import org.ixnozo.blackboard.android.ui.dialog.menu.MenuProvider;
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;
import org.ixnozo.blackboard.android.ui.dialog.menu.TopicMessageMenu;
import org.ixnozo.blackboard.android.ui.event.EndSmoothLayoutManager;
import org.ixnozo.blackboard.android.ui.widget.TextChatBar;
import org.ixnozo.blackboard.android.ui.widget.scroll.EndlessScrollListener;
import org.ixnozo.blackboard.android.utils.ClipboardUtils;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.FaceUtils;
import org.ixnozo.blackboard.android.utils.JsonUtils;
import org.ixnozo.blackboard.android.utils.LogUtils;
import org.ixnozo.blackboard.android.utils.NetworkUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

/**
 * Acts as the view for ChatPresenter through TopicView and receives menu picks through
 * TopicMessageMenu.Callback. Most fields hold either widgets wired once in initView or state that
 * links a tap to the later send or delete it triggers.
 */
public class TopicFragment extends MediaBaseFragment implements TopicView, TopicMessageMenu.Callback {
    private String topicId;
    private AddUltimateRecordBottomView recordBottomView;
    private ImageView loadingView;
    /**
     * Guards onSpeechSelected: it is cleared when the record dialog opens and set again 1000 ms
     * later, so taps inside that second open nothing.
     */
    private boolean praiseEnabled = true;
    /**
     * Passed by onSpeechSelected to showPraiseSheet, which attaches the audio callback only when
     * its argument equals this value, so that call always attaches it.
     */
    private int pageSize = 2;
    private ChatToolView chatToolView;
    private TextView sendButton;
    private Topic topic;
    private Message message;
    /**
     * The same list instance is handed to the adapter, so showMessages clears and refills it
     * rather than assigning a new list.
     */
    private List<TopicMessage> messages = new ArrayList<>();
    public FragmentCallback callback;
    private EndSmoothLayoutManager layoutManager;
    private RecyclerView recyclerView;
    public TopicMessageAdapter2 messageAdapter;
    private TextChatSheet chatSheet;
    private BlankFillView blankFillView;
    private TopicMessageMenu commentDialogProvider;
    private MenuProvider chatActionProvider;
    private PopupMenu chatActionDialog;
    private HorizontalPopup praiseDialog;
    private ReplyRecordDialog noticeDialog;
    /**
     * Set by onEventNotify for payload index 16; the next onFileSelected call consumes it and
     * returns without sending anything.
     */
    private boolean hasPendingRecordReply;
    /**
     * Text that sendPendingMessage uses in place of the edit box whenever pendingAttachment is
     * set.
     */
    private String pendingText;
    /**
     * The message that comments are posted to; sendTextComment and sendImageComment read its id,
     * so it must be set before either runs.
     */
    private TopicMessage replyTarget;
    /**
     * When set, it makes sendPendingMessage send only this attachment with pendingText.
     * sendMessage clears it after a send that passes the content and cache checks.
     */
    private MessageAttachment pendingAttachment;
    private FloatingActionButton floatingButton;
    /**
     * The recording delivered by recordBottomView's callback. sendPendingMessage converts it with
     * ContentUtils.toAudio, and a successful send clears it only when clearAfterSend is true.
     */
    private RecordFile videoRecordFile;
    /**
     * Cleared by onLoadComplete so scrolling up no longer requests pages; setLoadMoreEnabled can
     * turn it back on.
     */
    private boolean loadMoreEnabled = true;
    // Have to save a state for the RecyclerView
    private RecyclerView.State recyclerViewState;
    /**
     * Set to false by onFileSelected so the images and recording already in the input bar survive
     * that file send; sendMessage sets it back to true after a send.
     */
    private boolean clearAfterSend = true;
    /**
     * At most one image per comment: onSelectImage refuses to open the album while this is set,
     * and showReplyDialog clears it after a comment succeeds.
     */
    private AlbumImage commentImage;
    /**
     * Images chosen for the next message, kept at no more than nine by the EDIT_AND_SEND_IMAGE
     * handler. The picker results in onActivityResult replace the whole list.
     */
    private ArrayList<AlbumImage> selectedImages = new ArrayList<>();
    private List<File> imageFiles = new ArrayList<>();
    /**
     * The recording from the reply dialog; sendTextComment attaches it only when there is no text
     * and no image.
     */
    private RecordFile audioRecordFile;
    /**
     * Holds the message between opening the reason editor and onActivityResult, which reads it for
     * request codes 100 and 101 and then clears it.
     */
    private TopicMessage pendingMessage;
    /**
     * Read by deleteComment for the comment id, so it must be set (by onCommentOptionsClick)
     * before any comment deletion.
     */
    private Comment pendingComment;
    private InputMethodManager inputMethodManager;
    /**
     * Handles taps on a comment. Type 0 opens the reply sheet and type 1 shows the long-press
     * menu; any other type does nothing.
     */
    private final BiCallback<TopicMessage, CommentInfo> commentClickListener = new BiCallback<TopicMessage, CommentInfo>() {
        @Override
        public void accept(TopicMessage message, CommentInfo commentInfo) {
            int type = commentInfo.getType();
            if (type == 0) {
                // Stored before the sheet opens so the send handlers know which message the reply
                // goes to.
                replyTarget = message;
                // Find target index of message
                int index = messageAdapter.getData().indexOf(message);
                chatToolView.setVisibility(View.GONE);
                // The reply sheet opens only when there is no comment, the comment has no author,
                // or someone else wrote it. Tapping your own comment just brings the input bar
                // back if the topic is available.
                if (commentInfo.getComment() == null || commentInfo.getComment().getAuthor() == null ||
                        !commentInfo.getComment().getAuthor().getId().equals(Myself.get().getUserId())) {
                    if (commentInfo.getComment() != null) {
                        // Keys the sheet's draft by the comment id, so each replied-to comment
                        // keeps its own unsent text.
                        chatSheet.setDraftId(commentInfo.getComment().getId());
                    }
                    commentImage = null;
                    chatSheet.getTextChatBar().setAlbumImage(commentImage);
                    chatSheet.setTarget(commentInfo.getComment());
                    // A comment without an author leaves the name in the hint empty.
                    chatSheet.setHint(getString(R.string.reply_to, commentInfo.getComment() != null && commentInfo.getComment().getAuthor() != null
                            ? commentInfo.getComment().getAuthor().getDisplayName() : ""));
                    chatSheet.show();
                    // Taken before the sheet shows so that the tapped view's position is measured
                    // with the original layout.
                    final int y = getScreenY(commentInfo.getView());
                    int height = commentInfo.getView().getHeight();
                    // After 300 ms, once the sheet is laid out, scrolls so the tapped view's
                    // bottom sits at the input bar's top. For example, a view at y 800 with height
                    // 100 and the bar at y 700 gives 800 − (700 − 100) = 200 pixels of scroll.
                    ContentUtils.postDelayed2(() -> {
                        int yCurrent = getScreenY(chatSheet.getTextChatBar());
                        int distance = y - (yCurrent - height);
                        // Skips the scroll for the last message in the list.
                        if (index != messageAdapter.getData().size() - 1) {
                            recyclerView.smoothScrollBy(0, distance);
                        }
                    }, 300);
                } else {
                    if (topic.isAvailable()) {
                        chatToolView.setVisibility(View.VISIBLE);
                    }
                }
            } else if (type == 1) {
                Comment comment = commentInfo.getComment();
                View view = commentInfo.getView();
                if (chatActionDialog == null) {
                    chatActionDialog = new PopupMenu(context);
                }
                // The menu is rebuilt on every long press. Copy is offered unless the comment has
                // audio written by someone else. Your own comment with text or audio gets a plain
                // delete item. Otherwise the sender of this topic's message gets an admin delete
                // item. The comment must have an author, because the checks call
                // getAuthor().getId() directly.
                chatActionProvider = new MenuProvider() {
                    @Override
                    public List<MenuItem> getItems() {
                        List<MenuItem> list = new ArrayList<>();
                        //音频能否复制
                        if (comment.getAudio() == null || Myself.get().getUserId().equals(comment.getAuthor().getId())) {
                            //复制
                            list.add(createCopyItem(comment));
                        }
                        // Delete comment
                        if (Myself.get().getUserId().equals(comment.getAuthor().getId()) && (comment.getContent() != null || comment.getAudio() != null)) {
                            //删除评论
                            list.add(createDeleteItem(message, comment, false));
                        } else if (TopicFragment.this.message != null && TopicFragment.this.message.getSender() != null && TopicFragment.this.message.getSender().getId().equals(Myself.get().getUserId())) {
                            //删除评论(主人)
                            list.add(createDeleteItem(message, comment, true));
                        }
                        return list;
                    }

                };
                chatActionDialog.setProvider(chatActionProvider);
                chatActionDialog.showFromProvider(view);
            }
        }
    };
    /**
     * Long-press menu for a message. Teachers get forward for any message without video, and
     * everyone gets copy. The topic manager gets delete on other people's messages, and the sender
     * gets withdraw on their own.
     */
    private final BiCallback<View, TopicMessage> messageMenuListener = new BiCallback<View, TopicMessage>() {
        @Override
        public void accept(View view, TopicMessage message) {
            if (chatActionDialog == null) {
                chatActionDialog = new PopupMenu(context);
            }
            chatActionProvider = new MenuProvider() {
                @Override
                public List<MenuItem> getItems() {
                    List<MenuItem> list = new ArrayList<>();
                    if (Myself.get().getRole() == User.Role.TEACHER) {
                        if (message.getVideo() == null) {
                            //老师转发消息
                            list.add(createForwardItem(message));
                        }
                    }
                    //复制消息
                    list.add(createCopyMessageItem(message));
                    if (!message.isFromMyself()) {
                        // Message sent by others
                        if (topic.getManager().getId().equals(Myself.get().getUserId())) {
                            //删除消息
                            list.add(createDeleteMessageItem(message));
                        }
                    } else {
                        //取消发送
                        list.add(createRemoveItem(message));
                    }
                    return list;
                }
            };
            chatActionDialog.setProvider(chatActionProvider);
            chatActionDialog.showFromProvider(view);
        }
    };
    /**
     * Asks before resending. OK resends through the presenter only when the media cache check
     * passes, and both buttons dismiss the dialog.
     */
    private final BiCallback<View, TopicMessage> resendListener = (view, message) ->
            CommonDialogService.getInstance().createDialog(context)
                    .setMessage(R.string.is_resend)
                    .addButton(R.string.cancel, dialog -> dialog.dismiss(), null)
                    .addButton(R.string.ok, dialog -> {
                        if (ContentUtils.checkMediaCached(message)) {
                            getPresenter().onMessageSent(message);
                        }
                        dialog.dismiss();
                    }, null)
                    .show(getChildFragmentManager(), "resend_dialog");

    /**
     * Remembered when the image pager opens; the EDIT_AND_COMMENT_IMAGE_TOPIC handler uses it as
     * the comment being replied to, and onResume resets it to null.
     */
    private Comment lastComment = null;
    /**
     * The index is bounds-checked against messages and is used to pick the message that every
     * image in the comment is tagged with before the pager opens at image 0.
     */
    private final BiCallback<Comment, Integer> imageClickListener = (currentComment, index) -> {
        int iSize = messages.size();
        if (index < 0 || messages == null ||
                messages != null && iSize <= index) {
            return;
        }

        List<Image> imagesList = currentComment.getImages();
        final TopicMessage currentMsg = messages.get(index);
        for (int i = 0; i < imagesList.size(); i++) {
            imagesList.get(i).setTag(currentMsg);
        }
        lastComment = currentComment;
        ImagePagerActivity.startAtWithOptions(context, imagesList, 0, R.drawable.img_party_logo, 2);
    };

    /**
     * Blocks repeated praise taps while a like or unlike is in flight; setRefreshing clears it.
     */
    boolean hasPendingComment = false;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Stores the message under "KEY_MESSAGE", which is the key onCreate reads back.
     */
    public static TopicFragment newInstance(Message message) {
        TopicFragment frag = new TopicFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_MESSAGE", message);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Called from createPresenter; kept protected so a subclass can supply its own ChatPresenter.
     */
    protected ChatPresenter newPresenter() {
        return new ChatPresenter(this);
    }

    /**
     * Runs the draft task synchronously on the calling thread.
     */
    private void saveDraft() {
        saveDraftTask.run();
    }

    /**
     * Runs the auto-stop notice check on whichever recorder is in use: the reply dialog's recorder
     * while that dialog is showing, otherwise the bottom record view if one has been created.
     */
    @Override
    public void onStart() {
        //noinspection deprecation
        if (null != noticeDialog && noticeDialog.isShowing()) {
            noticeDialog.getRecordView().checkAutoStopNotice();
        } else {
            if (recordBottomView != null) {
                recordBottomView.checkAutoStopNotice();
            }
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        lastComment = null;
    }

    /**
     * Registers with EventBus before validating the arguments; onDestroy unregisters. A missing
     * message shows a toast, finishes the host activity and returns before topic and the
     * subscriptions are set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        final Bundle extras = getArguments();
        if (extras != null) {
            message = (Message) extras.get("KEY_MESSAGE");
        }

        if (message == null) {
            ToastUtils.show(R.string.common_abnormal_data);
            activity.finish();
            return;
        }

        topic = message.getTopic();
        bindEvent();
    }

    /**
     * Each subscription goes through addDisposable so it is tied to this fragment's lifetime.
     */
    private void bindEvent() {
        // The same key is used with String and RemoveCommentEvent payloads: a plain id removes one
        // comment anywhere, while the event removes a set of comments from one message.
        addDisposable(
                RxBusUtils.getOrCreateSubject(this, "REMOVE_COMMENT_SUCCESS", String.class)
                        .subscribe(commentId -> removeCommentById(commentId))
        );
        addDisposable(
                RxBusUtils.getOrCreateSubject(this, "REMOVE_COMMENT_SUCCESS", RemoveCommentEvent.class)
                        .subscribe(message -> removeComment(message))
        );
        addDisposable(
                RxBusUtils.getOrCreateSubject(this, "ON_TOPIC_MESSAGE_CHANGED", TopicMessage.class)
                        .subscribe((TopicMessage message) -> {
                            updateMessage(message);
                        })
        );
        // The new topic is written to both message and topic so later requests use the updated
        // one; it is ignored once the fragment is no longer alive.
        addDisposable(
                TopicMessageManager.getInstance().observeTopicChanges().subscribe(new ValueListener.ValueListenerBase<Topic>() { public void onValue(Topic value) {
                    if (isAlive()) {
                        message.setTopic(value);
                        topic = value;
                    }
                }})
        );

        addDisposable(RxBusUtils.getOrCreateSubject(this, "EDIT_AND_SEND_IMAGE", List.class).subscribe(filePath -> {
            // Images are added only when the total after the add stays within 9.
            if (selectedImages.size() + filePath.size() <= 9) {
                //最多发送九张图片
                selectedImages.addAll(filePath);
                chatToolView.replaceImages(selectedImages);
            } else {
                ToastUtils.show(R.string.edit_and_send_add_pic_failed);
            }
        }));
        // Acted on only while this fragment is visible, and only when the extra data is a
        // TopicMessage and images came back; that message becomes the reply target.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "EDIT_AND_COMMENT_IMAGE_TOPIC", EditImageResult.class).subscribe(editImageResult -> {
            if (isVisible()) {
                final List<AlbumImage> filePath = editImageResult.getImages();
                if (editImageResult.getAnotherData() instanceof TopicMessage) {
                    if (filePath != null) {
                        replyTarget = (TopicMessage) editImageResult.getAnotherData();
                        DensityUtils.hideKeyboard(inputMethodManager, chatToolView.getEtMessageView());
                        sendImageComment(ContentUtils.toImages2(filePath), lastComment);
                    }
                }
            }
        }));
        addDisposable(MessageFacade.getInstance().observeMessageChanges().subscribe(new ValueListener.ValueListenerBase<MessageFilter>() { public void onValue(MessageFilter filter) {
            // If a message change removes this topic's message the host activity is closed.
            boolean contains = MessageListLoader.containsId(filter, message.getId());
            if (getActivity() != null && !getActivity().isFinishing() && contains) {
                getActivity().finish();
            }
        }}));
    }

    /**
     * Inflates without a parent; initView must run before the view is returned because the
     * lifecycle methods that follow use the widgets it finds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic, null);
        initView(view);
        return view;
    }

    /**
     * The order matters. The presenter is bound first. initChatSheet finds chatToolView and
     * sendButton, which initListeners wires. The draft is restored last, into the edit box that
     * now exists. A null topic gives an empty draft key.
     */
    private void initView(View view) {
        getPresenter().bindTopic(message);
        initChatSheet(view);
        initListeners();
        subscribeEvents();
        topicId = topic != null ? topic.getId() : "";
        final MsgDraft draft = JsonUtils.fromJson2(MsgDraft.class, MiscFacade.getInstance().getCachedValue(topicId));
        if (draft != null && !TextUtils.isEmpty(draft.getContent())) {
            chatToolView.getEtMessageView().setText(FaceUtils.toSpanned(draft.getContent()));
        }
    }

    /**
     * Updates the adapter and the topic with the flag, tells the presenter whether more pages
     * exist, and requests a page.
     */
    public void updateShowTeacher(boolean show) {
        setPraiseEnabled(show);
        topic.setShowTeacher(show);
        getPresenter().setHasMore(topic.isShowTeacher());
        getPresenter().requestPage(18);
    }

    /**
     * Does nothing until a presenter exists and the message has a sender, then marks the notice as
     * opened through the presenter.
     */
    public void openNoticeMessage() {
        if (presenter == null) {
            return;
        }
        if (message == null || message.getSender() == null) {
            return;
        }
        TopicNoticeMsgActivity.start(activity, topic.getId(), message.getSender().getId(), MessagePermissions.isMineOrClassroomAdmin(message), message.getId());
        getPresenter().onNoticeOpened();
    }

    /**
     * Each widget is null-checked because this can be called from outside before the view exists.
     */
    public void hideChatTools() {
        if (chatToolView != null) {
            chatToolView.setHiddenAction(View.INVISIBLE);
            hideKeyboard(chatToolView.getEtMessageView());
        }
        if (chatSheet != null) {
            chatSheet.hide();
        }
    }

    /**
     * Captures the current edit text, even when empty, as a MsgDraft and saves its JSON under
     * topicId. It does nothing once the fragment is no longer alive.
     */
    private final Runnable saveDraftTask = () -> {
        if (!isAlive()) return;
        final String content = ContentUtils.getEditTextValue(chatToolView.getEtMessageView());
        final MsgDraft draft = new MsgDraft();
        draft.setContent(content);
        final String json = JsonUtils.toJson2(draft);
        MsgDraft.save(topicId, json, false);
    };

    /**
     * Builds the input side. The sheet's dismiss listener brings the input bar back. The video,
     * file and layout-progress callbacks are registered here. initRecyclerView and
     * refreshTopicState run last because they need chatToolView and blankFillView.
     */
    private void initChatSheet(View view) {
        chatSheet = view.findViewById(R.id.tcs_chat);
        chatSheet.setQuickReview(true, MessagePermissions.isMineOrClassroomAdmin(message), CommentTemplate.Type.DISCUSS);
        chatSheet.setOnDismissListener(() -> setInputVisible(true));
        chatToolView = view.findViewById(R.id.rl_chat_reply);
        chatToolView.setEditTextHint(R.string.click_speak);
        chatToolView.setOnEditClick(new ChatToolView.EditListener() {
            @Override
            public void onEditCancel() {
                // Lets the host refresh when editing is cancelled, then jumps to the last item
                // after 200 ms.
                if (callback != null) {
                    callback.onRefresh();
                }
                // Scroll to the last position
                ContentUtils.postDelayed2(() -> recyclerView.scrollToPosition(messageAdapter.getItemCount() - 1), 200);
            }

            @Override
            public void onTouchDown() {
            }
        });
        // Video picks skip the presenter and go straight to TopicMessageManager, after a
        // statistics event and the media cache check.
        chatToolView.setOnMakeVideoListener(() -> {
            hideKeyboard(chatToolView.getEtMessageView());
            ChooseListenerRegistry.register(result -> {
                // 添加统计
                StatService.onEvent(context, "send_msg_chat_video_success", getString(R.string.send_msg_chat_video_success));

                TopicMessage topicMessage = new TopicMessage();
                topicMessage.setTalkId(message.getId());
                topicMessage.setTopicId(topic.getId());
                topicMessage.setVideo(ContentUtils.toVideo(result));
                if (ContentUtils.checkMediaCached(topicMessage)) {
                    addDisposable(TopicMessageManager.getInstance().sendMessage(topicMessage));
                }
            });
        });
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        sendButton = chatToolView.findViewById(R.id.btn_chat_send);

        // The record view only exists after this callback fires, so the recording callback can
        // only be wired from here.
        chatToolView.setLayoutProgressListener(progressView -> {
            recordBottomView = progressView;
            initVideoRecordCallback();
        });

        chatToolView.setOnFileSelectListener(describer -> onFileSelected(describer));
        blankFillView = view.findViewById(R.id.view_blank_fill);
        initRecyclerView(view);
        refreshTopicState();
    }

    /**
     * Sets up the loading spinner, the scroll-to-bottom button and the list, whose adapter shares
     * the messages list with this fragment.
     */
    private void initRecyclerView(View view) {
        loadingView = (ImageView) view.findViewById(R.id.loading_view);
        ((AnimationDrawable) loadingView.getBackground()).start();

        floatingButton = view.findViewById(R.id.floating_btn);
        floatingButton.setOnClickListener(this::scrollToBottom);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_chat);
        layoutManager = new EndSmoothLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // Collapse keyboard if showing
        recyclerView.setOnTouchListener((v, event) -> {
            DensityUtils.hideKeyboard(inputMethodManager, v);
            chatToolView.setHiddenAction(View.INVISIBLE);
            return false;
        });
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager, 5) {
            @Override
            public void onLoadMore(boolean visible) {
                // A page is requested only while loading is still enabled and the listener reports
                // its trigger as visible; otherwise the spinner is hidden.
                if (loadMoreEnabled && visible) {
                    loadingView.setVisibility(View.VISIBLE);
                    getPresenter().requestPage(18);
                } else {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onBottomReached(boolean visible) {
                if (visible && floatingButton.getVisibility() == View.VISIBLE) {
                    floatingButton.setVisibility(View.GONE);
                }
            }

            // Scrolling up reveals the scroll-to-bottom button and lets the host refresh;
            // scrolling down hides it again.
            @Override
            public void onScrollUp() {
                if (floatingButton.getVisibility() != View.VISIBLE) {
                    floatingButton.setVisibility(View.VISIBLE);
                }
                floatingButton.show();
                if (null != callback) {
                    callback.onRefresh();
                }
            }

            @Override
            public void onScrollDown() {
                floatingButton.hide();
                if (null != callback) {
                    callback.onRefresh();
                }
            }

            @Override
            public void onScrollIdle() {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging the list dismisses the reply sheet.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (chatSheet != null) {
                        chatSheet.hide();
                    }
                }
            }
        });

        messageAdapter = new TopicMessageAdapter2(
                messages, commentClickListener, messageMenuListener, resendListener, imageClickListener, message);
        // The presenter reads and writes the message data through this adapter.
        getPresenter().setMessageSource(messageAdapter);
        //监听item内部view的点击事件
        messageAdapter.setOnItemChildClickListener((BaseQuickAdapter.OnItemChildClickListener) (adapter, childView, position) -> {
            // Positions outside messages are ignored, so a click that arrives after the list has
            // shrunk does nothing.
            if (position >= 0 && position < messages.size()) {
                switch (childView.getId()) {
                    // Opens the details page for the message, passing whether the current user
                    // owns the message or is a classroom admin.
                    case R.id.ll_container: {
                        hideChatTools();
                        final TopicMessage msgItem = messages.get(position);
                        //跳转到评语答复界面
                        ChatSpeechDetailsActivity.start(activity, msgItem, TopicFragment.this.message.getSenderId(), MessagePermissions.isMineOrClassroomAdmin(TopicFragment.this.message), msgItem.getTalkId());
                    }
                    break;

                    // Only messages whose status is SERVER_RECEIVED can be commented on. The menu
                    // provider is rebuilt for the tapped message, while the popup itself is
                    // created once and reused.
                    case R.id.iv_reply: {
                        if (!canPraise(messages.get(position))) {
                            showCannotComment();
                            return;
                        }
                        if (praiseDialog == null) {
                            praiseDialog = new HorizontalPopup(context);
                        }
                        commentDialogProvider = new TopicMessageMenu(context, messages.get(position), childView, this);
                        praiseDialog.setProvider(commentDialogProvider);
                        praiseDialog.showFromProvider(childView);
                    }
                    break;
                    case R.id.iv_evaluation: {
                        final TopicMessage msgItem = messages.get(position);
                        FlutterRouter.openUrl((BaseActivity) activity, CommentUrlBuilder.buildTopicUrl(msgItem.getSender().getId(), msgItem.getClassroomId(), TopicFragment.this.message.getId(), msgItem.getTalkId()));
                    }
                    break;
                    // Likes toggle: if the user already likes the message, it is unliked;
                    // otherwise the praise animation shows when the network is up and a like is
                    // sent. A message with no Like object counts as not liked. hasPendingComment
                    // blocks further taps until setRefreshing.
                    case R.id.iv_praise:
                        if (activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }
                        if (!canPraise(messages.get(position))) {
                            showCannotPraise();
                            return;
                        }
                        if (hasPendingComment) {
                            return;
                        }
                        hasPendingComment = true;
                        Like likes = messages.get(position).getLikes();
                        if (likes != null) {
                            if (likes.isIlike()) {
                                praiseOrCancel(topic.getId(), messages.get(position), true);
                            } else {
                                if (NetworkUtils.isConnected(context)) {
                                    PraiseDialog praiseDialog = new PraiseDialog(activity, R.style.style_praise_view);
                                    praiseDialog.showDialog();
                                }
                                praiseOrCancel(topic.getId(), messages.get(position), false);
                            }
                        } else {
                            if (NetworkUtils.isConnected(context)) {
                                PraiseDialog praiseDialog = new PraiseDialog(activity, R.style.style_praise_view);
                                praiseDialog.showDialog();
                            }
                            praiseOrCancel(topic.getId(), messages.get(position), false);
                        }
                        break;

                }
            }
        });
        recyclerView.setAdapter(messageAdapter);
    }

    final void onSendClick(View view) {
        sendPendingMessage();
    }

    /**
     * Does nothing while the adapter is empty.
     */
    final void scrollToBottom(View view) {
        if (messageAdapter != null && messageAdapter.getItemCount() > 0) {
            recyclerView.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
        }
    }

    /**
     * Hides the input bar, makes the message the reply target, and opens the sheet with no target
     * comment and a draft keyed by the message id. After 300 ms it smooth-scrolls to the message's
     * current index.
     */
    @Override
    public void onCommentSelected(View view, TopicMessage message) {
        chatToolView.setVisibility(View.GONE);
        if (callback != null) {
            callback.onRefresh();
        }
        replyTarget = message;
        // Open comment sheet
        DensityUtils.hideKeyboard(inputMethodManager, chatToolView.getEtMessageView());
        commentImage = null;
        chatSheet.getTextChatBar().setAlbumImage(commentImage);
        chatSheet.setDraftId(message.getId());
        chatSheet.setTarget(null);
        chatSheet.setHint(getString(R.string.comment_to_chat,
                replyTarget != null && replyTarget.getSender() != null ? replyTarget.getSender().getDisplayName() : ""));
        chatSheet.show();
        ContentUtils.postDelayed2(() -> {
            // scroll to the speech user click!
            if (null == recyclerViewState) {
                recyclerViewState = new RecyclerView.State();
            }
            layoutManager.smoothScrollToPosition(recyclerView, recyclerViewState, messages.indexOf(message));
        }, 300);
    }

    /**
     * Opens the record reply dialog for the message; praiseEnabled keeps a second tap within 1000
     * ms from opening another one.
     */
    @Override
    public void onSpeechSelected(TopicMessage message) {
        hideKeyboard(chatToolView.getEtMessageView());
        chatToolView.setHiddenAction(View.INVISIBLE);
        this.replyTarget = message;
        if (praiseEnabled) {
            praiseEnabled = false;
            showPraiseSheet(pageSize);
            new Handler().postDelayed(() -> praiseEnabled = true, 1000);
        }
    }

    /**
     * Returns the view's top edge in screen coordinates, the y of getLocationOnScreen.
     */
    private int getScreenY(View view) {
        int[] intArray = new int[2];
        view.getLocationOnScreen(intArray);
        return intArray[1];
    }

    /**
     * When the sheet reports sendImage, commentImage is cleared first, so sendTextComment builds a
     * request without an image.
     */
    private void initListeners() {
        chatSheet.setOnSendClick((v, content, target, sendImage) -> {
            if (sendImage) {
                commentImage = null;
            }
            sendTextComment(content, (Comment) target);
        });
        chatSheet.getTextChatBar().setOnActionListener(new TextChatBar.ImageActionListener() {
            @Override
            public void onSelectImage() {
                // Only one image per comment: a second pick shows a tip instead of opening the
                // album.
                if (commentImage != null) {
                    ToastUtils.show(R.string.image_comment_max_tips);
                } else {
                    AlbumActivity.startAlbumWithExtras(getActivity(), 0, 1, 0, 3, 1001, true);
                }
            }

            // Previews the single comment image; the preview is launched with request code 200.
            @Override
            public void onRemoveImage() {
                final ArrayList<AlbumImage> imageList = Lists.newArrayList(new AlbumImage[]{commentImage});
                ImagePreviewPagerActivity.launch(getActivity(), imageList, 0, true, 200);
            }
        });
        sendButton.setOnClickListener(this::onSendClick);
    }

    /**
     * Called from the reply dialog's right button. Text and image are null here, so only
     * audioRecordFile can satisfy the content check in sendTextComment.
     */
    final void onSendDone(View v) {
        commentImage = null;
        sendTextComment(null, null);
    }

    /**
     * Subscriptions made after the view exists, because their handlers touch the adapter.
     */
    private void subscribeEvents() {
        addDisposable(
                RxBusUtils.getOrCreateSubject(this, "chat_list_update", TopicMessage.class).subscribe((TopicMessage message) -> {
                    replaceMessage(message);
                }, LogUtils::logThrowable)
        );
        addDisposable(
                RxBusUtils.getOrCreateSubject(this, "delete_chat_message_speak", String.class).subscribe((String messageId) -> {
                    // Passing a null comment id makes removeMessageOrComment remove the whole
                    // message.
                    removeMessageOrComment(messageId, null);
                }, LogUtils::logThrowable)
        );
        addDisposable(
                RxBusUtils.getOrCreateSubject(this, "NOTIFY_DATA_SET_CHANGED", String.class)
                        .subscribe((String ignore) -> {
                            messageAdapter.notifyDataSetChanged();
                        })
        );
        addDisposable(TopicMessageManager.getInstance().observeMessages().subscribe(new ValueListener.ValueListenerBase<TopicMessage>() { public void onValue(TopicMessage value) { updateMessage(value); }}));
    }

    /**
     * Works on a copy so the diff in showMessages compares the new list with the unchanged one;
     * replacing in place would leave the two lists identical. Nothing happens when no message with
     * that id is listed.
     */
    private void updateMessage(TopicMessage message) {
        final ArrayList<TopicMessage> originMessages = new ArrayList<>(messages);
        int index = ContentUtils.replaceMatching(originMessages, message, MessageContent::getId);
        if (index != -1) {
            showMessages(originMessages);
        }
    }

    final void onCommentCopyClick(Comment comment, View v) {
        copyCommentText(comment);
    }

    /**
     * Authorship is checked before the admin flag, so for someone else's comment the action sheet
     * shows no matter what adminDelete is. The message and comment are stored first because the
     * reason editor path finishes in onActivityResult.
     */
    final void onCommentOptionsClick(final TopicMessage message, final Comment comment, boolean adminDelete, View v) {
        pendingMessage = message;
        pendingComment = comment;
        if (comment == null || comment.getAuthor() == null) {
            return;
        }
        // 长按评论，出现删除对话框。
        if (!Myself.get().getUserId().equals(comment.getAuthor().getId())) {
            new ActionSheetDialog(context)
                    .addItem(new ActionSheetDialog.Item(R.string.delete_comment, (dialog, which) -> confirmDeleteComment(message, dialog, which)
                    ))
                    .addItem(new ActionSheetDialog.Item(R.string.delete_comment_notify, this::openDeleteNotifyReasonEditor))
                    .setTitleVisible(true)
                    .show();
        } else if (adminDelete) {
            //主人删除评论
            deleteComment(message, null);
        } else {
            getPresenter().loadTopicReplies(message.getId(), comment.getId(), message.getTopicId());
        }
    }

    /**
     * 确定删除评论
     */
    final void confirmDeleteComment(TopicMessage message, DialogInterface dialog, int which) {
        deleteComment(message, null);
    }

    /**
     * 打开操作原因编辑页面
     */
    final void openDeleteNotifyReasonEditor(DialogInterface dialog, int which) {
        EditReasonActivity.start(activity, 2, 100);
    }

    final void onCopyMessageClick(TopicMessage message, View v) {
        copyMessageText(message);
    }

    final void onOptionsClick(final TopicMessage message, View v) {
        showMessageOptions(message);
    }

    final void onForwardClick(TopicMessage message, View v) {
        forwardMessage(message);
    }

    final void onMoreClick(final TopicMessage message, View v) {
        showMessageOptions(message);
    }

    //评论复制
    private MenuProvider.MenuItem createCopyItem(Comment comment) {
        MenuProvider.MenuItem item = new MenuProvider.MenuItem();
        item.setResId(R.string.msg_copy);

        item.setListener(v -> onCommentCopyClick(comment, v));
        return item;
    }

    /**
     * Empty content, as for an audio-only comment, shows the nothing-to-copy toast instead of
     * copying.
     */
    private void copyCommentText(Comment comment) {
        if (StringHelper.isEmpty(comment.getContent())) {
            ToastUtils.show(R.string.message_copy_none);
        } else {
            ClipboardUtils.copy(context, comment.getContent());
            ToastUtils.show(R.string.message_copy_successful);
        }
    }

    //评论删除/取消发送
    private MenuProvider.MenuItem createDeleteItem(TopicMessage message,
                                                   Comment comment,
                                                   boolean adminDelete) {
        MenuProvider.MenuItem item = new MenuProvider.MenuItem();
        if (adminDelete) {
            item.setResId(R.string.delete);
        } else {
            item.setResId(R.string.msg_delete);
        }
        item.setListener(v -> onCommentOptionsClick(message, comment, adminDelete, v));
        return item;
    }

    //消息转发(老师)
    private MenuProvider.MenuItem createForwardItem(TopicMessage message) {
        MenuProvider.MenuItem item = new MenuProvider.MenuItem();
        item.setResId(R.string.msg_forward_send);

        item.setListener(v -> onForwardClick(message, v));
        return item;
    }

    //消息删除(主人删除别人发送的消息)
    private MenuProvider.MenuItem createDeleteMessageItem(TopicMessage message) {
        MenuProvider.MenuItem item = new MenuProvider.MenuItem();
        item.setResId(R.string.delete);

        item.setListener(v -> onOptionsClick(message, v));
        return item;
    }

    //消息取消发送
    private MenuProvider.MenuItem createRemoveItem(TopicMessage message) {
        MenuProvider.MenuItem item = new MenuProvider.MenuItem();
        item.setResId(R.string.msg_delete);

        item.setListener(v -> onMoreClick(message, v));
        return item;
    }

    //消息复制
    private MenuProvider.MenuItem createCopyMessageItem(TopicMessage message) {
        MenuProvider.MenuItem item = new MenuProvider.MenuItem();
        item.setResId(R.string.msg_copy);

        item.setListener(v -> onCopyMessageClick(message, v));
        return item;
    }

    /**
     * Title and content are joined when either is present. Only when both are empty does the video
     * description become the fallback; without one, nothing is copied.
     */
    private void copyMessageText(TopicMessage message) {
        if (StringHelper.isEmpty(message.getTitle()) && StringHelper.isEmpty(message.getContent())) {
            if (message.getVideo() != null && StringHelper.isNotBlank(message.getVideo().getDesc())) {
                ClipboardUtils.copy(context, message.getVideo().getDesc());
                ToastUtils.show(R.string.message_copy_successful);
            } else {
                ToastUtils.show(R.string.message_copy_none);
            }
        } else {
            ClipboardUtils.copy(context, StringHelper.joinNonEmpty(message.getTitle(), message.getContent()));
            ToastUtils.show(R.string.message_copy_successful);
        }
    }

    /**
     * For someone else's message the sheet offers delete without a reason, delete with a reason
     * (request code 101) and cancel. Your own message goes to the withdraw flow.
     */
    private void showMessageOptions(final TopicMessage message) {
        if (!message.isFromMyself()) {
            BottomDialogService.getInstance().createDialog(context)
                    .addItem(R.string.abandon_chat_speak, v1 -> {
                        // A null reason deletes without a notification text.
                        deleteMessage(message, null);
                        v1.dismiss();
                    }, null)
                    .addItem(R.string.abandon_chat_speak_message, v1 -> {
                        pendingMessage = message;
                        EditReasonActivity.start(activity, 3, 101);
                        v1.dismiss();
                    }, null)
                    .addItem(R.string.dialog_cancel, BottomDialog::dismiss, null)
                    .show(getChildFragmentManager(), "topic_comment_bottom_dialog");
        } else {
            showWithdrawDialog(message);
        }
    }

    /**
     * The file path takes priority over the describer's content. If neither is present,
     * pendingAttachment keeps whatever value it already had. Every activity on the stack is
     * finished before sending.
     */
    private void onFileSelected(ConfirmWithDescriber describer) {
        chatToolView.setHiddenAction(View.INVISIBLE);
        if (hasPendingRecordReply) {
            hasPendingRecordReply = false;
            return;
        }
        ActivityStack.getInstance().finishAllActivities();
        pendingText = describer.getContent();
        if (StringUtils.isNotEmpty(describer.getPath())) {
            pendingAttachment = ContentUtils.toMessageAttachmentFromPath(describer.getPath());
        } else if (describer.getDescribe() != null) {
            pendingAttachment = ContentUtils.toMessageAttachment(describer.getDescribe());
        }
        // Keeps the images and recording already in the input bar when this file is sent.
        clearAfterSend = false;
        sendPendingMessage();
    }

    /**
     * Checks in order: the pending attachment, trimmed text, image files in the tool view, then
     * the recording. For example, text "   " with nothing else returns false.
     */
    private boolean hasSendableContent(TopicMessage message) {
        boolean hasSendableContent = pendingAttachment != null;
        if (!hasSendableContent && message.getContent() != null) {
            hasSendableContent = !TextUtils.isEmpty(message.getContent().trim());
        }
        if (!hasSendableContent) {
            hasSendableContent = !chatToolView.getImageFileList().isEmpty();
        }
        if (!hasSendableContent) {
            hasSendableContent = videoRecordFile != null;
        }
        return hasSendableContent;
    }

    /**
     * BACK button press
     *
     * @return When return true, do not activity finish
     */
    @Override
    public boolean onBackPressedSupport() {
        if (chatToolView != null && chatToolView.getCurrentType() != 0) {
            if (chatToolView.getCurrentType() == 2 && null != recordBottomView && recordBottomView.isRecording()) {
                recordBottomView.showBackConfirmDialog();
                return true;
            }
            chatToolView.setHiddenAction(View.INVISIBLE);
            return true;
        }
        return super.onBackPressedSupport();
    }

    /**
     * Only index 16 sets the flag; every other index is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventNotify(Payload payload) {
        int index = payload.getIndex();
        if (index != 13 && index == 16) {
            hasPendingRecordReply = true;
        }
    }

    final void onRecordDone(View v) {
        chatToolView.showKeyboard();
        chatToolView.setHiddenAction(2);
    }

    /**
     * Called after a comment succeeds. It clears the recorded audio and comment image so the next
     * reply starts empty, and closes whichever reply UI is open.
     */
    @Override
    public void showReplyDialog(TopicMessage message) {
        messageAdapter.notifyDataSetChanged();
        audioRecordFile = null;
        commentImage = null;
        if (chatSheet != null && chatSheet.isShowing()) {
            chatSheet.getTextChatBar().setAlbumImage(commentImage);
            chatSheet.clearInput();
            chatSheet.hide();
        }
        //noinspection deprecation
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
        ToastUtils.show(R.string.common_comment_success);
    }

    @Override
    public void onMessageCopied(TopicMessage message) {
        // Shows the send-comment error toast; the message argument is not used.
        ToastUtils.show(R.string.send_comment_error);
    }

    @Override
    public void deleteComment(DeleteTopicCommentRequest result) {
        removeCommentById(result.getCommentId());
        ToastUtils.show(R.string.common_delete_success);
    }

    @Override
    public void showTags(List<String> tags, String messageId) {
        // The tags are used as the comment ids to remove from the message with the given id.
        removeComment(new RemoveCommentEvent(tags, messageId));
        ToastUtils.show(R.string.common_withdraw_success);
    }

    /**
     * Searches every message. The break after each removal stops iterating that message's
     * comments, which avoids modifying a list while a for-each loop walks it; the outer loop then
     * continues with the next message.
     */
    private void removeCommentById(String commentId) {
        boolean isRemoved = false;
        for (TopicMessage message : messages) {
            Comments comments = message.getComments();
            if (comments != null && comments.getItems() != null && !comments.getItems().isEmpty()) {
                for (Comment comment : comments.getItems()) {
                    if (StringUtils.equals(commentId, comment.getId())) {
                        comments.getItems().remove(comment);
                        isRemoved = true;
                        break;
                    }
                }
            }
        }
        if (isRemoved) {
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the first message whose id matches is touched. The iterator lets several listed
     * comments be removed in one pass without a concurrent modification.
     */
    private void removeComment(RemoveCommentEvent message) {
        boolean isRemoved = false;
        for (TopicMessage item : messages) {
            if (item.getId().equals(message.getResultId())) {
                Comments comments = item.getComments();
                if (comments != null && comments.getItems() != null && !comments.getItems().isEmpty()) {
                    Iterator<Comment> iterator = comments.getItems().iterator();
                    while (iterator.hasNext()) {
                        Comment next = iterator.next();
                        if (message.getCommentIdList().contains(next.getId())) {
                            iterator.remove();
                            isRemoved = true;
                        }
                    }

                }
                break;
            }
        }
        if (isRemoved) {
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 删除消息或者评论
     */
    @Deprecated
    private void removeMessageOrComment(String messageId, String commentId) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getId().equals(messageId)) {
                final TopicMessage message = messages.get(i);
                if (StringHelper.isNotBlank(commentId)) {
                    // Remove comment
                    if (message != null && message.getComments() != null && message.getComments().getItems() != null) {
                        for (int j = 0; j < message.getComments().getItems().size(); j++) {
                            if (message.getComments().getItems().get(j).getId().equals(commentId)) {
                                message.getComments().getItems().remove(j);
                            }
                        }
                    }
                    messages.set(i, message);
                } else {
                    // Remove message
                    messages.remove(i);
                }
                updateEmptyView();
                break;
            }
        }
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * 更新界面空view
     */
    private void updateEmptyView() {
        if (!messages.isEmpty()) {
            blankFillView.setVisibility(View.GONE);
        } else {
            blankFillView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showMessages(List<TopicMessage> result) {
        loadingView.setVisibility(View.GONE);
        final boolean oldEmpty = messages.isEmpty();
        final boolean bottom = isAtBottom();
        final boolean scrollToBottom = (oldEmpty || bottom);

        final TopicMessageDiffCallback diffCallback = new TopicMessageDiffCallback(result, messages);
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
        messages.clear();
        messages.addAll(result);
        diffResult.dispatchUpdatesTo(messageAdapter);

        if (scrollToBottom) {
            scrollTo(2);
        }
        // A record panel that was open stays in its active state after the refresh.
        if (chatToolView.isRecordActive()) {
            chatToolView.getRecordBottomView().setViewType(4);
        }
    }

    /**
     * Does nothing before the adapter is created.
     */
    public void setPraiseEnabled(boolean show) {
        if (messageAdapter != null) {
            messageAdapter.setShowEvaluation(show);
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Any refresh ends a pending like or unlike, so the praise button accepts taps again.
        hasPendingComment = false;
        if (refreshing) {
            messageAdapter.notifyDataSetChanged();
        }
    }

    public void showCannotPraise() {
        ToastUtils.show(R.string.unable_to_praise);
    }

    public void showCannotComment() {
        ToastUtils.show(R.string.unable_to_comment);
    }

    @Override
    public void setLoadingMore(boolean loadingMore) {
        // When a page has loaded, the spinner hides and the list jumps to the bottom.
        if (loadingMore) {
            loadingView.setVisibility(View.GONE);
            scrollTo(2);
        }
    }

    /**
     * This method is presenter's callback.
     * Executing methods to display UI result.
     */
    @Override
    public void onLoadComplete() {
        loadMoreEnabled = false;
    }

    @Override
    public void setEmptyState(boolean empty) {
        blankFillView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadFailed() {
    }

    @Override
    public void showTopic(Topic topic) {
        this.topic = topic;
        refreshTopicState();
    }

    @Override
    public void onMessageDeleted(TopicMessage message) {
        if (!message.isFromMyself() && !isAtBottom()) {
            messageAdapter.notifyDataSetChanged();
        } else {
            scrollTo(2);
        }
    }

    private boolean isAtBottom() {
        // False means the list can still scroll toward later items, so the user is not at the
        // bottom.
        return !recyclerView.canScrollVertically(1);
    }

    @Override
    public void setPageIndex(int pageIndex) {
        if (callback != null) {
            callback.onScrolled(pageIndex);
        }
    }

    private void refreshTopicState() {
        // An expire time of 0 means the topic never expires. For example, an available topic with
        // a past expire time still hides the input bar.
        boolean available = topic.isAvailable() && (topic.getExpireTime() == 0 || topic.getExpireTime() > System.currentTimeMillis());
        if (available) {
            setInputVisible(true);
        } else {
            setInputVisible(false);
        }
    }

    /**
     * 设置输入框的可见性
     *
     * @param show 是否显示
     */
    private void setInputVisible(boolean show) {
        // Also switches the empty-state text between the two messages, keeping the same image.
        chatToolView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            blankFillView.setContentText(getResources().getString(R.string.empty_topic_slip)).setImageResource(R.drawable.img_80px_comment_black);
        } else {
            blankFillView.setContentText(getResources().getString(R.string.empty_chat)).setImageResource(R.drawable.img_80px_comment_black);
        }
    }

    // 1 scrolls to the top, 2 to the bottom
    private void scrollTo(int location) {
        // Returns early when the list is empty, since position 0 and count − 1 would not exist.
        // Values other than 1 and 2 do nothing.
        if (layoutManager.getItemCount() < 1) return;
        switch (location) {
            case 1:
                recyclerView.scrollToPosition(0);
                break;
            case 2:
                recyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
                break;
        }
    }

    /**
     * 发送评论
     */
    private void sendTextComment(String input, Comment comment) {
        // replyTarget must be set. A recording is sent only when there is no text and no image;
        // for example, "hi" plus a recording sends only the text. The target is the author of the
        // replied-to comment, or null when replying to the message itself.
        assert replyTarget != null;
        if (audioRecordFile == null && StringHelper.isBlank(input) && commentImage == null) {
            //请填写内容或选择照片
            ToastUtils.show(R.string.common_msg_null_tips);
            return;
        }
        final String target = comment != null && comment.getAuthor() != null ? comment.getAuthor().getId() : null;
        Audio audio = null;
        if (audioRecordFile != null && StringHelper.isBlank(input) && commentImage == null) {
            audio = ContentUtils.toAudio(audioRecordFile);
        }
        if (audio != null) {
            AudioPlayerManager.getInstance().onAudioDeleted(audio);
        }
        final PublishCommentRequest request = new PublishCommentRequest();
        request.setContent(input);
        request.setAudio(audio);
        request.setCommentId(comment != null ? comment.getId() : null);
        request.setMessageId(replyTarget.getId());
        request.setTarget(target);
        request.setTopicId(topic.getId());
        if (commentImage != null) {
            Image image = ContentUtils.toImage(new File(commentImage.getPath()), commentImage.isOriginal());
            request.setImages(Collections.singletonList(image));
        }
        if (ContentUtils.checkMediaCached(request)) {
            getPresenter().sendComment(request);
        }
    }

    //取消或者点赞topic
    private void praiseOrCancel(String topicId, TopicMessage message, boolean cancel) {
        // cancel true unlikes and false likes; both use the message id within the topic.
        if (!cancel) {
            getPresenter().likeTopic(topicId, message.getId());
        } else {
            getPresenter().unlikeTopic(topicId, message.getId());
        }
    }

    /**
     * 发送消息
     */
    private void sendMessage(final String input, List<Image> imageList, List<MessageAttachment> attachments, Audio audio) {
        // The send button is disabled for a short time against double taps. An empty message shows
        // a toast and leaves the images, attachment and clearAfterSend untouched. Only a send that
        // passes the cache check resets the record view, clears the attachment and, if
        // clearAfterSend is set, clears images and recording.
        ContentUtils.disableViewTemporarily(sendButton);
        if (audio != null) {
            AudioPlayerManager.getInstance().onAudioDeleted(audio);
        }
        TopicMessage message = new TopicMessage();
        message.setTalkId(this.message.getId());
        message.setTopicId(topic.getId());
        message.setContent(input);
        message.setImages(imageList);
        message.setAttachments(attachments);
        message.setAudio(audio);
        if (!hasSendableContent(message)) {
            ToastUtils.show(R.string.common_msg_null_tips);
        } else if (ContentUtils.checkMediaCached(message)) {
            getPresenter().onMessageSent(message);
            chatToolView.getRecordBottomView().setViewType(1);
            pendingAttachment = null;
            if (clearAfterSend) {
                chatToolView.clearImages(chatToolView.getImageFileList(), (videoRecordFile != null));
                selectedImages.clear();
                if (videoRecordFile != null) {
                    videoRecordFile = null;
                    if (recordBottomView != null) {
                        recordBottomView.setViewType(1);
                    }
                    AudioPlayerManager.getInstance().dismissNotification();
                }
            }
            // Set back to true here so only the one file send keeps the input contents.
            clearAfterSend = true;
            blankFillView.setVisibility(messages == null || messages.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 发送图片评论
     */
    private void sendImageComment(List<Image> imageList, Comment comment) {
        // Needs replyTarget set and at least one image. It goes through sendReply rather than
        // sendComment, and no text or audio is attached.
        assert replyTarget != null;
        if (imageList == null || imageList.isEmpty()) {
            ToastUtils.show(R.string.common_msg_null_tips);
            return;
        }
        final String target = comment != null && comment.getAuthor() != null
                ? comment.getAuthor().getId() : null;
        final PublishCommentRequest request = new PublishCommentRequest();
        request.setCommentId(comment != null ? comment.getId() : null);
        request.setMessageId(replyTarget.getId());
        request.setTarget(target);
        request.setTopicId(topic.getId());
        request.setImages(imageList);
        if (ContentUtils.checkMediaCached(request)) {
            getPresenter().sendReply(request);
        }
    }

    private void deleteMessage(TopicMessage message, String reason) {
        // A null comment id makes the request target the whole message.
        DeleteTopicCommentRequest deleteTopicCommentRequest = new DeleteTopicCommentRequest(topic.getId(), message.getId(), null, reason);
        getPresenter().deleteMessage(deleteTopicCommentRequest);
    }

    /**
     * 删除评论
     *
     * @param message      所在的消息对象
     * @param deleteReason 删除原因
     */
    private void deleteComment(TopicMessage message, String deleteReason) {
        // Takes the comment id from pendingComment, so a prior onCommentOptionsClick is required.
        DeleteTopicCommentRequest deleteTopicCommentRequest = new DeleteTopicCommentRequest(topic.getId(), message.getId(), pendingComment.getId(), deleteReason);
        getPresenter().deleteComment(deleteTopicCommentRequest);
    }

    private void sendPendingMessage() {
        // A pending attachment wins: it is sent with pendingText, and any images or recording in
        // the input bar are left out of this message.
        String content = pendingAttachment != null ? pendingText : chatToolView.getEtMessageView().getText().toString();
        List<MessageAttachment> attachmentList = new ArrayList<>();
        Audio audio = null;
        List<Image> images = null;
        if (pendingAttachment != null) {
            attachmentList.add(pendingAttachment);
        } else {
            audio = videoRecordFile != null ? ContentUtils.toAudio(videoRecordFile) : null;
            List<File> fileList = chatToolView.getImageFileList();
            if (fileList != null && !fileList.isEmpty()) {
                images = ContentUtils.toImages(fileList);
                // Each image gets the size and compression flag of the selected image at the same
                // position; the size is the file's length in KB, e.g. 204800 bytes gives 200.
                for (int i = 0; i < selectedImages.size() && i < images.size() && i < fileList.size(); i++) {
                    AlbumImage image = selectedImages.get(i);
                    images.get(i).setSize(fileList.get(i).length() / 1024); //以kb为单位
                    images.get(i).setCompressed(image.isOriginal() ? false : true);
                }
            }
        }
        sendMessage(content, images, attachmentList, audio);
    }

    /**
     * Only messages the server has confirmed can be liked or commented on, so local or failed ones
     * are refused.
     */
    private boolean canPraise(TopicMessage message) {
        return message.getStatus() == TopicMessage.Status.SERVER_RECEIVED;
    }

    public ChatPresenter getPresenter() {
        return (ChatPresenter) presenter;
    }

    public long getLastMessageTime() {
        // Returns -1 when no messages are loaded; otherwise the create time of the last message in
        // the list.
        if (messages != null && !messages.isEmpty()) {
            return messages.get(messages.size() - 1).getCreateTime();
        }
        return -1;
    }

    /**
     * 录音显示
     */
    private void initAudioRecordCallback() {
        // A result without a file drops the recording and closes the tool panel after 50 ms.
        noticeDialog.getRecordView().setRecordFileCallBack(file -> {
            if (file != null && file.getFile() != null) {
                audioRecordFile = file;
            } else {
                MainApplication.mainHandler.postDelayed(() -> chatToolView.setHiddenAction(View.INVISIBLE), 50);
                audioRecordFile = null;
            }
        });
    }

    /**
     * A new dialog is created on each call and shown at the bottom; its right button sends the
     * recording as a comment through onSendDone.
     */
    private void showPraiseSheet(int type) {
        noticeDialog = new ReplyRecordDialog(context, R.style.generalDialogStyle);
        noticeDialog.setRightClickListener(this::onSendDone);
        Window dialogWindow = noticeDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        // 设置动画
        dialogWindow.setWindowAnimations(R.style.DialogAnimStyle);
        noticeDialog.show();

        if (noticeDialog != null && noticeDialog.getWindow() != null) {
            ContentUtils.setBottomWindowLayout(noticeDialog.getWindow());
        }

        if (type == pageSize) {
            initAudioRecordCallback();
        }
    }

    /**
     * Needs recordBottomView, which is why it is only called from the layout progress callback. A
     * valid file shows the record chip with its duration, for example 65400 ms gives 65.4 and then
     * 65 seconds. A missing file hides the chip and drops the recording.
     */
    private void initVideoRecordCallback() {
        assert recordBottomView != null;
        recordBottomView.setRecordFileCallBack(file -> {
            if (file != null && file.getFile() != null) {
                chatToolView.getRecordView().setVisibility(View.VISIBLE);
                chatToolView.getRecordView().setOnClickListener(this::onRecordDone);

                videoRecordFile = file;
                chatToolView.getAudioDurationView().setText(StringHelper.formatVoiceDuration((int) (videoRecordFile.getMillis() / 1000f)));
            } else {
                MainApplication.mainHandler.postDelayed(() -> chatToolView.setHiddenAction(View.INVISIBLE), 50);
                chatToolView.getRecordView().setVisibility(View.GONE);
                videoRecordFile = null;
            }
        });
    }

    private void showWithdrawDialog(final TopicMessage message) {
        // 消息发送失败可以取消发送
        if (message.getStatus().equals(TopicMessage.Status.FAILED)) {
            getPresenter().withdrawMessage(message);
        } else {
            ((CommonDialog.Builder) CommonDialogService.getInstance().createDialog(context)
                    .setTitle(R.string.withdraw_title_prompt))
                    .setMessage(R.string.withdraw_msg_prompt)
                    .addButton(R.string.dialog_cancel, v1 -> v1.dismiss(), null)
                    .addButton(R.string.dialog_confirm, v1 -> {
                        getPresenter().withdrawMessage(message);
                        v1.dismiss();
                    }, null)
                    .show(getChildFragmentManager(), "topic_comment_withdraw_dialog");
        }
    }

    private void forwardMessage(TopicMessage message) {
        // Converts the topic message to a notice message and opens the send dialog with it.
        ReleaseMessageDialog.launchSend(TopicFragment.this, 1, 2, "", TopicMessage.convertToNoticeMessage(message),
                "", PunchCard.PunchMode.COMMON, Homework.Type.COMMON, -1);
    }

    /**
     * 替换消息
     */
    private void replaceMessage(TopicMessage message) {
        // The list is redrawn even when no message had the same id, but a null message is ignored.
        if (message != null) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).getId().equals(message.getId())) {
                    messages.set(i, message);
                    break;
                }
            }
            messageAdapter.notifyDataSetChanged();
        }
    }

    //隐藏键盘
    private void hideKeyboard(EditText input) {
        // Uses the window token of the given input; a missing input or input method service does
        // nothing.
        if (input == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }

    @Override
    protected boolean shouldUseContentUri() {
        return false;
    }

    @Override
    protected void onBitmapResult(int requestCode, Bitmap bitmap) {
    }

    @Override
    protected void onFileResult(int requestCode, File file) {
        // A photo taken from the media flow is handed to the input bar.
        if (file != null) {
            chatToolView.setPhotograph(file);
        }
    }

    /**
     * The reason editor results need RESULT_OK, and they reuse pendingMessage and pendingComment
     * from before the editor opened. Result codes 102 and 1001 carry images from the preview and
     * the album; KEY_IS_FROM_COMMENT picks whether the first image becomes the comment image or
     * the whole list replaces selectedImages.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 操作评论者删除的原因
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                deleteComment(pendingMessage, data.getStringExtra("REASON_CONTENT"));
                pendingMessage = null;
                pendingComment = null;
            } else if (requestCode == 101) {
                deleteMessage(pendingMessage, data.getStringExtra("REASON_CONTENT"));
                pendingMessage = null;
            }
        }
        if (resultCode == 102 && data != null) {
            final boolean isComment = data.getBooleanExtra("KEY_IS_FROM_COMMENT", false);
            if (isComment) {
                final ArrayList<AlbumImage> imageList = (ArrayList<AlbumImage>) data.getSerializableExtra("KEY_IMAGE_LIST");
                commentImage = imageList != null && !imageList.isEmpty() ? imageList.get(0) : null;
                chatSheet.getTextChatBar().setAlbumImage(commentImage);
            } else {
                selectedImages = (ArrayList<AlbumImage>) data.getSerializableExtra("KEY_IMAGE_LIST");
                chatToolView.replaceImages(selectedImages);
            }
        }
        if (resultCode == 1001 && data != null) {
            final boolean isComment = data.getBooleanExtra("KEY_IS_FROM_COMMENT", false);
            if (isComment) {
                final ArrayList<AlbumImage> imageList = (ArrayList<AlbumImage>) data.getSerializableExtra("albumlist");
                commentImage = imageList != null && !imageList.isEmpty() ? imageList.get(0) : null;
                chatSheet.getTextChatBar().setAlbumImage(commentImage);
            } else {
                selectedImages = (ArrayList<AlbumImage>) data.getSerializableExtra("albumlist");
                chatToolView.setImageList(selectedImages);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the draft whenever the fragment pauses, so leaving the screen keeps the typed
        // text.
        saveDraft();
    }

    @Override
    public void onStop() {
        super.onStop();
        hideKeyboard(chatToolView.getEtMessageView());
        //noinspection deprecation
        if (noticeDialog != null && noticeDialog.isShowing()) {
            // Stops whichever recording is active, mirroring the check in onStart.
            noticeDialog.getRecordView().autoStopRecording();
        } else {
            if (recordBottomView != null) {
                recordBottomView.autoStopRecording();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Also releases the audio player and the adapter's animations.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        AudioPlayerManager.getInstance().destroy();
        if (messageAdapter != null) {
            messageAdapter.stopAnimation();
        }
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    /**
     * Matches items by id and decides whether a matched item must be redrawn.
     */
    private class TopicMessageDiffCallback extends DiffUtil.Callback {

        List<TopicMessage> newList;
        List<TopicMessage> oldList;

        private TopicMessageDiffCallback(List<TopicMessage> newList, List<TopicMessage> oldList) {
            this.newList = newList;
            this.oldList = oldList;
        }

        // Size of the old list
        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        // Size of the new list
        @Override
        public int getNewListSize() {
            return newList.size();
        }

        // Same item when the ids match
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).getId()
                    .equals(newList.get(newItemPosition).getId());
        }

        // Same content when floor, text, like count and comments match
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            if (oldList.get(oldItemPosition).getFloor() != newList.get(newItemPosition).getFloor()) {
                return false;
            }
            if (!TextUtils.equals(oldList.get(oldItemPosition).getContent(),
                    newList.get(newItemPosition).getContent())) {
                return false;
            }
            if (oldList.get(oldItemPosition).getLikes() != null && newList.get(newItemPosition).getLikes() != null
                    && oldList.get(oldItemPosition).getLikes().getCount() != newList.get(newItemPosition).getLikes().getCount()) {
                return false;
            }
            if (oldList.get(oldItemPosition).getComments() != null && newList.get(newItemPosition).getComments() != null
                    && oldList.get(oldItemPosition).getComments().getTotal() != newList.get(newItemPosition).getComments().getTotal()) {
                return false;
            }
            // Checks for comments that appear where there were none: old null and new non-null
            // differ, even when the new total is 0. The final line is false only for old non-null
            // and new null.
            if ((oldList.get(oldItemPosition).getComments() == null) && newList.get(newItemPosition).getComments() != null) {
                return false;
            }
            return oldList.get(oldItemPosition).getComments() == null || newList.get(newItemPosition).getComments() != null;
        }
    }

    /**
     * A callback of chat fragment.
     */
    public interface FragmentCallback {

        /**
         * Called on scroll up and down, when editing is cancelled and when a comment is selected.
         */
        void onRefresh();

        /**
         * Receives the page index the presenter reports through setPageIndex.
         */
        void onScrolled(int pageIndex);

    }

}
