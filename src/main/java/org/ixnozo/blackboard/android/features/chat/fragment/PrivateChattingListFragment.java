package org.ixnozo.blackboard.android.features.chat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.baidu.mobstat.StatService;
import com.common.module.facade.base.ui.BaseFragment;
import com.common.module.rx.RxBusUtils;
import com.common.module.view.ToastUtils;
import com.ixravel.commons.AppConfig;
import com.ixravel.coremedia.core.AndroidUtilities;
import com.ixravel.logic.model.ChattingModel;
import com.ixravel.logic.model.User;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.chat.adapter.ChatListAdapter;
import org.ixnozo.blackboard.android.features.chat.activity.PrivateChatRoomActivity;
import org.ixnozo.blackboard.android.features.chat.presenter.PrivateChattingListPresenter;
import org.ixnozo.blackboard.android.features.chat.view.ConversationListView;
import org.ixnozo.blackboard.android.features.main.fragment.MainFragment;
import org.ixnozo.blackboard.android.mvp.MvpMainFragment;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

public class PrivateChattingListFragment extends MvpMainFragment<PrivateChattingListPresenter> implements OnRefreshListener, ConversationListView<List<ChattingModel>> {

    private LinearLayoutManager layoutManager;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TitleView titleView;

    private List<ChattingModel> chattingModels = new ArrayList<>();

    private User contactUser;
    private int unreadCount;

    private ChatListAdapter adapter = null;
    private View customerServiceView;
    private ImageView customerServiceIcon;
    private TextView customerServiceRedDot;

    // 用于记录未读消息的位置
    private ArrayList<Integer> unreadIndexes = new ArrayList<>();

    // 用于记录是否需要滚动到某个位置
    private boolean pendingScroll;
    // 用于记录需要滚动到的位置
    private int pendingScrollPosition;
    private FrameLayout progressLayout;

    @Override
    public void showChattingList(List<ChattingModel> chattingModelList) {
        publishChattingList(chattingModelList);
    }

    @Override
    public void showList(List<ChattingModel> chattingModelList) {
        renderChattingList(chattingModelList);
    }

    @Override
    protected PrivateChattingListPresenter createPresenter() {
        PrivateChattingListPresenter chattingListPresenter = new PrivateChattingListPresenter(this);
        adapter = new ChatListAdapter(getContext(), chattingListPresenter, chattingModels, false);
        return chattingListPresenter;
    }

    public static PrivateChattingListFragment newInstance() {

        return new PrivateChattingListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 订阅 "REFRESH_TAB_DATA" 事件，收到的值为 3 时滚动到未读消息
        addDisposable(RxBusUtils.getOrCreateSubject(this, "REFRESH_TAB_DATA", Integer.class)
                .subscribe(id -> {

                    if (id == 3) {
                        scrollToUnread();
                    }
                }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.slip_contact_person_fragment, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);

        observeContactUser();

        presenter.getDisposables();

        presenter.loadSupportUser();

        presenter.subscribeEvents();

    }

    /**
     * 观察客服用户数据，首次获取到时更新顶部客服视图
     */
    private void observeContactUser(){

        // 添加一个 Observer 对象，它会在 LiveData 中有新数据时被调用
        presenter.getUserLiveData().observe(getViewLifecycleOwner(), user -> {

            // 如果获取到的 User 对象不为空，并且 contactUser 变量为空，则将 contactUser 变量设置为获取到的 User 对象
            if (user != null && contactUser == null){

                contactUser = user;
                unreadCount = 0;

                // 并执行相应操作更新用户界面
                updateContactView();
            }
        });
    }

    private void initViews(@NonNull View view) {

        initTitleBar(view);

        customerServiceView = view.findViewById(R.id.customerServiceFl);
        customerServiceIcon = view.findViewById(R.id.customerServiceIv);
        customerServiceRedDot = view.findViewById(R.id.customerServiceRedDotTv);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(hostContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnableLoadMore(false);

        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (pendingScroll && newState == RecyclerView.SCROLL_STATE_IDLE) {

                    pendingScroll = false;

                    scrollToPosition(pendingScrollPosition);
                }
            }
        });

        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();

        animator.setSupportsChangeAnimations(false);

        initTitleBar(view);

        customerServiceRedDot.setTypeface(AndroidUtilities.getNumberTypeFace());

        customerServiceView.setOnClickListener(new PrivateChattingListFirstClickListener(this));

