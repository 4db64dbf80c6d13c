/*
 * Shows a paged list of growth records for a search request that arrives through the fragment
 * arguments. GrowthHistoryPresenter2 loads the pages, and GrowthRecordDelegate, backed by
 * GrowthInteractionPresenter, carries out actions on records and comments. Most updates change the
 * shared records list and then refresh the adapter from it: a refresh replaces the list, a
 * load-more appends to it, and EventBus or RxBus messages insert, remove or replace entries.
 * onCreate reads the arguments and registers the subscriptions. onViewCreated builds the presenter
 * and delegate before the listeners and observers that use them, and only then loads the first
 * page.
 */
package org.ixnozo.blackboard.android.features.growth.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mobstat.StatService;
import com.common.module.rx.RxBusUtils;
import com.common.module.view.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.facade.ClassroomMessageFacade;
import com.ixravel.logic.http.request.growth.GrowthGetListRequest;
import com.ixravel.logic.http.response.growth.GrowthHistoryResponse;
import com.ixravel.logic.model.Comment;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.growth.GrowthRecord;
import com.ixravel.logic.model.growth.GrowthRecordComment;
import com.ixravel.logic.present.CommentDraft2;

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
import org.ixnozo.blackboard.android.features.growth.mvp.presenter.GrowthHistoryPresenter2;
import org.ixnozo.blackboard.android.features.growth.mvp.presenter.GrowthInteractionPresenter;
import org.ixnozo.blackboard.android.features.growth.presenter.GrowthCommentHolder;
import org.ixnozo.blackboard.android.features.growth.presenter.GrowthRecordHolder;
import org.ixnozo.blackboard.android.features.growth.support.GrowthRecordUtils;
import org.ixnozo.blackboard.android.features.main.fragment.PageFragment;
import org.ixnozo.blackboard.android.features.message.survey.widget.BlankFillView;
import org.ixnozo.blackboard.android.model.EditImageResult;
import org.ixnozo.blackboard.android.support.album.model.AlbumImage;
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity;
import org.ixnozo.blackboard.android.ui.widget.CanRefreshLayout;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.LogUtils;

public class SearchGrowthFragment extends PageFragment<GrowthHistoryResponse> {

    /**
     * loadFirstPage resets both of this request's time cursors to 0. loadMore sets its create time
     * from the last row, and a refresh stores the response's last timestamp.
     */
    private GrowthGetListRequest request;//请求参数

    private GrowthRecordAdapter adapter;

    private GrowthRecordDelegate delegate;


    private SmartRefreshLayout refreshLayout;
    private BlankFillView blankView;
    private RecyclerView recyclerView;
    private View emptyView;

    private UnreadCountListener unreadListener;
    private RecordsChangeListener recordsListener;
    private CanRefreshLayout.RefreshCallback refreshCallback;
    private GrowthHistoryPresenter2 listPresenter;

    /**
     * Created together with the fragment, so the RxBus handlers registered in onCreate never find
     * it null, even before the view exists.
     */
    private ArrayList<GrowthRecord> records = new ArrayList<>();

    /**
     * Holds the comment whose images were last opened in the pager. It is passed to
     * sendImageComment as the comment being answered, and onResume clears it.
     */
    private Comment currentComment;

    /**
     * Read from the arguments. It is copied into the request and decides the delegate's
     * activity-template flag.
     */
    private GrowthGetListRequest.RequestMode requestMode;

    private GrowthInteractionPresenter actionPresenter;
    
