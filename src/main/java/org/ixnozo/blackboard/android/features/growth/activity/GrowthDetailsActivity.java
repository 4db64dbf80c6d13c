/*
 * Shows a single growth record with its comments in a list and lets the user like it, comment with
 * text, voice or images, and reply to comments. A launcher either serializes the whole record into
 * the intent or passes only its id, and onForeground then shows the record at once or asks
 * GrowthDetailPresenter to fetch it. LiveData from GrowthDetailPresenter and
 * GrowthInteractionPresenter, RxBus subjects, an EventBus subscriber and the GrowthRecordFacade
 * stream all rebuild the one-element records list and push it into GrowthRecordAdapter. Adapter
 * and chat-bar callbacks are forwarded to GrowthRecordDelegate, which must exist before
 * onBackground registers them, so onCreate keeps a fixed call order.
 */
package org.ixnozo.blackboard.android.features.growth.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.module.rx.RxBusUtils;
import com.common.module.view.ToastUtils;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.chathelper.MessagePermissions;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.GrowthRecordFacade;
import com.ixravel.logic.model.Comment;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.growth.GrowthRecord;
import com.ixravel.logic.model.growth.GrowthRecordComment;
import com.ixravel.logic.model.template.CommentTemplate;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.ItemClickListener;
import org.ixnozo.blackboard.android.entity.Payload;
import org.ixnozo.blackboard.android.features.growth.adapter.GrowthRecordAdapter;
import org.ixnozo.blackboard.android.features.growth.callback.GrowthCommentCallback;
import org.ixnozo.blackboard.android.features.growth.callback.OnCommentActionListener;
import org.ixnozo.blackboard.android.features.growth.callback.OnItemOperationListener;
import org.ixnozo.blackboard.android.features.growth.callback.OnMessageActionListener;
import org.ixnozo.blackboard.android.features.growth.callback.OnViewItemListener;
import org.ixnozo.blackboard.android.features.growth.delegate.GrowthRecordDelegate;
import org.ixnozo.blackboard.android.features.growth.mvp.presenter.GrowthDetailPresenter;
import org.ixnozo.blackboard.android.features.growth.mvp.presenter.GrowthInteractionPresenter;
import org.ixnozo.blackboard.android.features.growth.presenter.GrowthCommentHolder;
import org.ixnozo.blackboard.android.features.growth.presenter.GrowthRecordHolder;
import org.ixnozo.blackboard.android.features.growth.support.GrowthRecordUtils;
import org.ixnozo.blackboard.android.features.main.activity.PagerActivity;
import org.ixnozo.blackboard.android.model.EditImageResult;
import org.ixnozo.blackboard.android.support.album.model.AlbumImage;
import org.ixnozo.blackboard.android.support.helper.QuickReviewHelper;
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity;
import org.ixnozo.blackboard.android.ui.widget.VoiceChatBar;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.LogUtils;
import org.ixnozo.blackboard.android.utils.SessionCache;

/**
 *   Description: 成长记录详情
 */
public class GrowthDetailsActivity extends PagerActivity<List<GrowthRecordComment>> {
    private RecyclerView recyclerView;
    private VoiceChatBar chatBar;

    /**
     * Handles a tap on a comment's images: the comment is remembered so a later edited-image
     * result can be attached to it, each image is tagged with its record, and the pager opens at
     * the first image.
     */
    private GrowthRecordAdapter adapter = new GrowthRecordAdapter(new Function1<GrowthCommentHolder, Unit>() {
        @Override
        public Unit invoke(GrowthCommentHolder holder) {
            // Read back by the EDIT_AND_COMMENT_IMAGE_GROWTH_DETAIL subscriber as the comment the
            // image reply belongs to; onResume resets it to null.
            selectedComment = holder.getComment();   //  记录被查看图片所属的评论
            List<Image> images = holder.getComment().getImages();
            for (int i = 0; i < images.size(); i++) {
                images.get(i).setTag(holder.getRecord());
            }
            ImagePagerActivity.startAtWithOptions(
                    GrowthDetailsActivity.this, images, 0,
                    R.drawable.img_party_logo, 2
            );
            return null;
        }
    }, "DATA_WITH_EVALUATION");

