package org.ixnozo.blackboard.android.features.message.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.common.module.util.exposure.ExposureHelper;
import com.common.module.util.exposure.ExposureTracker;
import com.common.module.rx.RxBusUtils;
import com.talroro.imageloader.ImageLoader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ixravel.commons.Logger2;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.MessageFacade;
import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.User;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.main.fragment.MainFragment;
import org.ixnozo.blackboard.android.features.message.common.model.MessageOther;
import org.ixnozo.blackboard.android.features.message.home.adapter.MessageAdapter;
import org.ixnozo.blackboard.android.features.message.home.presenter.MessageListPresenter;
import org.ixnozo.blackboard.android.features.message.home.view.MessageHomeView;
import org.ixnozo.blackboard.android.features.message.survey.widget.BlankFillView;
import org.ixnozo.blackboard.android.mvp.MvpMainFragment;
import org.ixnozo.blackboard.android.ui.widget.DefaultEmptyView;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

/**
 * 类说明：消息Fragment的父类，包含基类方法
 */
public abstract class BaseMsgListFragment<T extends MessageListPresenter> extends MvpMainFragment<T> implements OnRefreshListener, MessageHomeView<List<Message>> {

    protected String fragmentName;
    protected RecyclerView recyclerView;
    private MessageAdapter adapter;
    protected RefreshLayout refreshLayout;
    BlankFillView emptyView;
    protected int pageMode = 2;
    private LinearLayoutManager layoutManager;
    private boolean resumed;
    private boolean pendingScroll;
    private int pendingScrollPosition;
    Classroom.Role userRole = Classroom.Role.COMMON;
    private boolean autoLoad = true;

    RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            reportReadTime();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            reportReadTime();
        }
    };
    private ArrayList<Integer> unreadPositions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        fragmentName = getClass().getSimpleName();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createContentView(inflater, container, savedInstanceState);
        initRecyclerView(view);
        return view;
    }

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ImageLoader.getInstance().resumeRequests(BaseMsgListFragment.this);
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    ImageLoader.getInstance().pauseRequests(BaseMsgListFragment.this);
                }
                if (BaseMsgListFragment.this.pendingScroll && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    BaseMsgListFragment.this.pendingScroll = false;
                    scrollToPosition(BaseMsgListFragment.this.pendingScrollPosition);
                }
            }
        };
        recyclerView.addOnScrollListener(mScrollListener);
        loadList(false, autoLoad);
    }

    /** Off: the first load, when the fragment first shows, skips the cache and asks the server (set before it is added). */
    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    protected void initRecyclerView(View view) {
        refreshLayout = (RefreshLayout) view.findViewById(R.id.recycler_refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        layoutManager = new LinearLayoutManager(getContext()) {
            // exceptions from prefetch collection are logged and ignored
            @Override
            public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state,
                    RecyclerView.LayoutManager.LayoutPrefetchRegistry layoutPrefetchRegistry) {
                try {
                    super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
                } catch (Exception e) {
                    Logger2.logStackTrace(e);
                }
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout.setOnRefreshListener(this);
    }

    public void scrollToTop() {
        recyclerView.smoothScrollToPosition(0);
    }

    public void refreshList() {
        if (layoutManager == null) {
            return;
        }
        if (unreadPositions.isEmpty()) {
            if (adapter.getData().isEmpty()) {
                scrollToPosition(0);
            } else {
                scrollToPosition(1);
            }
            return;
        }
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        boolean found = false;
        for (int i = 0; i < unreadPositions.size(); i++) {
            if (unreadPositions.get(i) >= firstVisiblePosition) {
                if (!recyclerView.canScrollVertically(1)) {
                    scrollToPosition(unreadPositions.get(0) + 1);
                } else {
                    scrollToPosition(unreadPositions.get(i) + 1);
                }
                found = true;
                break;
            }
        }
        if (!found) {
            scrollToPosition(unreadPositions.get(0) + 1);
        }
    }

    protected void updateUnreadDots() {
        unreadPositions.clear();
        int number;
        int count = 0;
        for (int i = 0; i < getAdapter().getItemCount(); i++) {
            Message m = getAdapter().getItem(i);
            if (m == null) continue;
            if (m.getCategory() == Message.Category.TOPIC_MESSAGE || m.isPunchCard() || m.getCategory() == Message.Category.ACTIVITY) {
                number = m.getUnreadCount();
            } else if (ContentUtils.isSentByOthers(m)) {
                number = m.getUnreadCount() > 0 ? 1 : 0;
            } else {
                number = 0;
            }
            count += number;
            if (m.getUnreadCount() > 0) unreadPositions.add(i);
        }
        RxBusUtils.postEvent("PUBLISH_FRAGEMNT_TO_UPDATE_DOTS", MainFragment.TabBadge.of(0, count));
    }

    private void scrollToPosition(int position) {
        int firstVisiblePosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastVisiblePosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
        if (position < firstVisiblePosition) {
            recyclerView.smoothScrollToPosition(position);
        } else if (position <= lastVisiblePosition) {
            int childIndex = position - firstVisiblePosition;
            if (childIndex >= 0 && childIndex < recyclerView.getChildCount()) {
                int top = recyclerView.getChildAt(childIndex).getTop();
                recyclerView.smoothScrollBy(0, top);
            }
        } else {
            recyclerView.smoothScrollToPosition(position);
            this.pendingScrollPosition = position;
            this.pendingScroll = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        if (adapter != null && dataObserver != null) {
            adapter.unregisterAdapterDataObserver(dataObserver);
        }
    }

    protected void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        if (!getAdapter().getData().isEmpty()) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            showEmptyText();
        }
    }

    protected void showEmptyText() {
        User.Role role = Myself.get().getRole();
        if (role == User.Role.TEACHER) {
            emptyView
                    .setTitleText(R.string.empty_msg_teacher_title)
                    .setContentText(R.string.empty_msg_teacher_content)
                    .setImageResource(R.drawable.img_100px_information);
        } else {
            emptyView.setContentText(R.string.list_empty_prompt_teacher_not_message)
                    .setImageResource(R.drawable.img_100px_information);
        }
    }

    abstract void loadList(boolean load, boolean setTitle);

    public void resetBadge() {
        StringHelper.setBaseUrl("");
    }

    @Override
    public void notifyDataChanged() {
        getAdapter().notifyDataSetChanged();
    }

    public MessageAdapter getAdapter() {
        ensureAdapter();
        return adapter;
    }

    private void ensureAdapter() {
        if (adapter == null) {
            createAdapter();
        }
    }

    protected void createAdapter() {
        adapter = new MessageAdapter(getContext(), new ArrayList<Message>(), "");
        adapter.setDefaultPageSize(10);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnLoadMoreListener(() -> loadList(true, false), recyclerView);
        adapter.setLoadMoreView(new DefaultEmptyView());
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
        adapter.registerAdapterDataObserver(dataObserver);
    }

    private void reportReadTime() {
        if (this.resumed && !getAdapter().getData().isEmpty()) {
            for (Message message : getAdapter().getData()) {
                if (message != null && !(message instanceof MessageOther)) {
                    MessageFacade.getInstance().markReadCursor(message.getTimestamp());
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        ExposureTracker exposureTracker = new ExposureTracker()
                .enableTracking().build();
        ExposureHelper.of(this)
                .onVisible(BaseMsgListFragment.this::reportReadTime)
                .attach(exposureTracker);
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
    }

    @Override
    public void showData(List<Message> messageList) {
        if (isDetached()) {
            return;
        }
        getAdapter().replaceMessages(new ArrayList<>(messageList));
        updateEmptyView();
    }

    @Override
    public void finishLoadMore() {
        refreshLayout.setEnableLoadMore(false);
        getAdapter().loadMoreComplete();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadData(refreshLayout, false);
    }

    public void loadData(RefreshLayout refreshLayout, boolean isRefresh) {
        presenter.refresh(isRefresh);
    }

    @Override
    public void finishRefresh() {
        refreshLayout.finishRefresh();
    }

    @Override
    public void showEmpty2() {
        getAdapter().loadMoreEnd();
    }
}
