/*
 * Shows one topic message in a header above its comment list and lets the user comment with text,
 * one image or recorded audio, reply to comments, like the message, withdraw or delete comments,
 * and play the message's media. onPrepareData reads the message from the launching Intent, then
 * builds the list, header, dialogs and listeners in a fixed order. topicMessage is the shared
 * state: the TopicMessageManager change stream replaces it, after which refreshComments rebuilds
 * the comment items and finishRefresh rebinds the header. Delete and withdraw act on
 * commentSelected, which the option handlers set. Sends read selectedImage, recordedFile and
 * recordDuration, and a successful publish resets all three.
 */
package org.ixnozo.blackboard.android.features.message.topic.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.common.module.AppExecutors;
import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.rx.RxBusUtils;
import com.common.module.skin.SkinResources;
import com.common.module.view.ToastUtils;
import com.google.common.collect.Lists;
import com.ixravel.commons.ListSorter;
import com.ixravel.commons.Logger2;
import com.ixravel.core.observable.ValueListener.ValueListenerBase;
import com.ixravel.coremedia.core.Starter;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.facade.TopicMessageManager;
import com.ixravel.logic.http.request.PublishCommentRequest;
import com.ixravel.logic.http.request.topic.DeleteTopicCommentRequest;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Comment;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.Like;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.Video;
import com.ixravel.logic.model.template.CommentTemplate;
import com.ixravel.logic.model.topic.TopicMessage;
import com.ixravel.logic.present.TopicMessageBatch;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.BiCallback;
import org.ixnozo.blackboard.android.callback.ItemCallback;
import org.ixnozo.blackboard.android.callback.ItemClickListener;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.features.chat.activity.SlipMemberInfoActivity;
import org.ixnozo.blackboard.android.features.growth.activity.EditReasonActivity;
import org.ixnozo.blackboard.android.features.message.topic.adapter.TopicCommentAdapter;
import org.ixnozo.blackboard.android.features.message.topic.adapter.TopicDetailAdapter;
import org.ixnozo.blackboard.android.features.message.topic.comment.CommentActions;
import org.ixnozo.blackboard.android.features.message.topic.item2.CommentItem;
import org.ixnozo.blackboard.android.features.user.activity.MeInfoActivity;
import org.ixnozo.blackboard.android.model.EditImageResult;
import org.ixnozo.blackboard.android.model.RemoveCommentEvent;
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback;
import org.ixnozo.blackboard.android.support.album.AlbumActivity;
import org.ixnozo.blackboard.android.support.album.model.AlbumImage;
import org.ixnozo.blackboard.android.support.attachment.FileOpenChooserActivity;
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager;
import org.ixnozo.blackboard.android.support.audio.PlaybackHost;
import org.ixnozo.blackboard.android.support.audio.audioitems.AudioHelper;
import org.ixnozo.blackboard.android.support.audio.audioitems.PlaylistData;
import org.ixnozo.blackboard.android.support.audio.dialog.ReplyRecordDialog;
import org.ixnozo.blackboard.android.support.audio.helper.AudioPlayHelper;
import org.ixnozo.blackboard.android.support.audio.helper.VoiceAnimHelper;
import org.ixnozo.blackboard.android.support.audio.widget.AddUltimateRecordBottomView;
import org.ixnozo.blackboard.android.support.file.util.FileUtil;
import org.ixnozo.blackboard.android.support.flutter.CommentUrlBuilder;
import org.ixnozo.blackboard.android.support.flutter.FlutterRouter;
import org.ixnozo.blackboard.android.support.helper.FrameAnimationHelper;
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity;
import org.ixnozo.blackboard.android.support.media.activity.ImagePreviewPagerActivity;
import org.ixnozo.blackboard.android.support.video.compress.VideoPlayer2;
import org.ixnozo.blackboard.android.ui.dialog.ActionSheetDialog;
import org.ixnozo.blackboard.android.ui.dialog.CommentInputDialog;
import org.ixnozo.blackboard.android.ui.dialog.PraiseDialog;
import org.ixnozo.blackboard.android.ui.widget.TextChatBar;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.ui.widget.TopicGridView;
import org.ixnozo.blackboard.android.ui.widget.fileLink.CardDelegate;
import org.ixnozo.blackboard.android.ui.widget.fileLink.FileLinkView;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.DateUtils;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.NetworkUtils;
import org.ixnozo.blackboard.android.utils.ScreenUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