    /**
     * Always holds at most one element, the shown record; every update clears it and re-adds
     * currentRecord before calling updateRecords.
     */
    private List<GrowthRecord> records = new ArrayList<>();
    /**
     * Null until the record arrives from the intent or from the presenter; many handlers skip
     * their work while it is null.
     */
    private GrowthRecord currentRecord = null;
    private Comment selectedComment;
    private String recordId = null;
    private String activityId2 = null;

    private GrowthInteractionPresenter viewModel = new GrowthInteractionPresenter();
    private GrowthDetailPresenter presenter;
    private QuickReviewHelper commentHelper;
    /**
     * Primary id from SessionCache captured at launch via KEY_FROM; -1 when the extra is missing.
     */
    private int fromType = -1;

    /**
     * 启动页面：根据成长记录数据
     *
     * @param context activity
     * @param item 记录
     */
    public static void startWithRecord(Activity context, GrowthRecord item, String activityId) {
        // Delegates with isTemplate false and no message, so only the record and activity id are
        // passed.
        startWithRecordAndMessage(context, item, false, activityId, null);
    }

    /**
     * 启动页面：根据id启动
     *
     * @param context activity
     * @param id 记录ID
     */
    public static void startWithRecordId(Activity context, String id) {
        // Only the id is sent, so onForeground takes the fetch branch and loads the record through
        // the presenter.
        Intent intent = new Intent(context, GrowthDetailsActivity.class);
        intent.putExtra("KEY_RECORD_ID", id);
        intent.putExtra("KEY_FROM", SessionCache.getInstance().getPrimaryId());
        // Started for a result with request code 0 so the caller can react when this screen
        // closes.
        context.startActivityForResult(intent, 0);
    }

    /**
     * ID启动，带上活动ID
     */
    public static void startWithRecordIdAndActivity(Activity context, String id, String activityId) {
        Intent intent = new Intent(context, GrowthDetailsActivity.class);
        intent.putExtra("KEY_RECORD_ID", id);
        intent.putExtra("KEY_FROM", SessionCache.getInstance().getPrimaryId());
        intent.putExtra("KEY_ACTIVITY_ID", activityId);
        context.startActivityForResult(intent, 0);
    }

    /**
     * 启动页面
     */
    public static void startWithRecordAndMessage(Activity context, GrowthRecord item, Boolean isTemplate, String activityId, Message message) {
        // isTemplate is unboxed when put into the intent, so it must not be null.
        Intent intent = new Intent(context, GrowthDetailsActivity.class);
        // The record itself is attached only when its praise list is null or has at most 50 users;
        // with 51 likers only the id travels and the screen fetches the record instead.
        if (item.getPraiseListUser() == null || item.getPraiseListUser().size() <= 50) {
            intent.putExtra("growth_list_key", item);
        }
        intent.putExtra("KEY_RECORD_ID", item.getRecordId());
        intent.putExtra("KEY_IS_TEMPLATE", isTemplate.booleanValue());
        intent.putExtra("KEY_FROM", SessionCache.getInstance().getPrimaryId());
        intent.putExtra("KEY_ACTIVITY_ID", activityId);
        intent.putExtra("KEY_MESSAGE", message);
        context.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views are looked up first, onForeground creates presenter, delegate and
        // helper, onBackground wires them, and only then are observers and buses attached and the
        // first loads started.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_details);
        // Paired with the unregister in onDestroy; onEventNotify receives Payload events while
        // registered.
        EventBus.getDefault().register(this);

        findViews();
        onForeground();
        onBackground();
        observeData();
        subscribeEvents();

        // recordId was set by onForeground from the record or the intent; comments are requested
        // even when the record is still being fetched.
        presenter.fetchComments(recordId);
        commentHelper.reloadTemplates();
    }