    /**
     * Puts the request and mode into the arguments as Serializable values under KEY_REQUEST and
     * KEY_MODE, which is where onCreate reads them back.
     */
    public static SearchGrowthFragment newInstance(GrowthGetListRequest request,
                                                    GrowthGetListRequest.RequestMode mode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_REQUEST", request);
        bundle.putSerializable("KEY_MODE", mode);

        SearchGrowthFragment fragment = new SearchGrowthFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The adapter and the action presenter are built here, before any view exists, because
     * refreshList later hands both of them to the delegate.
     */
    public SearchGrowthFragment() {
        adapter = new GrowthRecordAdapter(
                new Function1<GrowthCommentHolder, Unit>() {
                    @Override
                    public Unit invoke(GrowthCommentHolder holder) {
                        // The comment is remembered before the pager opens, so a later image edit
                        // can be sent as a comment tied to it.
                        currentComment = holder.getComment();

                        List<Image> images = holder.getComment().getImages();
                        // Every image of the comment gets the owning record as its tag, and then
                        // the pager opens at index 0.
                        for (int i = 0; i < images.size(); i++) {
                            Image image = images.get(i);
                            image.setTag(holder.getRecord());
                        }

                        ImagePagerActivity.startAtWithOptions(hostActivity, images, 0,
                                R.drawable.img_party_logo, 2);

                        return null;
                    }
                },
                "DATA_WITHOUT_EVALUATION"
        );

        actionPresenter = new GrowthInteractionPresenter();


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            request = (GrowthGetListRequest) bundle.getSerializable("KEY_REQUEST");
            requestMode = (GrowthGetListRequest.RequestMode) bundle.getSerializable("KEY_MODE");
        }

        // The mode from the arguments is set on the request before any page is fetched.
        request.setModel(requestMode);

        // The host activity receives count updates only if it implements this interface. Otherwise
        // the field stays null, and onCommentDraftChanged checks for that before calling it.
        if (getActivity() instanceof UnreadCountListener) {
            unreadListener = (UnreadCountListener) getActivity();
        }

        if (getActivity() instanceof RecordsChangeListener) {
            recordsListener = (RecordsChangeListener) getActivity();
        }

        // Subscriptions start in onCreate, before the view exists, and the EventBus registration
        // is undone in onDestroy.
        registerEvents();
    }