public class ChatSpeechDetailsActivity extends BaseActivity implements android.view.View.OnClickListener,
        TextChatBar.ImageActionListener {


    /**
     * Intent extra keys shared by start, which writes them, and onPrepareData, which reads them;
     * the two must stay in step or the screen opens with no message.
     */
    private static String extraMessageKey = "message_key";
    private static String extraChatMessageId = "chat_message_id";
    private static String extraIsTeacher = "IS_TEACHER";
    private static String extraMessageId = "MESSAGE_ID";
    private View titleDivider;
    private LinearLayout contentLayout;
    private ImageView audioCommentIcon;
    private RelativeLayout fabulousLayout;
    private ImageView commentIcon;
    private ImageView fabulousIcon;
    private TextView fabulousNumText;
    private CommentInputDialog commentDialog;
    /**
     * Audio file from the last recording in the reply dialog; it is sent only when a comment has
     * no text and no image, and it is cleared after a successful publish.
     */
    private File recordedFile;
    private int recordDuration;
    private AddUltimateRecordBottomView recordBottomView;
    /**
     * Guards against overlapping like or unlike requests; set in onPraiseClick and cleared on both
     * success and error in togglePraise.
     */
    private boolean praiseInProgress;
    private TopicCommentAdapter commentAdapter;
    private CommentActions commentActions;
    /**
     * Comment that the last options tap targeted; deleteComment and onForeground read it, so it
     * must be set before either runs.
     */
    private Comment commentSelected;
    /**
     * At most one image can be attached to a comment, so a single field holds it; onSelectImage
     * refuses a second one while this is non-null.
     */
    private AlbumImage selectedImage;
    private AudioPlayHelper audioPlayHelper;
    private boolean isTeacher;
    private String messageId;
    private TopicDetailAdapter detailAdapter;
    private ImageView senderAvatar;
    private TextView senderNameText;
    private TextView timeText;

    private TextView labelText;
    private TextView contentText;
    private RelativeLayout finishNumberLayout;
    private TopicGridView imageGrid;
    private View audioLayout;
    private FrameLayout audioContainer;
    private TextView audioDurationText;
    private ImageView audioPlayIcon;
    private FrameLayout videoContainer;
    private TopicMessage topicMessage;
    /**
     * Position of the message, kept from the first message so every replacement message from the
     * server gets the same value copied back onto it.
     */
    private int floor;
    private LinearLayout restoreLayout;
    private TextView speakTimeText;
    private RelativeLayout activityTimeLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.rl_audio_comment)
    RelativeLayout rlAudioComment;
    @BindView(R.id.rl_comment)
    RelativeLayout rlComment;
    @BindView(R.id.rl_evaluation)
    RelativeLayout rlEvaluation;
    @BindView(R.id.titleView)
    TitleView titleView;
    /**
     * Request code for the delete-reason screen; onActivityResult matches on it to send the delete
     * with the typed reason.
     */
    private final int reasonRequestCode = 100;
    /**
     * Ten dp of bottom gap added under every list row, the header included, by the item decoration
     * set up in onPrepareData.
     */
    private final int commentSpacing = ContentUtils.dpToPx(10.0F);
    private String chatMessageId = "";
    private ReplyRecordDialog audioRecordDialog = null;
    /**
     * Backing list owned by this activity and handed to commentAdapter; refreshComments clears and
     * refills it in place so the adapter keeps the same reference.
     */
    private List<CommentItem> comments = new ArrayList<>();
    /**
     * Options for a top-level comment: when someone else wrote it, an action sheet offers plain
     * delete or delete with a notice; when the user wrote it, onForeground withdraws it at once. A
     * null comment or author returns after commentSelected is already overwritten.
     */
    private final ItemCallback<Comment> commentOptionsHandler = (Comment comment) -> {
        commentSelected = comment;
        if ((comment == null) || (comment.getAuthor() == null)) {
            return;
        }
        // Myself.get().getUserId() is compared against the author id, so a missing user id would
        // throw here rather than fall through.
        if (!Myself.get().getUserId().equals(comment.getAuthor().getId())) {
            new ActionSheetDialog(this)
                    .addItem(new ActionSheetDialog.Item(R.string.
                            delete_comment, new DialogNeutralListener(this)))
                    .addItem(new ActionSheetDialog.Item(R.string.
                            delete_comment_notify, new DialogCancelListener(this)))
                    .setTitleVisible(true).show();
        } else {
            onForeground();
        }
    };
    /**
     * Same as commentOptionsHandler but for replies, except that the user's own reply is deleted
     * through deleteComment with no reason instead of being withdrawn.
     */
    private final ItemCallback<Comment> replyOptionsHandler = (Comment comment) -> {
        commentSelected = comment;
        if ((comment == null) || (comment.getAuthor() == null)) {
            return;
        }
        if (!Myself.get().getUserId().equals(comment.getAuthor().getId())) {
            new ActionSheetDialog(this).
                    addItem(new ActionSheetDialog.Item(R.string.
                            delete_comment, new DialogPositiveListener
                            (this)))
                    .addItem(new ActionSheetDialog.Item(R.string.
                            delete_comment_notify, new DialogNegativeListener(this)))
                    .setTitleVisible(true).show();
        } else {
            deleteComment((String) null);
        }
    };
    // Opens the comment dialog as a reply to the tapped comment, unless it is the user's own.
    private final View.OnClickListener replyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EventDispatcher.onViewClick(view);
            // The adapter is expected to store the CommentItem under this tag key; the cast fails
            // if the tag holds anything else.
            CommentItem item = (CommentItem) view.getTag(R.layout.activity_main);
            User author = item.getComment().getAuthor();
            if (author != null) {
                if (author.getId().equals(Myself.get().getUserId())) {
                    return;
                }
                // Nothing happens if the comment dialog has not been created yet, which only
                // happens before onBackground runs.
                if (ChatSpeechDetailsActivity.this.commentDialog != null) {
                    ChatSpeechDetailsActivity.this.commentDialog.setTarget(item.getComment());
                    if (!ChatSpeechDetailsActivity.this.commentDialog.isShowing()) {
                        // Draft id is the target comment's id, so each reply keeps its own unsent
                        // text apart from the top-level comment draft, which uses the message id.
                        ChatSpeechDetailsActivity.this.commentDialog.setDraftId(item.getComment().getId());
                        ChatSpeechDetailsActivity.this.commentDialog.setHintText(ChatSpeechDetailsActivity.this.getString(R.string.reply_to,
                                author.getDisplayName()));
                        ChatSpeechDetailsActivity.this.commentDialog.show();
                    }
                }
            }
        }
    };
    /**
     * Comment whose images were last opened in the pager; publishImageComment uses it as the reply
     * target for edited images, and onResume resets it to null.
     */
    private Comment replyContext = null;
    /**
     * Tags every image of the tapped comment with the current message before opening the pager;
     * the pager always opens at index 0, whatever position is passed in.
     */
    private BiCallback<CommentItem, Integer> imageClickCallback = new BiCallback<CommentItem, Integer>() {
        @Override
        public void accept(CommentItem item, Integer position) {
            List<Image> images = item.getComment().getImages();
            for (int i = 0; i < images.size(); i++) {
                images.get(i).setTag(ChatSpeechDetailsActivity.this.topicMessage);
            }
            // Remembered so that an edited image coming back on the event bus is posted as a reply
            // to this comment.
            ChatSpeechDetailsActivity.this.replyContext = item.getComment();
            ImagePagerActivity.startAtWithOptions(ChatSpeechDetailsActivity.this, images, 0,
                    R.drawable.img_party_logo, 2);
        }
    };
    /**
     * Frame animation that playAudio attaches to the header's play icon while message audio is
     * playing.
     */
    private FrameAnimationHelper voiceAnimationHelper = new FrameAnimationHelper();

    // Handlers for the two options of each delete action sheet.
    final void onDeleteCommentClick(DialogInterface dialog, int which) {
        // Both delete options without a notice send a delete with a null reason.
        deleteComment((String) null);
    }

    final void onDeleteWithNoticeClick(DialogInterface dialog, int which) {
        // Opens the reason editor; the delete itself is sent from onActivityResult once a reason
        // comes back under reasonRequestCode.
        EditReasonActivity.start(this, 2, reasonRequestCode);
    }

    final void onDeleteReplyClick(DialogInterface dialog, int which) {
        deleteComment((String) null);
    }

    final void onDeleteReplyWithNoticeClick(DialogInterface dialog, int which) {
        EditReasonActivity.start(this, 2, reasonRequestCode);
    }

    /**
     * Only way shown to open this screen; the message must be Serializable, and isTeacher later
     * decides whether the evaluation entry can appear.
     */
    public static void start(Activity activity, TopicMessage message, String chatMessageId, boolean isTeacher, String messageId) {
        Intent intent = new Intent(activity, ChatSpeechDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(extraMessageKey, message);
        bundle.putSerializable(extraChatMessageId, chatMessageId);
        bundle.putBoolean(extraIsTeacher, isTeacher);
        bundle.putSerializable(extraMessageId, messageId);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK, so only a confirmed reason leads to a delete.
        if (resultCode == -1 && requestCode == reasonRequestCode) {
            String deleteReason = data.getStringExtra("REASON_CONTENT");
            deleteComment(deleteReason);
        }

        // Result code 102 and result code 1001 both return an album selection, under different
        // extra keys; only the first image is kept, and an empty or missing list clears the
        // attachment.
        if (resultCode == 102 && data != null) {
            boolean isFromComment = data.getBooleanExtra("KEY_IS_FROM_COMMENT", false);
            if (isFromComment) {
                // The flag limits this to selections made for a comment, so image results meant
                // for other callers do not change the comment draft.
                List<AlbumImage> selectedImages = (ArrayList) data.getSerializableExtra("KEY_IMAGE_LIST");
                if (selectedImages != null && !selectedImages.isEmpty()) {
                    this.selectedImage = (AlbumImage) selectedImages.get(0);
                } else {
                    this.selectedImage = null;
                }

                // The chat bar is updated even when the image was cleared, so its preview always
                // matches selectedImage.
                this.commentDialog.getChatBar().setAlbumImage(this.selectedImage);
            }
        }

        if (resultCode == 1001 && data != null) {
            boolean isCommentContext = data.getBooleanExtra("KEY_IS_FROM_COMMENT", false);
            if (isCommentContext) {
                // onSelectImage starts the album picker with 1001, and this branch reads the list
                // it returns under the albumlist key.
                List<AlbumImage> albumImages = (ArrayList) data.getSerializableExtra("albumlist");
                if (albumImages != null && !albumImages.isEmpty()) {
                    this.selectedImage = (AlbumImage) albumImages.get(0);
                } else {
                    this.selectedImage = null;
                }

                this.commentDialog.getChatBar().setAlbumImage(this.selectedImage);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the reply target whenever the screen comes back to the front, such as after the
        // image pager closes.
        replyContext = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioPlayerManager playerManager = AudioPlayerManager.getInstance();
        // Releases the shared audio player when the screen goes away, which also ends playback
        // started here.
        playerManager.destroy();
    }

    @Override
    protected void onStop() {
        // Stops an ongoing recording when the screen is no longer visible.
        if (audioRecordDialog != null && this.audioRecordDialog.isShowing()) {
            audioRecordDialog.getRecordView().autoStopRecording();
        }

        super.onStop();
    }

    @Override
    protected void onPrepareData(Bundle source) {
        super.onPrepareData(source);
        this.setContentView(R.layout.chat_speech_details_activity);
        this.dispatchDelegateEvent();
        this.isTeacher = this.getIntent().getBooleanExtra(extraIsTeacher, false);
        // May be null, yet later steps such as showEvaluationEntry and finishRefresh dereference
        // it without a check.
        this.topicMessage = (TopicMessage) this.getIntent().getSerializableExtra(extraMessageKey);
        this.commentAdapter = new TopicCommentAdapter(this.comments, this, replyClickListener, imageClickCallback);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setAdapter(this.commentAdapter);
        this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
                // Sets only the bottom offset, so rows are stacked with a fixed gap and no side
                // insets.
                outRect.set(0, 0, 0, ChatSpeechDetailsActivity.this.commentSpacing);
            }
        });
        if (this.topicMessage != null) {
            this.floor = this.topicMessage.getFloor();
        }

        this.chatMessageId = this.getIntent().getStringExtra(extraChatMessageId);
        this.messageId = this.getIntent().getStringExtra(extraMessageId);
        // commentActions turns Comment models into list items and carries both option handlers, so
        // taps on comments and replies lead back to this activity.
        this.commentActions = new CommentActions(this.chatMessageId, this.commentOptionsHandler, this.replyOptionsHandler);
        this.refreshComments();
        this.onBackground();
        this.initAudioRecordDialog();
        this.initCommentListeners();
        registerEventListeners();
    }

    private void registerEventListeners() {
        // Reacts to batches of changed messages from the manager: replaces the shown message,
        // applies like and unlike changes to its count, then redraws the list and header.
        this.addDisposable(TopicMessageManager.getInstance().observeMessageChanges().subscribe(new ValueListenerBase() {
            @Override
            public void onValue(Object value) {
                this.handleMessageBatch((TopicMessageBatch) value);
            }

            public void handleMessageBatch(TopicMessageBatch batch) {
                if (isActivityDestroyed()) {
                    return;
                }
                // Merges the batch on the UI thread, then posts the redraw to it. The same
                // check against isActivityDestroyed() only runs before the work is queued.
                ContentUtils.runOnUiThread(() -> {
                    List<TopicMessage> messages = batch.getMessages();
                    List<String> likedIds = batch.getNames();
                    List<String> unlikedIds = batch.getLabels();
                    Iterator iterator = messages.iterator();

                    while (iterator.hasNext()) {
                        TopicMessage message = (TopicMessage) iterator.next();
                        // The incoming copy replaces the shown message when the ids match, with
                        // the saved floor written back first.
                        if (ChatSpeechDetailsActivity.this.topicMessage.getId().equals(message.getId())) {
                            message.setFloor(ChatSpeechDetailsActivity.this.floor);
                            ChatSpeechDetailsActivity.this.topicMessage = message;
                        }
                    }

                    // Likes are adjusted by hand from the id lists: with a count of 4 and the
                    // message id in the liked list, the count becomes 5 and ilike true; if it is
                    // only in the unliked list, the count becomes 3 and ilike false.
                    Like likes = ChatSpeechDetailsActivity.this.topicMessage.getLikes();
                    if (likes != null && likedIds != null && likedIds.contains(ChatSpeechDetailsActivity.this.topicMessage.getId())) {
                        likes.setCount(likes.getCount() + 1);
                        likes.setIlike(true);
                    } else if (likes != null && unlikedIds != null && unlikedIds.contains(ChatSpeechDetailsActivity.this.topicMessage.getId())) {
                        likes.setCount(likes.getCount() - 1);
                        likes.setIlike(false);
                    }

                    ContentUtils.runOnUiThread(() -> {
                                ChatSpeechDetailsActivity.this.refreshComments();
                                ChatSpeechDetailsActivity.this.finishRefresh();
                            }
                    );
                });
            }
        }));
        // Edited images come back through the event bus and are posted as an image comment,
        // replying to replyContext if it is set.
        this.addDisposable(RxBusUtils.getOrCreateSubject(this, "EDIT_AND_COMMENT_IMAGE_TOPIC_DETAIL",
                EditImageResult.class).subscribe((editImageResult) -> {
            if (!isActivityDestroyed()) {
                List<AlbumImage> images = editImageResult.getImages();
                Object anotherData = editImageResult.getAnotherData();
                // Only results whose extra data is a TopicMessage are handled, which the image
                // pager gets from the tags set in imageClickCallback.
                if (anotherData instanceof TopicMessage) {
                    if (images != null) {
                        this.publishImageComment(ContentUtils.toImages2(images), this.replyContext);
                    }
                }

            }
        }));
        // Single message updates only refresh the appraisal list inside the header, not the
        // comments.
        this.addDisposable(TopicMessageManager.getInstance().observeMessages().subscribe(new ValueListenerBase() {
            @Override
            public void onValue(Object value) {
                this.handleTopicMessage((TopicMessage) value);
            }

            public void handleTopicMessage(TopicMessage message) {
                ChatSpeechDetailsActivity.this.detailAdapter.updateMessage(message);
            }
        }));
    }

    private void sendComment(@Nullable String content, Comment replyContext) {
        // Wraps the one selected image, if any, into a one-element list and passes it on; with no
        // image the list is null and no images are set on the request.
        AlbumImage image = this.selectedImage;
        this.sendComment(content, replyContext,
                image != null
                        ? Collections.singletonList(ContentUtils.toImage(new File(image.getPath()),
                        this.selectedImage.isOriginal())) : null);
    }

    /**
     * Deletes commentSelected on the server, with an optional reason that is sent as a notice,
     * then removes it locally on success.
     */
    private void deleteComment(@Nullable String reason) {
        DeleteTopicCommentRequest request = new DeleteTopicCommentRequest(this.topicMessage.getTopicId(),
                this.topicMessage.getId(), this.commentSelected.getId(), reason);
        // Captured before the request so the local removal uses this comment even if
        // commentSelected changes while the request is pending.
        Comment deletedComment = this.commentSelected;
        TopicMessageManager manager = TopicMessageManager.getInstance();
        manager.removeTopicComment(request).subscribe(new ValueListenerBase() {
            @Override
            public void onValue(Object value) {
                this.handleDeleteResponse((BooleanResponse) value);
            }

            public void handleDeleteResponse(BooleanResponse response) {
                if (response.isSuccessful()) {
                    ChatSpeechDetailsActivity.this.removeCommentLocally(deletedComment.getId());
                } else {
                    ToastUtils.show(R.string.slip_delete_failure);
                }
            }
        });
    }

    /**
     * Withdraws the user's own comment; the server answers with the ids it removed, and an empty
     * or null list counts as failure.
     */
    private void onForeground() {
        TopicMessageManager.getInstance().removeComment(this.topicMessage.getId(),
                this.commentSelected.getId(),
                this.topicMessage.getTopicId())
                .subscribe(new ValueListenerBase() {
                    @Override
                    public void onValue(Object value) {
                        this.handleWithdrawResult((List) value);
                    }

                    public void handleWithdrawResult(List<String> commentIds) {
                        if (commentIds != null && !commentIds.isEmpty()) {
                            // The local update is skipped when the screen is already destroyed,
                            // while the failure toast still shows in that state.
                            if (!ChatSpeechDetailsActivity.this.isActivityDestroyed()) {
                                ChatSpeechDetailsActivity.
                                        this.removeWithdrawnComments(commentIds, ChatSpeechDetailsActivity.this.topicMessage.getId());
                            }
                        } else {
                            ToastUtils.show(R.string.slip_withdraw_failure);
                        }
                    }
                });

    }

    /**
     * Builds the static parts of the screen in order: title, comment dialog, list header with
     * message data, and the evaluation entry.
     */
    private void onBackground() {
        initTitleBar();
        initCommentDialog();
        finishLoadMore();
        showEvaluationEntry();
    }

    /**
     * The evaluation entry appears only for a teacher with rank access in the message's classroom
     * viewing someone else's message; nothing here hides it again.
     */
    private void showEvaluationEntry() {
        if (ClassroomUserFacade.getInstance().hasRankAccess(topicMessage.getClassroomId())
                && this.isTeacher && !topicMessage.isFromMyself()) {
            this.rlEvaluation.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the message header and keeps its views in fields for finishRefresh to fill. The
     * like count, like icon and like layout come from the activity layout through findViewById,
     * not from the header.
     */
    private void finishLoadMore() {
        View view = LayoutInflater.from(this).inflate(R.layout.activities_header_view,
                null);

        BaseViewHolder holder = new BaseViewHolder(view);
        senderAvatar = holder.getView(R.id.iv_avatar);
        senderNameText = holder.getView(R.id.tv_sender_name);
        timeText = holder.getView(R.id.tv_timer);

        labelText = holder.getView(R.id.tv_label);

        contentText = holder.getView(R.id.tv_content);
        fabulousNumText = findViewById(R.id.tv_fabulous_num);
        audioLayout = holder.getView(R.id.layout_audio);
        audioContainer = holder.getView(R.id.audio);
        audioDurationText = holder.getView(R.id.tv_duration);
        audioPlayIcon = holder.getView(R.id.tv_audio_play);
        videoContainer = holder.getView(R.id.layout_video);
        finishNumberLayout = holder.getView(R.id.rl_finish_number);
        imageGrid = holder.getView(R.id.gInputBuilder_pics);
        restoreLayout = holder.getView(R.id.ll_restore_function);
        speakTimeText = holder.getView(R.id.tv_chat_speak_time);
        activityTimeLayout = holder.getView(R.id.rl_activity_time);
        contentLayout = holder.getView(R.id.ll_content);
        titleDivider = holder.getView(R.id.v_title_mag);
        audioCommentIcon = holder.getView(R.id.iv_audio_comment);
        fabulousLayout = findViewById(R.id.rl_fabulous);
        commentIcon = holder.getView(R.id.iv_comment);
        fabulousIcon = findViewById(R.id.iv_fabulous);
        // Runs before the header is attached to the adapter, but every view it touches is already
        // bound above.
        finishRefresh();
        RecyclerView appraisalRecyclerView = holder.getView(R.id.appraisalRecyclerView);
        appraisalRecyclerView.setVisibility(View.VISIBLE);
        this.detailAdapter = new TopicDetailAdapter(this);
        appraisalRecyclerView.setAdapter(this.detailAdapter);
        this.detailAdapter.updateMessage(this.topicMessage);
        this.bindVideo(holder, this.topicMessage);
        this.bindAttachment(holder);
        // The header is added to the comment adapter, so it scrolls together with the comments.
        this.commentAdapter.addHeaderView(view);
    }

    /**
     * Rebinds the header from topicMessage: listeners, like state, sender, time, text, images,
     * audio and the fixed header styling. It runs at setup and again after each change batch.
     */
    private void finishRefresh() {

        audioCommentIcon.setOnClickListener(this);
        commentIcon.setOnClickListener(this);
        fabulousLayout.setOnClickListener(new PraiseClickListener(this));

        refreshLikes();

        if (topicMessage != null && topicMessage.getSender() != null) {
            ImageLoaderUtils.loadAvatar(MainApplication.installExceptionHandler(), topicMessage.getSender().getAvatar(), senderAvatar);
        }

        // Sender name falls back to an empty string, while the time and content lines below assume
        // topicMessage is non-null.
        senderNameText.setText(topicMessage != null && topicMessage.getSender() != null
                ? topicMessage.getSender().getDisplayName() : "");

        timeText.setText(DateUtils.formatRelativeTime(topicMessage.getCreateTime()));

        ContentUtils.setTextWithLinks(this, topicMessage.getContent(), contentText);
        senderAvatar.setOnClickListener(this);
        List<Image> images = topicMessage.getImages();
        // The grid width is the screen width minus two mid margins; with a 1080 px screen and a 32
        // px margin it gets 1016 px.
        if (images != null && !images.isEmpty()) {
            ArrayList<Image> imageList = new ArrayList(images);
            imageGrid.setData(imageList,
                    (int) ((float) ScreenUtils.getScreenWidth(this)
                            - this.getResources().getDimension(R.dimen.mid_margin) * 2.0F), false);
            imageGrid.setTopicMessage(topicMessage);
        }

        bindAudio();

        speakTimeText.setText(DateUtils.formatRelativeTime(topicMessage.getCreateTime()));

        showEmpty2();
    }


    /**
     * Taps while a request is pending are ignored. A liked message is unliked; otherwise the
     * praise animation plays when the network is up and a like is sent. The shown count is not
     * changed here.
     */
    final void onPraiseClick(View view) {
        if (!this.isFinishing() && !this.isDestroyed()) {
            // Likes need the same SERVER_RECEIVED state as comments.
            if (!canComment()) {
                ToastUtils.show(R.string.unable_to_praise);
                return;
            }

            if (!this.praiseInProgress) {
                if (topicMessage != null) {
                    this.praiseInProgress = true;
                    Like likes = topicMessage.getLikes();
                    if (likes != null && likes.isIlike()) {
                        this.togglePraise(true);
                    } else {
                        if (NetworkUtils.isNetworkAvailable(Starter.getContext())) {
                            (new PraiseDialog(this, R.style.style_praise_view)).showDialog();
                        }

                        this.togglePraise(false);
                    }
                }

            }
        }
    }

    /**
     * For a video message, shows the cover and uses the video description, or the message text
     * when the description is empty, as the header text; with no video both video areas are
     * hidden.
     */
    private void bindVideo(BaseViewHolder holder, TopicMessage message) {
        Video video = message.getVideo();
        if (video != null) {
            holder.getView(R.id.layout_cover).setVisibility(View.VISIBLE);
            // The message is stored on the cover view so onVideoClick can read back which video to
            // play.
            holder.getView(R.id.moodPicture).setTag(R.layout.activity_main, message);
            ImageLoaderUtils.loadImage(MainApplication.installExceptionHandler(), video.getCoverUrl(),
                    (ImageView) holder.getView(R.id.moodPicture), R.drawable.img_cross_logo);
            holder.getView(R.id.moodPicture).setOnClickListener(new VideoClickListener(this));
            String desc = message.getVideo().getDesc();
            if (TextUtils.isEmpty(desc)) {
                desc = message.getContent();
            }

            if (!TextUtils.isEmpty(desc)) {
                ContentUtils.setTextWithLinks(this, desc, contentText);
            }

            // The text view is hidden when both the description and the message text are empty.
            holder.setVisible(R.id.tv_content, !TextUtils.isEmpty(desc));
            if (holder.getView(R.id.layout_video) != null) {
                holder.getView(R.id.layout_video).setVisibility(View.VISIBLE);
            }
        } else {
            holder.getView(R.id.layout_cover).setVisibility(View.GONE);
            if (holder.getView(R.id.layout_video) != null) {
                holder.getView(R.id.layout_video).setVisibility(View.GONE);
            }
        }

    }

    final void onVideoClick(View view) {
        TopicMessage message = (TopicMessage) view.getTag(R.layout.activity_main);
        Video video = message.getVideo();
        VideoPlayer2.getInstance().play(this, video);
    }

    /**
     * Chooses an icon from the part after the last dot, ignoring case, and keeps the Word icon as
     * the default. A dot at position 0 or at the end gives no extension: ".xls" and "a." both get
     * the Word icon, while "report.PDF" gets the PDF icon.
     */
    private int getFileIconResource(String fileName) {
        int iconRes = R.drawable.icon_40px_word;
        if (fileName.lastIndexOf(".") > 0 && fileName.lastIndexOf(".") != fileName.length() - 1) {
            String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
            if (extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx")) {
                iconRes = R.drawable.icon_40px_word;
            }

            if (extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx")) {
                iconRes = R.drawable.icon_40px_excel;
            }

            if (extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx")) {
                iconRes = R.drawable.icon_40px_ppt;
            }

            if (extension.equalsIgnoreCase("pdf")) {
                iconRes = R.drawable.icon_40px_pdf;
            }
        }

        return iconRes;
    }

    /**
     * Restyles the header for this screen: shows the restore area, hides the finish count,
     * activity time, label and title divider, and sets the content background and padding.
     */
    private void showEmpty2() {

        restoreLayout.setVisibility(View.VISIBLE);
        finishNumberLayout.setVisibility(View.GONE);
        activityTimeLayout.setVisibility(View.GONE);
        labelText.setVisibility(View.GONE);
        contentLayout.setBackgroundColor(SkinResources.getInstance().getColor2(R.color.com_base_bg_color));
        // Side padding is converted from 15 dp, while the top and bottom values of 20 are raw
        // pixels.
        contentLayout.setPadding(ScreenUtils.dpToPx(Starter.getContext(), 15.0F),
                20, ScreenUtils.dpToPx(Starter.getContext(), 15.0F), 20);
        titleDivider.setVisibility(View.GONE);

    }

    /**
     * Only the first attachment is shown, even when the message has several; with none the link
     * view is hidden.
     */
    private void bindAttachment(BaseViewHolder holder) {
        List<MessageAttachment> attachments = topicMessage.getAttachments();
        FileLinkView fileLinkView = holder.getView(R.id.file_link_view);
        MessageAttachment attachment;
        if (attachments != null && !attachments.isEmpty()) {
            attachment = (MessageAttachment) attachments.get(0);
            fileLinkView.setDelegate(CardDelegate.class);
            fileLinkView.setVisibility(View.VISIBLE);
            fileLinkView.setTvLink(attachment.getName());
            // The icon is picked from the attachment's file name by getFileIconResource.
            fileLinkView.setImageDrawable(SkinResources.getInstance().getDrawable2(getFileIconResource(attachment.getName())));
            fileLinkView.setTag(R.layout.activity_main, attachment);
            fileLinkView.setOnClickListener(new AttachmentClickListener(this));
        } else {
            fileLinkView.setVisibility(View.GONE);
        }

    }

    final void onAttachmentClick(View view) {
        // The attachment stored by bindAttachment under the same tag key is opened; a view without
        // it is ignored.
        Object tag = view.getTag(R.layout.activity_main);
        if (tag != null) {
            this.openAttachment((MessageAttachment) tag);
        }

    }

    private void initCommentDialog() {
        this.commentDialog = new CommentInputDialog(this);
        // The dialog gets its helper set up for discussion comments, with the teacher flag passed
        // through.
        this.commentDialog.attachHelper(true, this.isTeacher, CommentTemplate.Type.DISCUSS);
        String senderName = topicMessage != null && topicMessage.getSender() != null ? topicMessage.getSender().getDisplayName() : "";
        this.commentDialog.setHintText(this.getString(R.string.comment_to_chat, senderName));
    }

    /**
     * Shows the audio row only when the message has audio and sets its duration text. Tapping the
     * row and tapping the video container both start message audio through separate listeners.
     */
    private void bindAudio() {
        Audio audio = topicMessage.getAudio();
        if (audio != null) {
            audioContainer.setOnClickListener(new AudioClickListener(this, audio));
            audioLayout.setVisibility(View.VISIBLE);
            audioDurationText.setText(VoiceAnimHelper.formatDuration(audio.getDuration()));
            videoContainer.setOnClickListener(new RecordAudioClickListener(this));
        } else {
            audioLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Preloads the message audio through the shared player; the host callbacks start the play-icon
     * animation and post a refresh event on start, and remove the animation on stop.
     */
    final void playAudio(Audio audio, View view) {
        AudioPlayerManager.getInstance().preload(this, "123", audio.getId(), new PlaybackHost(null) {
            @Override
            protected void onStop() {
                ChatSpeechDetailsActivity.this.voiceAnimationHelper.detachFrom(ChatSpeechDetailsActivity.this.audioPlayIcon);
            }

            @Override
            public void onStart() {
                RxBusUtils.postEvent("NOTIFY_DATA_SET_CHANGED", (Object) "NOTIFY_DATA_SET_CHANGED");
                ChatSpeechDetailsActivity.this.voiceAnimationHelper.attachTo(ChatSpeechDetailsActivity.this.audioPlayIcon);
            }
        });
    }

    /**
     * The play helper is created on first use and reused; the playlist is built from the message's
     * audio.
     */
    final void onRecordAudioClick(View view) {
        if (this.audioPlayHelper == null) {
            this.audioPlayHelper = new AudioPlayHelper();
        }

        if (this.topicMessage != null) {
            PlaylistData playlist = AudioHelper.buildTopicAudioList(this.topicMessage);
            this.audioPlayHelper.playWrapper(this, playlist);
        }

    }

    private void initCommentListeners() {
        // The send callback drops the image when the dialog reports it removed, and refuses to
        // send when there is neither text nor an image.
        this.commentDialog.setOnSendListener((view, content, target, imageRemoved) -> {
            if (imageRemoved) {
                this.selectedImage = null;
            }
            if (TextUtils.isEmpty(content) && this.selectedImage == null) {
                ToastUtils.show(R.string.common_msg_null_tips);
            } else {
                this.sendComment(content, (Comment) target);
            }
        });
        this.commentDialog.getChatBar().setOnActionListener(this);
        this.rlAudioComment.setOnClickListener(this);
        this.rlComment.setOnClickListener(this);
        this.rlEvaluation.setOnClickListener(this);
        // Taps on a comment's audio build a playlist for that comment and play it through the
        // shared helper.
        this.commentAdapter.setCommentListener((ItemClickListener<Comment>) (view, position, comment) -> {
            playCommentAudio(comment);
        });
    }

    /**
     * Shares the lazily created audioPlayHelper with onRecordAudioClick, so message and comment
     * playback go through one helper.
     */
    private void playCommentAudio(Comment comment) {
        if (this.audioPlayHelper == null) {
            this.audioPlayHelper = new AudioPlayHelper();
        }
        PlaylistData playlist = AudioHelper.buildTopicCommentAudioList(this.topicMessage, comment);
        this.audioPlayHelper.playWrapper(this, playlist);
    }

    private void initAudioRecordDialog() {
        this.audioRecordDialog = new ReplyRecordDialog(this,
                R.style.generalDialogStyle);
        // The dialog's right button sends the recorded audio as a new top-level comment.
        this.audioRecordDialog.setRightClickListener(new ResetCommentDraftClickListener(this));
    }

    /**
     * With the image cleared and no text, sendComment attaches recordedFile as audio when it is
     * set.
     */
    final void resetCommentDraft(View view) {
        this.selectedImage = null;
        this.sendComment((String) null, (Comment) null);
    }

    private void initTitleBar() {
        this.titleView.setTitleText(R.string.class_info_detail);
        this.titleView.showBackBtn().setBackBtnOnClick((view) -> {
            this.finish();
        });
    }

    /**
     * Runs after a publish succeeds: posts the updated message, clears the recording, image and
     * text, closes both input dialogs and shows the success toast. It does not assign topicMessage
     * itself.
     */
    private void onTopicMessageChanged(TopicMessage message) {
        RxBusUtils.postEvent("ON_TOPIC_MESSAGE_CHANGED", message);
        this.recordedFile = null;
        if (this.recordBottomView != null) {
            // Resets the recorder view after the recorded audio has been sent.
            this.recordBottomView.setViewType(1);
        }

        this.selectedImage = null;
        if (this.commentDialog != null && this.commentDialog.isShowing()) {
            this.commentDialog.getChatBar().setAlbumImage(this.selectedImage);
            this.commentDialog.clearInput();
            this.commentDialog.dismiss();
        }

        if (this.audioRecordDialog != null && this.audioRecordDialog.isShowing()) {
            this.audioRecordDialog.dismiss();
        }

        ToastUtils.show(R.string.common_comment_success);
    }

    /**
     * Posts the removal event, then removes the first comment with a matching id from the model
     * and rebuilds the list. Errors are only logged, and the success toast shows in every case.
     */
    private void removeCommentLocally(String commentId) {
        try {
            RxBusUtils.postEvent("REMOVE_COMMENT_SUCCESS", (Object) commentId);
            if (this.topicMessage != null && this.topicMessage.getComments() != null) {
                Iterator iterator = this.topicMessage.getComments().getItems().iterator();

                while (iterator.hasNext()) {
                    Comment comment = (Comment) iterator.next();
                    if (comment.getId().equals(commentId)) {
                        iterator.remove();
                        break;
                    }
                }
            }

            this.refreshComments();
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }

        ToastUtils.show(R.string.common_delete_success);
    }

    /**
     * Like removeCommentLocally, but removes every comment whose id is in the list and posts the
     * ids together with the message id.
     */
    private void removeWithdrawnComments(List<String> commentIds, String topicMessageId) {
        try {
            RxBusUtils.postEvent("REMOVE_COMMENT_SUCCESS", new RemoveCommentEvent(commentIds, topicMessageId));
            if (this.topicMessage != null && this.topicMessage.getComments() != null) {
                Iterator iterator = this.topicMessage.getComments().getItems().iterator();

                while (iterator.hasNext()) {
                    Comment comment = (Comment) iterator.next();
                    if (commentIds.contains(comment.getId())) {
                        iterator.remove();
                    }
                }
            }

            this.refreshComments();
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }

        ToastUtils.show(R.string.common_withdraw_success);
    }

    private void openAttachment(MessageAttachment attachment) {
        try {
            FileOpenChooserActivity.start(this, attachment);
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }

    }

    /**
     * Sorts the model's comments in place by create time, oldest first, then rebuilds the adapter
     * items. The comparator never returns 0: times 5 and 3 give 1, so 3 comes first, and equal
     * times give -1.
     */
    private void refreshComments() {
        if (this.topicMessage != null && this.topicMessage.getComments() != null &&
                this.topicMessage.getComments().getItems() != null) {
            List<Comment> items = this.topicMessage.getComments().getItems();
            ListSorter.sort(items, (first, second) -> {
                return first.getCreateTime() - second.getCreateTime() > 0L ? 1 : -1;
            });
            // Cleared and refilled rather than replaced, because the adapter holds this list.
            this.comments.clear();
            this.comments.addAll(this.commentActions.buildItems(items));
            this.commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Colors the like count and icon by whether the user liked the message, and shows the count
     * when above 0, otherwise the praise label; with no likes object nothing changes.
     */
    private void refreshLikes() {
        if (topicMessage.getLikes() != null) {
            if (topicMessage.getLikes().isIlike()) {
                fabulousNumText.setTextColor(SkinResources.getInstance().getColor2(R.color.vi_main_color));
                fabulousIcon.setImageResource(R.drawable.icon_16px_thumb_pressed);
            } else {
                fabulousNumText.setTextColor(SkinResources.getInstance().getColor2(R.color.com_title_color));
                fabulousIcon.setImageResource(R.drawable.icon_16px_thumb_black);
            }

            fabulousNumText.setText(topicMessage.getLikes() != null &&
                    topicMessage.getLikes().getCount() > 0 ? "" + topicMessage.getLikes().getCount() : this.getString(R.string.praise));
        }

    }

    @Override
    public void onRemoveImage() {
        // Opens the attached image in a preview pager with request code 200, where it can be
        // removed.
        ImagePreviewPagerActivity.launch(this, Lists.newArrayList(new AlbumImage[]{this.selectedImage}),
                0, true, 200);
    }

    @Override
    public void onSelectImage() {

        // Only one image per comment: a second pick is refused with a toast until the first is
        // removed.
        if (this.selectedImage != null) {
            ToastUtils.show(R.string.image_comment_max_tips);
        } else {
            AlbumActivity.startAlbumWithExtras(this, 0, 1, 0, 3, 1001, true);
        }
    }

    /**
     * Builds and sends the comment request. Recorded audio is attached only when the text is blank
     * and no image is selected, so text or an image always takes the place of a recording.
     */
    private void sendComment(@Nullable String content, Comment replyContext, List<Image> images) {
        Audio audio = null;
        assert this.topicMessage != null;
        if (this.recordedFile != null && StringHelper.isBlank(content) && this.selectedImage == null) {
            Audio recordedAudio = new Audio();
            recordedAudio.setId(this.recordedFile.getAbsolutePath());
            recordedAudio.setDuration(this.recordDuration);
            String extension = FileUtil.getExtension(this.recordedFile.getAbsolutePath());
            if (!TextUtils.isEmpty(extension)) {
                recordedAudio.setFileExtension(extension);
            }

            if (this.recordedFile.exists()) {
                // Size is stored in whole kilobytes, rounded down: a 2500-byte file gives 2.
                recordedAudio.setSize((int) (this.recordedFile.length() / 1024L));
            }

            audio = recordedAudio;
        }

        // A reply targets the author of the replied comment and carries that comment's id; a
        // top-level comment has neither.
        String target = replyContext != null && replyContext.getAuthor() != null ? replyContext.getAuthor().getId() : null;
        PublishCommentRequest request = new PublishCommentRequest();
        request.setContent(content);
        request.setAudio(audio);
        request.setCommentId(replyContext != null ? replyContext.getId() : null);
        request.setMessageId(this.topicMessage.getId());
        request.setTarget(target);
        request.setTopicId(this.topicMessage.getTopicId());
        if (images != null) {
            request.setImages(images);
        }

        this.addDisposable(TopicMessageManager.getInstance().publishComment(request).subscribe(new ValueListenerBase() {
            @Override
            public void onValue(Object value) {
                this.handleSentComment((TopicMessage) value);
            }

            public void handleSentComment(TopicMessage message) {
                if (!ChatSpeechDetailsActivity.this.isActivityDestroyed()) {
                    if (message != null) {
                        // The returned message gets the saved floor before the success handling
                        // runs.
                        message.setFloor(ChatSpeechDetailsActivity.this.floor);
                        ChatSpeechDetailsActivity.this.onTopicMessageChanged(message);
                    } else {
                        ToastUtils.show(R.string.send_comment_error);
                    }
                }

            }
        }));
    }

    /**
     * Sends edited images as a comment, optionally a reply; an empty list only shows the
     * empty-content toast.
     */
    private void publishImageComment(List<Image> images, Comment replyContext) {
        if (images == null || images.isEmpty()) {
            ToastUtils.show(R.string.common_msg_null_tips);
            return;
        }
        String target = replyContext != null && replyContext.getAuthor() != null ? replyContext.getAuthor().getId() : null;
        PublishCommentRequest request = new PublishCommentRequest();
        request.setCommentId(replyContext != null ? replyContext.getId() : null);
        request.setMessageId(this.topicMessage.getId());
        request.setTopicId(this.topicMessage.getTopicId());
        request.setImages(images);
        request.setTarget(target);
        // The request is sent only when ContentUtils.checkMediaCached passes for it; otherwise
        // nothing is sent from here.
        if (ContentUtils.checkMediaCached(request)) {
            this.sendCommentRequest(request);
        }
    }

    /**
     * Publishes through the batch path with a loading dialog observer and handles the result the
     * same way as sendComment.
     */
    public void sendCommentRequest(PublishCommentRequest topicRequest) {
        this.addDisposable(TopicMessageManager.getInstance().publishBatchComment(topicRequest)
                .addObserver(new LoadingDialogCallback()).subscribe(new ValueListenerBase() {
                    @Override
                    public void onValue(Object value) {
                        this.handleSentMessage((TopicMessage) value);
                    }

                    public void handleSentMessage(TopicMessage message) {
                        if (!ChatSpeechDetailsActivity.this.isActivityDestroyed()) {
                            if (message != null) {
                                message.setFloor(ChatSpeechDetailsActivity.this.floor);
                                ChatSpeechDetailsActivity.this.onTopicMessageChanged(message);
                            } else {
                                ToastUtils.show(R.string.send_comment_error);
                            }
                        }

                    }
                }));
    }

    /**
     * Hooks the recorder view so each finished recording sets recordedFile and recordDuration; a
     * null result clears the file.
     */
    private void initRecordCallback() {
        if (this.audioRecordDialog != null) {
            this.recordBottomView = this.audioRecordDialog.getRecordView();
            this.recordBottomView.setRecordFileCallBack((recordAudioFile) -> {
                if (recordAudioFile != null && recordAudioFile.getFile() != null) {
                    this.recordedFile = recordAudioFile.getFile();
                    // Milliseconds become whole seconds, rounded: 1499 ms gives 1 and 1500 ms
                    // gives 2.
                    this.recordDuration = Math.round(recordAudioFile.getMillis().longValue() / 1000.0F);
                } else {
                    this.recordedFile = null;
                }

            });
        }

    }

    /**
     * Shows the record dialog at the bottom (gravity 80 is Gravity.BOTTOM) at the app's screen
     * width, and binds the recording callback each time it is shown.
     */
    private void showAudioRecordDialog() {
        Window window = this.audioRecordDialog.getWindow();
        window.setGravity(80);
        window.setWindowAnimations(R.style.DialogAnimStyle);
        this.audioRecordDialog.show();
        // The attributes are changed after show, then applied back to the window.
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.x = 0;
        attributes.y = 0;
        attributes.width = ContentUtils.getScreenWidthOfApp();
        window.setAttributes(attributes);
        this.initRecordCallback();
    }

    private void openSenderProfile() {
        // Opens the user's own profile when they are the sender, otherwise the sender's member
        // page.
        if (this.topicMessage != null && this.topicMessage.getSender() != null) {
            if (this.topicMessage.getSender() == null) {
                return;
            }

            if (Myself.get().getUserId().equals(this.topicMessage.getSender().getId())) {
                this.startActivity(new Intent(this, MeInfoActivity.class));
            } else {
                SlipMemberInfoActivity.start(this, this.topicMessage.getSender(), 0);
            }

        }
    }

    /**
     * Dispatches clicks by view id; the comment and audio entries share their cases between the
     * header icons and the bottom bar.
     */
    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        switch (v.getId()) {

            case R.id.iv_avatar:
                openSenderProfile();
                return;
            case R.id.rl_comment:
            case R.id.iv_comment:
                if (!canComment()) {
                    ToastUtils.show(R.string.unable_to_comment);
                    return;
                } else {
                    if (!this.commentDialog.isShowing()) {
                        // A null target makes the dialog post a top-level comment instead of a
                        // reply, and the message id is its draft id.
                        this.commentDialog.setTarget((Object) null);
                        this.commentDialog.setDraftId(this.topicMessage.getId());
                        this.commentDialog.setHintText(this.getString
                                (R.string.comment_to_chat, topicMessage.getSender() != null
                                        ? topicMessage.getSender().getDisplayName() : ""));
                        this.commentDialog.show();
                    }

                    return;
                }
            case R.id.iv_audio_comment:
            case R.id.rl_audio_comment:
                if (!this.canComment()) {
                    ToastUtils.show(R.string.unable_to_comment);
                    return;
                }

                if (!this.audioRecordDialog.isShowing()) {
                    this.showAudioRecordDialog();
                }
                return;
            case R.id.rl_evaluation:
                // The evaluation page is opened with the sender, classroom, topic and message ids
                // built into its address.
                FlutterRouter.openUrl(this, CommentUrlBuilder.buildTopicUrl(this.topicMessage.getSender().getId(),
                        this.topicMessage.getClassroomId(), this.topicMessage.getTopicId(),
                        this.messageId));
                return;
        }

    }

    /**
     * Comments, audio comments and likes need a message the server has received; a null message is
     * also refused.
     */
    private boolean canComment() {
        return this.topicMessage != null &&
                this.topicMessage.getStatus() == TopicMessage.Status.SERVER_RECEIVED;
    }

    /**
     * true sends an unlike and false sends a like; either way praiseInProgress is cleared on
     * result or error, and the shown count changes only through the change-batch listener.
     */
    private void togglePraise(boolean isLiked) {
        if (isLiked) {
            this.addDisposable(TopicMessageManager.getInstance()
                    .unlikeTopic(this.topicMessage.getTopicId(), this.topicMessage.getId()).subscribe(new ValueListenerBase() {
                        @Override
                        public void onValue(Object value) {
                            this.handleLikeResponse((BooleanResponse) value);
                        }

                        public void handleLikeResponse(BooleanResponse response) {
                            ChatSpeechDetailsActivity.this.praiseInProgress = false;
                        }


                        @Override
                        public void onError(Throwable t) {
                            ChatSpeechDetailsActivity.this.praiseInProgress = false;
                        }
                    }));
        } else {
            this.addDisposable(TopicMessageManager.getInstance().likeTopic(this.topicMessage.getTopicId(), this.topicMessage.getId()).subscribe(new ValueListenerBase() {
                @Override
                public void onValue(Object value) {
                    this.handleLikeResponse((BooleanResponse) value);
                }

                public void handleLikeResponse(BooleanResponse response) {
                    ChatSpeechDetailsActivity.this.praiseInProgress = false;
                }

                @Override
                public void onError(Throwable t) {
                    ChatSpeechDetailsActivity.this.praiseInProgress = false;
                }
            }));
        }

    }
}