    /**
     * 观察页面数据
     */
    private void observeData() {
        //  成长记录
        presenter.getRecord().observe(this, item -> {
            // A fetched record becomes currentRecord, replaces the list contents and re-keys the
            // chat bar draft to that record's id.
            if (item != null) {
                currentRecord = item;
                records.clear();
                records.add(item);
                adapter.updateRecords(records, true);
                chatBar.setDraftId(item.getRecordId());
            }
        });

        //  评论
        presenter.getComments().observe(this, list -> {
            // Comments are attached to currentRecord only once it exists; a list that arrives
            // while it is still null is not applied.
            if (list != null && currentRecord != null) {
                currentRecord.setCommentList(list);
                records.clear();
                records.add(currentRecord);
                adapter.updateRecords(records, true);
            }
        });

        //  评论成功
        viewModel.getCommentResult().observe(this, comment -> {
            // After a posted comment the input and image thumbnail are cleared, the delegate
            // inserts it, and the list scrolls to its last row.
            if (comment != null) {
                chatBar.clearInput();
                chatBar.setAlbumImage(null);
                delegate2.onCommentAdded(comment);
                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
            }
        });

        //  回复评论成功
        viewModel.getReplyResult().observe(this, reply -> {
            if (reply != null) {
                delegate2.onCommentSubmitted(reply);
                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
            }
        });

        //  成长记录的评论
        viewModel.getCommentsList().observe(this, list -> {
            if (list != null) {
                delegate2.onCommentsSubmitted(list);
                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
            }
        });

        //  点赞成功
        viewModel.getPraiseResult().observe(this, response -> {
            // A null response is ignored, as in every observer here.
            if (response != null) { delegate2.onLikeSuccess(response); }
        });

        //  撤回评论成功
        viewModel.getDeleteCommentResult().observe(this, response -> {
            if (response != null) {
                // The record id kept by the interaction presenter tells the delegate which record
                // the recalled comment belonged to.
                delegate2.onRecallSuccess(response, viewModel.getPendingRecordId());
            }
        });

        //  撤回成长记录成功
        viewModel.getDeleteRecordResult().observe(this, response -> {
            if (response != null) {
                delegate2.onWithdrawSuccess(response, viewModel.getPendingCommentRecordId());
            }
        });
    }

    /**
     * 订阅事件
     */
    private void subscribeEvents() {
        // Each subscription is handed to addDisposable from the base class; a recall success event
        // simply closes the screen, and errors are only logged.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "RECALL_ACTIVITY_RESULT_SUCCESS", String.class)
                .subscribe(name -> finish(), LogUtils::logThrowable));

        addDisposable(RxBusUtils.getOrCreateSubject(this, "NOTIFY_DATA_SET_CHANGED", String.class)
                .subscribe(ignored -> adapter.notifyDataSetChanged()));