    @Override
    public View createContentView(LayoutInflater inflater) {
        // The layout is inflated without a parent, so the root's layout parameters are not applied
        // during this call.
        return inflater.inflate(R.layout.fragment_search_growth, null);
    }


    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        blankView = rootView.findViewById(R.id.blank_view);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.rv_list);

        // Load-more starts enabled. showEmptyNotice fills in the blank view's text and image but
        // keeps it hidden until updateEmptyState decides whether it should show.
        refreshLayout.setEnableLoadMore(true);
        showEmptyNotice();

        // refreshList must run first because it creates listPresenter and delegate, which
        // setListeners and observeViewModels both use. loadFirstPage runs last, after the result
        // observers are in place.
        refreshList();
        setListeners();
        observeViewModels();
        loadFirstPage();
    }

    private void observeViewModels() {
        // Every observer is tied to the view lifecycle and ignores null values. Each non-null
        // action result is handed to the matching delegate callback.
        actionPresenter.getCommentResult().observe(getViewLifecycleOwner(), comment -> {
            if (comment != null) {
                delegate.onCommentAdded(comment);
            }
        });

        actionPresenter.getReplyResult().observe(getViewLifecycleOwner(), comment -> {
            if (comment != null) {
                delegate.onCommentSubmitted(comment);
            }
        });

        actionPresenter.getPraiseResult().observe(getViewLifecycleOwner(), res -> {
            if (res != null) {
                delegate.onLikeSuccess(res);
            }
        });

        actionPresenter.getDeleteCommentResult().observe(getViewLifecycleOwner(), res -> {
            if (res != null) {
                delegate.onRecallSuccess(res, actionPresenter.getPendingRecordId());
            }
        });

        actionPresenter.getDeleteRecordResult().observe(getViewLifecycleOwner(), res -> {
            if (res != null) {
                delegate.onWithdrawSuccess(res, actionPresenter.getPendingCommentRecordId());
            }
        });

        listPresenter.getRefreshResult().observe(getViewLifecycleOwner(), res -> {
            if (res != null) {
                handleRefreshResponse(res);
            }
        });

        listPresenter.getLoadMoreResult().observe(getViewLifecycleOwner(), res -> {
            if (res != null) {
                handleLoadMoreResponse(res);
            }
        });

        // An error only stops the refresh and load-more spinners. The rows and the request cursors
        // stay as they were.
        listPresenter.getError().observe(getViewLifecycleOwner(), msg -> finishRefreshing());
    }


    private void refreshList() {

        // The presenter is created from getPageHolder() each time the view is built, and
        // observeViewModels subscribes to this new instance.
        listPresenter = new GrowthHistoryPresenter2(getPageHolder());

        LinearLayoutManager layoutManager =
                new LinearLayoutManager(hostActivity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        delegate = new GrowthRecordDelegate(hostActivity, adapter, actionPresenter);
        delegate.setCanComment(true);
        // The flag is true only when the mode is ACTIVITY_TEMPLATE.
        delegate.setActivityTemplate(requestMode.equals(GrowthGetListRequest.RequestMode.ACTIVITY_TEMPLATE));
        delegate.setActivityId(request.getActivityId());
    }

    private void setListeners() {
        // Pulling down reloads page one from reset cursors. Pulling up fetches the page after the
        // last row.
        refreshLayout.setOnRefreshListener(refreshLayout -> loadFirstPage());
        refreshLayout.setOnLoadMoreListener(refreshLayout -> loadMore());

        delegate.setCommentListener(new GrowthCommentCallback() {
            @Override
            public void onCommentAdded(GrowthRecordComment comment) {
                // addComment reports whether the records list changed. The adapter is refreshed
                // and the success toast shown only when it did, and the same rule holds for a
                // batch in onCommentsLoaded.
                if (GrowthRecordUtils.addComment(comment, records, 49)) {
                    adapter.refreshRecords(records);
                    ToastUtils.show(R.string.common_comment_success);
                }
            }

            @Override
            public void onCommentsLoaded(List<? extends GrowthRecordComment> comments) {
                if (GrowthRecordUtils.addComments(comments, records, 49)) {
                    adapter.refreshRecords(records);
                    ToastUtils.show(R.string.common_comment_success);
                }
            }
        });

        // Each row callback forwards straight to one delegate method. Among these callbacks, only
        // playRecordAudio is given the row position.
        adapter.setRecordListener(new OnMessageActionListener<GrowthRecord>() {
            @Override
            public void onMessageClick(View view, int position, GrowthRecord record, Message message) {
                delegate.openRecordWithMessage(record, message);
            }

            @Override
            public void onAvatarClick(View view, int position, GrowthRecord record) {
                delegate.rateRecord(view, record);
            }

            @Override
            public void onShareClick(View view, int position, GrowthRecord record) {
                delegate.shareRecord(record);
            }

            @Override
            public void onRetryClick(View view, int position, GrowthRecord record) {
                delegate.openCreatorProfile(record);
            }

            @Override
            public void onVideoClick(View view, int position, GrowthRecord record) {
                delegate.playRecordAudio(view, position, record);
            }

            @Override
            public void onImageClick(View view, int position, GrowthRecord record) {
                delegate.playRecordVoice(view, record);
            }

            @Override
            public void onAudioPlay(View view, int position, GrowthRecord record) {
                delegate.openRecord(record);
            }

            @Override
            public boolean onLongClick(View view, int position, GrowthRecord record) {
                // The delegate's boolean is returned to the adapter as the long-click result.
                return delegate.showCopyMenu(view, record);
            }

            @Override
            public void onResendClick(View view, int position, GrowthRecord record) {
                delegate.togglePraise(view, record);
            }

            @Override
            public void onDeleteClick(View view, int position, GrowthRecord record) {
                delegate.showPraiseList(view, record);
            }

            @Override
            public void onReplyClick(View view, int position, GrowthRecord record) {
                delegate.playVideo(record);
            }

            @Override
            public void onContentClick(View view, int position, GrowthRecord record) {
                delegate.showRecordReplyDialog(view, record);
            }

            @Override
            public void onReportClick(View view, int position, GrowthRecord record) {
                delegate.onActionClicked(view, record);
            }
        });

        // Only the clicked view reaches the delegate. The label data the adapter supplies is
        // ignored.
        adapter.setLabelListener((view, data) -> delegate.searchByLabel(view));

        adapter.setNoticeListener(new OnViewItemListener() {
            @Override
            public void onItemClick(View view, int position, Object o) {
                // The item is cast to GrowthRecord, so the adapter must hand a record to this
                // listener or the cast throws.
                delegate.openDirectUrl(view, (GrowthRecord) o);
            }

            @Override
            public void onItemLongClick(View view, int position, Object o) {
                delegate.shareRecord((GrowthRecord) o);
            }
        });

        adapter.setAudioListener(new OnCommentActionListener() {
            @Override
            public void onItemClick(View view, int position, Object o) {
                // Items here are cast to GrowthCommentHolder, so the adapter must pass comment
                // holders to this listener.
                delegate.replyToCommentInline(view, (GrowthCommentHolder) o);
            }

            @Override
            public boolean onItemLongClick(View view, int position, Object o) {
                delegate.showCommentActions((GrowthCommentHolder) o, view);
                // A long click always reports itself handled after the comment actions open, so no
                // other long-click handling follows.
                return true;
            }

            @Override
            public void onCommentClick(View view, int position, Comment o) {
                delegate.playCommentAudio(view, position, o);
            }

            @Override
            public void onCommentLongClick(View view, int position, Comment o) {
                delegate.playCommentVoice(view, o);
            }
        });

        adapter.setReplyListener(new OnItemOperationListener() {
            @Override
            public void onItemClick(View view, int position, Object o) {
                delegate.replyToComment(view, (GrowthCommentHolder) o);
            }

            @Override
            public boolean onItemLongClick(View view, int position, Object o) {
                delegate.showCommentActions((GrowthCommentHolder) o, view);
                return true;
            }
        });

        // The cast fixes the lambda's target type as ItemClickListener over GrowthRecordHolder,
        // which is what openGrowthDetails takes.
        adapter.setMoreListener((ItemClickListener<GrowthRecordHolder>) (view, position, holder) -> delegate.openGrowthDetails(holder));
    }

    /**
     * Index 9 tells of a growth record just sent; the first page is loaded again, which shows it.
     * Index 10 carries an updated GrowthRecord; it replaces the matching row in place, and nothing
     * is redrawn if no row matches.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventNotify(Payload payload) {
        if (payload.getIndex() == 9) {
            loadFirstPage();
        } else if (payload.getIndex() == 10) {
            GrowthRecord newRecord = (GrowthRecord) payload.getKey();
            boolean replaced = GrowthRecordUtils.replaceRecord(newRecord, records);
            if (replaced) {
                adapter.refreshRecords(records);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //清空打开图片时记录的评论
        currentComment = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // greenrobot EventBus rejects a second register of the same subscriber, so registering in
        // onCreate and unregistering here keep each other paired.
        EventBus.getDefault().unregister(this);
    }

    private void registerEvents() {
        EventBus.getDefault().register(this);

        // Each record sent for an activity is logged as a statistics event and put at index 0. The
        // empty state is then recomputed, because the list may have been empty before.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "SEND_ACTIVITY_RESULT_SUCCESS", GrowthRecord.class)
                .subscribe(record -> {
                    StatService.onEvent(hostContext, "participate_activity_success", getResources().getString(R.string.participate_activity_success));

                    records.add(0, record);
                    adapter.refreshRecords(records);

                    updateEmptyState();
                }, LogUtils::logThrowable));

        addDisposable(RxBusUtils.getOrCreateSubject(this, "RECALL_ACTIVITY_RESULT_SUCCESS", String.class)
                .subscribe(activityId -> {
                    // removeRecordById reports whether a row with that id was found. The refresh
                    // and toast happen only then, but the empty state is recomputed in both cases.
                    boolean deleted = GrowthRecordUtils.removeRecordById(activityId, records);
                    if (deleted) {
                        adapter.refreshRecords(records);
                        ToastUtils.show(R.string.common_delete_success);
                    }

                    updateEmptyState();
                }, LogUtils::logThrowable));

        addDisposable(RxBusUtils.getOrCreateSubject(this, "NOTIFY_REMOVE_GROWTH_COMMENT_SUCCESS", GrowthRecordComment.class)
                .subscribe(record -> {
                    if (record != null) {
                        // Works on a copy of the list; its records are shared, so this.records
                        // loses the removed comment as well.
                        List<GrowthRecord> records = GrowthRecordUtils.removeCommentFromCopy(record, this.records);
                        adapter.refreshRecords(records);
                    }
                }, LogUtils::logThrowable));
        //收到消息
        addDisposable(ClassroomMessageFacade.getInstance().observeMessages().subscribe(new ValueListener.ValueListenerBase() {
            @Override
            public void onValue(Object src) {
                // Each value is cast to CommentDraft2. Its comment id and score reach the host
                // only when both the draft and the listener are present.
                onCommentDraftChanged((CommentDraft2) src);
            }

            public void onCommentDraftChanged(CommentDraft2 controller) {
                if (controller != null && unreadListener != null) {
                    unreadListener.onItemChanged(controller.getCommentId(), controller.getScore());
                }
            }
        }));

        addDisposable(RxBusUtils.getOrCreateSubject(this, "EDIT_AND_COMMENT_IMAGE_GROWTH", EditImageResult.class)
                .subscribe(result -> {
                    // Results that arrive while the fragment is not visible are dropped, not kept
                    // for later.
                    if (!isVisible()) {
                        return;
                    }

                    List<AlbumImage> images = result.getImages();

                    // A comment is sent only when the extra data is a GrowthRecord and the image
                    // list exists. currentComment may be null if onResume has already cleared it.
                    if (result.getAnotherData() instanceof GrowthRecord && images != null) {
                        GrowthRecord record = (GrowthRecord) result.getAnotherData();

                        delegate.sendImageComment(record, ContentUtils.toImages2(images), currentComment);
                    }
                }));
    }

    /**
     * The notice's text and image are set once here, but it stays hidden. Only updateEmptyState
     * makes it visible.
     */
    public void showEmptyNotice() {
        blankView.setContentText(R.string.no_recode_notice_text).setImageResource(R.drawable.img_80px_exercise);
        blankView.setVisibility(View.GONE);
    }

    /**
     * When emptyView is present it takes over and blankView is always hidden. Otherwise blankView
     * shows exactly when the list is empty; for example, an empty list with no emptyView makes
     * blankView visible.
     */
    private void updateEmptyState() {
        if (emptyView != null) {
            emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
            if (blankView != null) {
                blankView.setVisibility(View.GONE);
            }
        } else if (blankView != null) {
            blankView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void loadFirstPage() {
        // A zero create time and a zero last timestamp mark the request as a first-page fetch.
        request.setCreateTime(0L);
        request.setLastTimestamp(0L);

        // isNeedMergeApi chooses between the two presenter calls. The second argument is true here
        // and false in loadMore.
        if (request.isNeedMergeApi()) {
            listPresenter.fetchHistory(request, true);
        } else {
            listPresenter.fetchPagedHistory(request, true);
        }

        if (refreshCallback != null) {
            refreshCallback.onRefresh();
        }
    }

    /**
     * Stops both spinners, marks every new record COMMON and replaces the list. If the response
     * has a null list, the old rows stay, but the adapter still gets the response's has-more flag.
     */
    private void handleRefreshResponse(GrowthHistoryResponse response) {
        finishRefreshing();
        if (response == null) {
            return;
        }

        List<GrowthRecord> newRecords = response.getRecords();
        if (newRecords != null) {
            for (GrowthRecord record : newRecords) {
                record.setRecordType(GrowthHistoryResponse.RecordType.COMMON);
            }

            records.clear();
            records.addAll(newRecords);
            // After a refresh the pull-up gesture is always re-enabled, even when has-more is
            // false. Only the adapter receives that flag here.
            refreshLayout.setEnableLoadMore(true);

            if (recordsListener != null) {
                recordsListener.onRecordsChanged(records);
            }
        }

        adapter.updateRecords(records, response.isHasMore());
        updateEmptyState();
        // The list scrolls to the top because the rows it showed before may be gone.
        recyclerView.smoothScrollToPosition(0);
        // The last timestamp is stored only on refresh. loadMore changes only the create time, so
        // this value holds until the next refresh.
        request.setLastTimestamp(response.getLastTimestamp());

        if (refreshCallback != null) {
            int unreadCount = response.getUnreadCount();
            unreadListener.onUnreadCountChanged(unreadCount);
        }
    }

    private void handleLoadMoreResponse(GrowthHistoryResponse response) {
        finishRefreshing();
        if (response == null) {
            return;
        }

        List<GrowthRecord> newRecords = response.getRecords() != null ? response.getRecords() : new ArrayList<>();
        boolean hasMore = response.isHasMore();
        // Unlike a refresh, a null record list counts as empty, and the page is appended after
        // the current rows.
        for (GrowthRecord record : newRecords) {
            record.setRecordType(GrowthHistoryResponse.RecordType.COMMON);
        }

        records.addAll(newRecords);
        // When a page reports no more data, pull-up is turned off, and only the next refresh turns
        // it back on.
        refreshLayout.setEnableLoadMore(hasMore);
        adapter.updateRecords(records, hasMore);

        if (recordsListener != null) {
            recordsListener.onRecordsChanged(records);
        }

        updateEmptyState();
    }


    /**
     * Both finish calls are made because one handler ends either kind of request. The null check
     * covers calls that come before the view is bound.
     */
    private void finishRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    private void loadMore() {
        // With no rows there is no cursor to page from, so the spinner is simply stopped.
        if (records == null || records.isEmpty()) {
            finishRefreshing();
            return;
        }

        GrowthRecord last = records.get(records.size() - 1);
        if (last == null) {
            finishRefreshing();
            return;
        }

        // The last row's create time becomes the cursor. For example, if the rows have create
        // times 300, 200 and 150, the next request is sent with create time 150.
        request.setCreateTime(last.getCreateTime());

        if (request.isNeedMergeApi()) {
            listPresenter.fetchHistory(request, false);
        } else {
            listPresenter.fetchPagedHistory(request, false);
        }

    }

    @Override
    public void onRetry() {
        super.onRetry();
        // After the base class has handled the retry, the first page is fetched again with reset
        // cursors.
        loadFirstPage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both result codes deliver images for a comment only when KEY_IS_FROM_COMMENT is true.
        // The two codes read the list from different extra keys.
        if (resultCode == 102 && data != null) {
            boolean fromComment = data.getBooleanExtra("KEY_IS_FROM_COMMENT", false);
            if (fromComment) {
                // The cast is unchecked, so an extra of the wrong element type would fail only
                // when the images are used.
                List<AlbumImage> images = (List<AlbumImage>) data.getSerializableExtra("KEY_IMAGE_LIST");
                delegate.setSelectedImages(images);
            }
        }

        if (resultCode == 1001 && data != null) {
            boolean fromComment = data.getBooleanExtra("KEY_IS_FROM_COMMENT", false);
            if (fromComment) {
                List<AlbumImage> albumList = (List<AlbumImage>) data.getSerializableExtra("albumlist");
                delegate.setSelectedImages(albumList);
            }
        }
    }

    /**
     * onCreate picks up these optional host callbacks with an instanceof check on the activity.
     */
    public interface UnreadCountListener {

        void onUnreadCountChanged(int count); //刷新未读数目

        void onItemChanged(String commentId, int count); //刷新对应局部的数据
    }

    /**
     * The fragment passes its own records list, not a copy, so later refreshes and appends show
     * through to the host.
     */
    public interface RecordsChangeListener {
        void onRecordsChanged(ArrayList<GrowthRecord> records);
    }
}