        progressLayout = view.findViewById(R.id.fl_progress);
    }

    final void openChatRoom(View view) {

        if (contactUser != null) {

            PrivateChatRoomActivity.start(getActivity(), contactUser);
        }
    }

    public void renderChattingList(List<ChattingModel> chattingModelList) {

        if (isViewDestroyed()) {

            return;
        }

        if (chattingModelList != null) {
            // 1. 过滤出与ContactPerson无关的数据
            // 2. 改变成员列表chattingModels
            // 3. 设置总的未读消息数目

            // 从列表中移除ContactPerson的会话
            List<ChattingModel> filterData = filterContactUser(chattingModelList);

            // .getUnreadCount() 未读消息

            chattingModels.clear();
            chattingModels.addAll(filterData);

            // 清空 unreadIndexes 列表中之前存储的未读消息索引
            unreadIndexes.clear();
            // 对于每个有未读消息的会话，将其在列表中的索引添加到 unreadIndexes 列表中
            for (int i = 0; i < filterData.size(); i++) {
                if (filterData.get(i).getUnreadCount() > 0) {
                    unreadIndexes.add(i);
                }
            }
            /**
             * 设置消息的未读消息数
             */
            int total = 0;
            for (ChattingModel item : chattingModelList) {

                // 计算总的未读消息数目
                total = total + item.getUnreadCount();
            }

            // 传递消息到MainFragment,设置未读消息个数
            RxBusUtils.postEvent("PUBLISH_FRAGEMNT_TO_UPDATE_DOTS", MainFragment.TabBadge.of(3, total));

            progressLayout.setVisibility(View.GONE);

            // 将最新的 chattingModels 交给适配器显示
            publishCurrentList();
        }
    }

    /**
     * 该方法会从传入的聊天消息列表中筛选出与 ContactPerson 关联的项，并将其移除，
     * 然后更新联系人视图;
     *
     * @param chattingModels 聊天消息列表
     * @return 移除 ContactPerson 项后的列表
     */
    private List<ChattingModel> filterContactUser(List<ChattingModel> chattingModels) {
        if (!chattingModels.isEmpty()) {

            // 获取消息列表中的第一个项
            ChattingModel item = chattingModels.get(0);

            // 获取与该项关联的用户对象
            User user = item.getUser();

            // 如果用户对象不为空，并且其 ID 包含在应用程序的群组 ID 列表中，那么它将从列表中移除该项，并将联系人用户对象设置为该用户，未读消息数设置为该项的未读消息数，并更新联系人视图。
            if (user != null && AppConfig.instance.groupIds().contains(user.getId())) {

                chattingModels.remove(item);
                // ChattingList列表中已经删除ContactPerson集合数据

                contactUser = user;

                unreadCount = item.getUnreadCount();

                updateContactView();
            }
        }

        return chattingModels;
    }

    /**
     * 更新上方视图Contact信息
     */
    private void updateContactView() {
        // 如果界面已经被销毁，直接返回
        if (isViewDestroyed()) {
            return;
        }

        // 如果联系人不为空，则更新联系人视图
        if (contactUser != null) {
            // 获取联系人的头像地址
            String contactAvatarUrl = contactUser.getAvatar();
            // 使用ImageLoaderUtils加载联系人的头像到目标ImageView中
            if (customerServiceIcon != null) {
                ImageLoaderUtils.loadAvatar(getActivity(), contactAvatarUrl, customerServiceIcon);
            }
            // 获取未读消息数量
            int unreadCount = this.unreadCount;

            // 如果有消息数存在customerServiceRedDot进行UI更新
            if (customerServiceRedDot != null) {
                customerServiceRedDot.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
                if (customerServiceRedDot.getVisibility() == View.VISIBLE) {
                    customerServiceRedDot.setText(
                            StringHelper.formatBadgeCount(
                                    unreadCount
                            )
                    );
                }
            }
        }
    }

    @Override
    public void showDeleteFailure() {
        ToastUtils.show(R.string.slip_delete_failure);
    }

    @Override
    public void finishRefresh() {
        if (isViewDestroyed()) {
            return;
        }

        refreshLayout.finishRefresh();
    }


    private void publishCurrentList() {
        adapter.setChattingModels(chattingModels);
    }

    private void openPrivateReceiver() {

        BaseFragment mainFragment = (BaseFragment) getParentFragment();

        if (mainFragment != null) {

            /**
             *  @see PrivateReceiverFragment#newInstance(String)
             */
            mainFragment.start(PrivateReceiverFragment.newInstance((String) null));
        }
    }

    private void initTitleBar(View view) {

        titleView = view.findViewById(com.melnofen.common_module.R.id.titleView);

        titleView.setTitleText(StringHelper.getStringWithEnv(R.string.note_title, hostContext));
        titleView.setRightIconBtnPadding(R.string.select_contact_20067_1).setRightIconBtn(R.drawable.icon_20px_add, new PrivateChattingListSecondClickListener(PrivateChattingListFragment.this));
    }

    final void onAddClick(View view) {

        StatService.onEvent(hostContext, "nav_slip_contact", getResources().getString(R.string.slip_click_add));
        this.openPrivateReceiver();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {

        presenter.disposeAll();
    }


    /**
     * 收到 "REFRESH_TAB_DATA" 事件（值为 3）时调用，
     * 滚动到下一条未读消息
     */
    public void scrollToUnread() {

        if (layoutManager == null) {
            return;
        }

        if (unreadIndexes.isEmpty()) {
            // 如果没有未读消息，则判断是否有Header，并将列表滚动到第一条消息或者Header下方的第一条消息
            if (adapter.getHeaderCount() == 0) {
                scrollToPosition(0);
            } else {
                scrollToPosition(1);
            }
            return;
        }

        // 获取当前页面可见的第一个位置
        int position = layoutManager.findFirstVisibleItemPosition();

        boolean found = false;

        // 遍历未读消息的索引列表，查找下一条未读消息的位置
        for (int i = 0; i < unreadIndexes.size(); i++) {
            if (unreadIndexes.get(i) < position) {
                continue;
            } else {

                // 如果RecyclerView无法向下滚动，则从第一条未读消息开始滚动到position
                if (!recyclerView.canScrollVertically(1)) {
                    scrollToPosition(unreadIndexes.get(0) + 1);
                } else {
                    scrollToPosition(unreadIndexes.get(i) + 1);
                }

                found = true;
                break;
            }
        }

        // 如果没有找到下一条未读消息，则从第一条未读消息开始滚动到position
        if (found == false) {
            scrollToPosition(unreadIndexes.get(0) + 1);
        }
    }

    /**
     * 滚动到指定索引
     *
     * @param index 目标位置
     */
    private void scrollToPosition(int index) {
        // 获取当前可见范围中第一个和最后一个Item的位置
        int firstItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));

        if (index < firstItem) {
            // 如果索引小于第一个可见项，则直接平滑滚动到指定位置
            recyclerView.smoothScrollToPosition(index);
        } else if (index <= lastItem) {
            // 如果索引在可见范围内，则计算需要移动的距离并平滑滚动
            int top = index - firstItem;
            if (top >= 0 && top < recyclerView.getChildCount()) {
                int targetY = recyclerView.getChildAt(top).getTop();
                recyclerView.smoothScrollBy(0, targetY);
            }
        } else {
            // 如果索引大于最后一个可见项，则先跳转到指定位置，再设置pendingScroll和pendingScrollPosition变量
            recyclerView.smoothScrollToPosition(index);
            pendingScrollPosition = index;
            pendingScroll = true;
        }
    }

    @Override
    public void refreshList() {
        presenter.publishChattingList(chattingModels);
    }

    /**
     * 更新会话
     *
     * @param updateChattingModel 更新后的对象
     */
    @Override
    public void updateConversation(ChattingModel updateChattingModel) {
        int index = -1;

        // 在ChattingModels中遍历每一个元素的ParticipantId与updateChattingModel对比是否为同一对话
        for (ChattingModel chattingModel : chattingModels) {

            // ParticipantId->sender
            if (chattingModel.getParticipantId().equals(updateChattingModel.getParticipantId())) {
                // 更新
                index = chattingModels.indexOf(chattingModel);
                chattingModels.remove(chattingModel);
                chattingModels.add(index, updateChattingModel);

                break;
            }
        }

        if (index == -1) {
            // 添加, 在头部添加

            if (!chattingModels.isEmpty()) {
                // 第一个元素，可能是contactPerson的会话
                ChattingModel roleChatting = chattingModels.get(0);
                User user = roleChatting.getUser();

                if (user != null && isContactUser(user.getId())) {

                    // 获取更新对象的用户，判断是否也是contactPerson
                    User user1 = updateChattingModel.getUser();

                    if (user1 != null && isContactUser(user1.getId())) {

                        // 两个都是contactPerson，在头部删除旧数据
                        chattingModels.remove(0);
                    }
                }
            }
            // 更新对象不在列表中，在头部添加进去
            chattingModels.add(0, updateChattingModel);
        }

        // 重新计算一遍未读消息数目，重新设置TabBar中底部组件的未读消息个数
        int total = 0;
        for (ChattingModel chattingModel : chattingModels) {
            total += chattingModel.getUnreadCount();
        }

        RxBusUtils.postEvent("PUBLISH_FRAGEMNT_TO_UPDATE_DOTS", MainFragment.TabBadge.of(3, total));

        // 重新刷新列表
        presenter.publishChattingList(chattingModels);
    }


    private boolean isContactUser(String userId) {
        return AppConfig.instance.groupIds().contains(userId);
    }

    @Override
    public void removeConversation(ChattingModel chattingModel) {

        for (ChattingModel item : chattingModels) {
            if (item.getParticipantId().equals(chattingModel.getParticipantId())) {
                chattingModels.remove(item);
                break;
            }
        }

        int total = 0;
        for (ChattingModel item : chattingModels) {
            total += item.getUnreadCount();
        }

        RxBusUtils.postEvent("PUBLISH_FRAGEMNT_TO_UPDATE_DOTS", MainFragment.TabBadge.of(3, total));

        presenter.publishChattingList(chattingModels);
    }

    public void publishChattingList(List<ChattingModel> list) {

        adapter.setChattingModels(list);
    }

}