        // Result of editing or picking images for a comment reply; ignored after the activity is
        // destroyed or when the attached data is not a GrowthRecord or no images came back.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "EDIT_AND_COMMENT_IMAGE_GROWTH_DETAIL", EditImageResult.class)
                .subscribe(result -> {
                    if (!isActivityDestroyed()) {
                        List<AlbumImage> selectedImages = result.getImages();
                        if (result.getAnotherData() instanceof GrowthRecord && selectedImages != null) {
                            //  将选中的图片加入评论
                            GrowthRecord record = (GrowthRecord) result.getAnotherData();
                            // AlbumImage selections are converted to Image models and sent as a
                            // comment on the record, replying to selectedComment, which may be
                            // null.
                            delegate2.sendImageComment(record, ContentUtils.toImages2(selectedImages), selectedComment);
                        }
                    }
                }));

        addDisposable(GrowthRecordFacade.getInstance().getRecordStream().subscribe(new ValueListener.ValueListenerBase<GrowthRecord>() {
            @Override
            public void onValue(GrowthRecord record) {
                // Any record update published through the facade is swapped into the adapter using
                // the same data mode string the adapter was built with.
                adapter.replaceRecord(record, "DATA_WITH_EVALUATION");
            }
        }));
    }

    /**
     * Created in onForeground; every listener set up in onBackground and every interaction
     * observer calls into it.
     */
    private GrowthRecordDelegate delegate2;

    /**
     * 初始化控件
     */
    private void findViews() {
        chatBar = findViewById(R.id.text_chat_bar);
        recyclerView = findViewById(R.id.recyclerViewDetail);
    }

    private void onForeground() {
        // Vertical, non-reversed list, so the last position used for scrolling after a new comment
        // is the bottom row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The presenter is built here rather than at field initialisation because it needs
        // showEmpty2() from the base activity.
        presenter = new GrowthDetailPresenter(showEmpty2());
        // The delegate shares the adapter and the interaction presenter, so its actions update the
        // same list and report results through the observers in observeData.
        delegate2 = new GrowthRecordDelegate(this, adapter, viewModel);
        delegate2.setCanComment(true);
        delegate2.setPreviewMode(true);
        delegate2.setRecordType("TYPE_GROWTH_RECORD");

        adapter.setPraiseEnabled(true);
        adapter.setEmptyShown(true);
        getTitleView().setTitleText(R.string.growth_details);

        Intent intent = getIntent();
        currentRecord = (GrowthRecord) intent.getSerializableExtra("growth_list_key");
        activityId2 = intent.getStringExtra("KEY_ACTIVITY_ID");
        Message message = (Message) intent.getSerializableExtra("KEY_MESSAGE");
        if (message != null) {
            // A message passed at launch is given to both the adapter and, further down, the
            // delegate.
            adapter.messageOf(message);
        }
        fromType = intent.getIntExtra("KEY_FROM", -1);

        // Whole-record launch: the record is shown immediately without a network fetch, and the
        // input hint names the record's creator when creator info is present.
        if (currentRecord != null) { //  传递的整个的entity
            recordId = currentRecord.getRecordId();
            chatBar.setDraftId(recordId);
            if (currentRecord.getCreatorInfo() != null) {
                String hintText = getString(R.string.comment_to_record, currentRecord.getCreatorInfo().getRealname());
                chatBar.setHintToMaxText(hintText);
            }
            records.clear();
            records.add(currentRecord);
            adapter.updateRecords(records, true);
        } else {
            // Id-only launch, or a record too large to attach; with no id either, nothing is
            // fetched.
            recordId = intent.getStringExtra("KEY_RECORD_ID");        //  可能只有id
            if (recordId != null) { // 获取记录详情
                presenter.fetchRecord(Myself.get().getUserId(), recordId, activityId2);
            }
        }

        // 是否模板赋值
        boolean isTemplate = getIntent().getBooleanExtra("KEY_IS_TEMPLATE", false);
        // Defaults to false when the launcher did not set KEY_IS_TEMPLATE.
        delegate2.setActivityTemplate(isTemplate);
        delegate2.setActivityId(activityId2);
        if (message != null) {
            delegate2.setMessage(message);
        }
        // 快捷评论助手
        commentHelper = new QuickReviewHelper(this, chatBar, CommentTemplate.Type.PUNCHCARD, MessagePermissions.isGrowthRecordManager(currentRecord));
    }

    private void onBackground() {
        // Voice input opens the record comment dialog and keeps the keyboard up; nothing happens
        // before the record has loaded.
        chatBar.setOnVoiceListener((v, voice) -> {
            if (currentRecord != null) {
                delegate2.showRecordCommentDialog(currentRecord);
                ContentUtils.showKeyboard(chatBar);
            }
        });
        chatBar.setOnSendClick((v, input, voice, isImage) -> {
            // Sending needs the record and its creator info; when the bar reports an image send
            // the delegate's selected images are cleared first, and the text is trimmed, so "  hi
            // " is sent as "hi".
            if (currentRecord != null && currentRecord.getCreatorInfo() != null) {
                if (isImage) {
                    delegate2.setSelectedImages(null);
                }
                String s = input.trim();
                delegate2.submitRecordComment(currentRecord, s);      //  给对象评论
                chatBar.clearInput();
                chatBar.setAlbumImage(null);
                chatBar.hideFacePanel();
                ContentUtils.showKeyboard(chatBar);
            }
        });
        chatBar.setOnActionListener(new VoiceChatBar.ActionListener() {
            @Override
            public void onViewImage() {
                delegate2.previewImage();
            }

            @Override
            public void onSelectImage() {
                delegate2.openAlbum();
            }
        });

        delegate2.setCommentListener(new GrowthCommentCallback() {
            @Override
            public void onCommentAdded(GrowthRecordComment comment) {
                // GrowthRecordUtils decides whether the comment is merged into the list, with 49
                // as its third argument; only on a true result is the list redrawn, a success
                // toast shown and the input reset.
                if (GrowthRecordUtils.addComment(comment, records, 49)) {
                    adapter.updateRecords(records, true);
                    ToastUtils.show(R.string.common_comment_success);
                    chatBar.clearInput();
                    chatBar.setAlbumImage(null);
                }
            }

            @Override
            public void onCommentsLoaded(List<? extends GrowthRecordComment> comments) {
                // Same handling as a single comment, applied to a batch.
                if (GrowthRecordUtils.addComments(comments, records, 49)) {
                    adapter.updateRecords(records, true);
                    ToastUtils.show(R.string.common_comment_success);
                    chatBar.clearInput();
                    chatBar.setAlbumImage(null);
                }
            }
        });

        // Adapter events on the record row arrive through generic callbacks; each one casts its
        // item to GrowthRecord, so the item must be one, and forwards to a named helper that calls
        // the delegate.
        adapter.setRecordListener(new OnMessageActionListener() {
            public void rateOrOpenFlutter(View view, int position, GrowthRecord item) {
                delegate2.rateOrOpenFlutter(view, item, activityId2);
            }

            public void onMessageClickRecord(View view, int position, GrowthRecord item, Message message) {

            }

            public void showRecordReplyDialog(View view, int position, GrowthRecord item) {
                delegate2.showRecordReplyDialog(view, item);
            }

            public void playVideo(View view, int position, GrowthRecord item) {
                delegate2.playVideo(item);
            }

            public void showPraiseList(View view, int position, GrowthRecord item) {
                delegate2.showPraiseList(view, item);
            }

            public void togglePraise(View view, int position, GrowthRecord item) {
                delegate2.togglePraise(view, item);
            }

            public boolean showCopyMenu(View view, int position, GrowthRecord item) {
                return delegate2.showCopyMenu(view, item);
            }

            public void playRecordVoice(View view, int position, GrowthRecord item) {
                delegate2.playRecordVoice(view, item);
            }

            public void playRecordAudio(View view, int position, GrowthRecord item) {
                delegate2.playRecordAudio(view, position, item);
            }

            @Override
            public void onAvatarClick(View view, int position, Object item) {
                // Avatar taps go to rateOrOpenFlutter together with the activity id this screen
                // was started with.
                rateOrOpenFlutter(view, position, (GrowthRecord) item);
            }

            @Override
            public void onMessageClick(View view, int position, Object item, Message message) {
                onMessageClickRecord(view, position, (GrowthRecord) item, message);
            }

            public void onAudioPlayRecord(View view, int position, GrowthRecord item) {

            }

            @Override
            public void onContentClick(View view, int position, Object item) {
                showRecordReplyDialog(view, position, (GrowthRecord) item);
            }

            @Override
            public void onReplyClick(View view, int position, Object item) {
                // The generic callbacks and their helpers are paired one to one and not by name:
                // reply plays the video, delete shows the praise list, resend toggles the like,
                // image plays the voice and video plays the audio.
                playVideo(view, position, (GrowthRecord) item);
            }

            @Override
            public void onDeleteClick(View view, int position, Object item) {
                showPraiseList(view, position, (GrowthRecord) item);
            }

            @Override
            public void onResendClick(View view, int position, Object item) {
                togglePraise(view, position, (GrowthRecord) item);
            }

            @Override
            public boolean onLongClick(View view, int position, Object item) {
                return showCopyMenu(view, position, (GrowthRecord) item);
            }

            @Override
            public void onImageClick(View view, int position, Object item) {
                playRecordVoice(view, position, (GrowthRecord) item);
            }

            @Override
            public void onVideoClick(View view, int position, Object item) {
                playRecordAudio(view, position, (GrowthRecord) item);
            }

            @Override
            public void onReportClick(View view, int position, Object item) {
                // Report runs the delegate's action handler, retry opens the creator profile, and
                // share shares the record.
                onActionClicked(view, position, (GrowthRecord) item);
            }

            @Override
            public void onRetryClick(View view, int position, Object item) {
                openCreatorProfile(view, position, (GrowthRecord) item);
            }

            @Override
            public void onShareClick(View view, int position, Object item) {
                shareRecord(view, position, (GrowthRecord) item);
            }

            @Override
            public void onAudioPlay(View view, int position, Object item) {
                onAudioPlayRecord(view, position, (GrowthRecord) item);
            }

            public void onActionClicked(View view, int position, GrowthRecord item) {
                delegate2.onActionClicked(view, item);

            }

            public void openCreatorProfile(View view, int position, GrowthRecord item) {
                delegate2.openCreatorProfile(item);
            }

            public void shareRecord(View view, int position, GrowthRecord item) {
                delegate2.shareRecord(item);
            }
        });
        // Tapping a label starts a search on that label's view.
        adapter.setLabelListener((v, position) -> { delegate2.searchByLabel(v); });
        // Notice taps open the record's direct link; a long press shares the record.
        adapter.setNoticeListener(new OnViewItemListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                openDirectUrl(view, position, (GrowthRecord) item);
            }

            @Override
            public void onItemLongClick(View view, int position, Object item) {
                shareRecord(view, position, (GrowthRecord) item);
            }

            public void shareRecord(View view, int position, GrowthRecord record) {
                delegate2.shareRecord(record);
            }

            public void openDirectUrl(View view, int position, GrowthRecord item) {
                delegate2.openDirectUrl(view, item);
            }
        });
        // 成长记录评论事件
        adapter.setAudioListener(new OnCommentActionListener() {

            public void replyToCommentInline(View view, int position, GrowthCommentHolder item) {
                delegate2.replyToCommentInline(view, item);
            }

            public boolean showCommentActions(View view, int position, GrowthCommentHolder item) {
                delegate2.showCommentActions(item, view);
                // Always true, so the long press is consumed and no click follows it.
                return true;
            }

            @Override
            public void onCommentLongClick(View view, int position, Comment item) {
                delegate2.playCommentVoice(view, item);
            }

            @Override
            public void onCommentClick(View v, int position, Comment comment) {
                delegate2.playCommentAudio(v, position, comment);
            }

            @Override
            public boolean onItemLongClick(View view, int position, Object item) {
                return showCommentActions(view, position, (GrowthCommentHolder) item);
            }

            @Override
            public void onItemClick(View view, int position, Object item) {
                replyToCommentInline(view, position, (GrowthCommentHolder) item);
            }
        });
        // Reply rows use a separate listener: a tap replies to the comment through the delegate's
        // reply path rather than inline.
        adapter.setReplyListener(new OnItemOperationListener() {
            public void replyToComment(View view, int position, GrowthCommentHolder item) {
                delegate2.replyToComment(view, item);
            }

            public boolean showCommentActions(View view, int position, GrowthCommentHolder item) {
                delegate2.showCommentActions(item, view);
                return true;
            }

            @Override
            public void onItemClick(View view, int position, Object item) {
                replyToComment(view, position, (GrowthCommentHolder) item);
            }

            @Override
            public boolean onItemLongClick(View view, int position, Object item) {
                return showCommentActions(view, position, (GrowthCommentHolder) item);
            }
        });

        // The "more" item opens the details of the holder's record through the delegate.
        adapter.setMoreListener((ItemClickListener<GrowthRecordHolder>) (view, position, item) -> { delegate2.openGrowthDetails(item); });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the comment remembered from an image tap whenever the screen comes back to the
        // foreground.
        selectedComment = null;
        // When the screen was launched while the session's primary id was 0, both session ids are
        // reset to 0 on every resume.
        if (fromType == 0) {
            SessionCache.getInstance().setPrimaryId(0);
            SessionCache.getInstance().setSecondaryId(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The draft is saved under the id set by setDraftId, which is the record id.
        chatBar.showKeyboard();
        chatBar.saveDraft();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the EventBus default instance would keep a reference to the destroyed
        // activity and keep calling onEventNotify.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventNotify(Payload event) {
        // Payload index selects the action: 11 removes the comment in the key, 12 closes the
        // screen, 10 copies praise users, praise flag and count from the key record, and 22
        // focuses the chat input.
        if (event.getIndex() == 11 && currentRecord != null) {
            // The key must be a GrowthRecordComment here; the list is redrawn only when the
            // removal reports a change.
            if (GrowthRecordUtils.removeComment((GrowthRecordComment) event.getKey(), records)) {
                adapter.updateRecords(records, true);
            }
        } else if (event.getIndex() == 12) {
            finish();
        } else if (event.getIndex() == 10 && currentRecord != null) {
            // Only the praise fields are copied, so comments and other fields of currentRecord
            // stay as they are.
            GrowthRecord object = (GrowthRecord) event.getKey();
            currentRecord.setPraiseListUser(object.getPraiseListUser());
            currentRecord.setPraise(object.isPraise());
            currentRecord.setPraiseNum(object.getPraiseNum());
            records.clear();  //  清空
            records.add(currentRecord);
            adapter.updateRecords(records, true);
        } else if (event.getIndex() == 22) {
            chatBar.requestInputFocus();
        }
    }

    @Override
    public void finishRefresh() {
        super.finishRefresh();
        // Pull-to-refresh reloads only the comments; the comments observer then re-attaches them
        // to currentRecord.
        presenter.fetchComments(recordId);
    }

    /**
     * 评论图片选择结果处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<AlbumImage> albumlist;
        // Result code 102 carries images under KEY_IMAGE_LIST and 1001 under albumlist; both are
        // accepted only when KEY_IS_FROM_COMMENT is true.
        if (resultCode == 102 && data != null && data.getBooleanExtra("KEY_IS_FROM_COMMENT", false)) {
            albumlist = (List<AlbumImage>) data.getSerializableExtra("KEY_IMAGE_LIST");
            delegate2.setSelectedImages(albumlist);
            // The chat bar shows the first selected image as its thumbnail, so with three picks it
            // shows the first, and an empty or missing list clears it.
            chatBar.setAlbumImage((albumlist != null && !albumlist.isEmpty()) ? albumlist.get(0) : null);
        }
        if (resultCode == 1001 && data != null && data.getBooleanExtra("KEY_IS_FROM_COMMENT", false)) {
            albumlist = (List<AlbumImage>) data.getSerializableExtra("albumlist");
            delegate2.setSelectedImages(albumlist);
            chatBar.setAlbumImage((albumlist != null && !albumlist.isEmpty()) ? albumlist.get(0) : null);
        }
    }
}
