package org.ixnozo.blackboard.android.features.chat.presenter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.common.module.AppExecutors;
import com.ixravel.commons.AppConfig;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.Sorter;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.facade.MiscFacade;
import com.ixravel.logic.facade.PrivateChatFacade;
import com.ixravel.logic.http.packet.privatechat.GetPrivateChattingListPacket;
import com.ixravel.logic.http.packet.privatechat.UpdatePrivateChattingListPacket;
import com.ixravel.logic.http.request.privatechat.RemovePrivateChatConversationRequest;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.model.ChattingModel;
import com.ixravel.logic.model.User;
import com.ixravel.logic.present.PrivateChatBatch;
import com.ixravel.logic.present.UpdateNewMessageModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Comparator;
import java.util.List;

import org.ixnozo.blackboard.android.features.chat.view.ConversationListView;
import org.ixnozo.blackboard.android.mvp.BasePresenter;

public class PrivateChattingListPresenter extends BasePresenter<ConversationListView> {


    private MutableLiveData<User> userLiveData = new MutableLiveData<>();


    public PrivateChattingListPresenter(ConversationListView view) {
        super(view);
    }

    public void subscribeEvents() {
        // 订阅刷新列表消息的事件。如果接收到事件，就打印日志并重新加载列表。
        addDisposable(PrivateChatFacade.getInstance().observeConversationListRefresh().subscribe(new ValueListener.ValueListenerBase<Boolean>() {
            @Override
            public void onValue(Boolean aBoolean) {
                if (getOptionalView().isPresent()) {
                    Logger2.logInfo("PrivateChatting------ RefreshChatting");
                    getDisposables();
                }
            }
        }));

        // 订阅DraftChanges事件。如果接收到事件，就调用 ConversationListView中的 refreshList() 方法刷新列表。
        addDisposable(PrivateChatFacade.getInstance().observeDraftChanges().subscribe(new ValueListener.ValueListenerBase<Boolean>() {
            @Override
            public void onValue(Boolean aBoolean) {
                if (getOptionalView().isPresent()) {
                    getOptionalView().get().refreshList();
                }
            }
        }));

        // 订阅新消息事件。
        addDisposable(PrivateChatFacade.getInstance().observeNewMessages().subscribe(new ValueListener.ValueListenerBase<UpdateNewMessageModel>() {
            @Override
            public void onValue(UpdateNewMessageModel updateNewMessageModel) {
                if (getOptionalView().isPresent() && updateNewMessageModel.getType() == UpdateNewMessageModel.Type.DEFAULT) {
                    PrivateChatBatch batch = updateNewMessageModel.getPrivateChat();
                    if (batch.getMessages().size() > 0) {
                        String conversationId = batch.getMessages().get(0).getConversationId();
                        loadConversation(conversationId);
                    }
                }
            }
        }));

        // 监听用户列表是否更新
        addDisposable(ClassroomUserFacade.getInstance().observeUsers()
                .subscribe(new ValueListener.ValueListenerBase<List<User>>() {
                    @Override
                    public void onValue(List<User> user) {
                        // 当用户列表更新时，调用getDisposables刷新私信列表
                        getDisposables();
                    }
                }));
    }

    /**
     * 加载带用户信息的私信会话列表并显示。
     */
    public void getDisposables() {
        addDisposable(Observable.<List<ChattingModel>>create(emitter ->
                emitter.onNext(PrivateChatFacade.getInstance().getConversationsWithUsers()))
                .subscribeOn(AppExecutors.getScheduler())

                .filter(chattingModels -> chattingModels != null && !chattingModels.isEmpty())

                .observeOn(AndroidSchedulers.mainThread())
                // 上面代码的意思是，在后台线程处理消息，然后在UI线程执行具体的业务逻辑

                .subscribe(chattingModels -> {

                    if (getOptionalView().isPresent()) {

                        getOptionalView().get().showList(chattingModels);

                    }
                }));

    }

    /**
     * 加载私信会话列表并显示。
     */
    public void refreshList() {
        addDisposable(Observable.<List<ChattingModel>>create(emitter ->
                emitter.onNext(PrivateChatFacade.getInstance().getConversations()))
                .subscribeOn(AppExecutors.getScheduler())
                .filter(chattingModels -> chattingModels != null && !chattingModels.isEmpty())

                .observeOn(AndroidSchedulers.mainThread())
                // 上面代码的意思是，在后台线程处理消息，然后在UI线程执行具体的业务逻辑

                .subscribe(chattingModels -> {

                    if (getOptionalView().isPresent()) {

                        getOptionalView().get().showList(chattingModels);

                    }
                }));

    }

    /**
     * 排序并发布聊天消息列表。
     *
     * @param chattingModelList 聊天消息列表
     */
    public void publishChattingList(List<ChattingModel> chattingModelList) {
        addDisposable(Observable.<List<ChattingModel>>create(emitter ->
                emitter.onNext(sortChattingModels(chattingModelList)))
                .subscribeOn(Schedulers.newThread())
                .filter(chattingModels -> chattingModels != null && !chattingModels.isEmpty())

                .observeOn(AndroidSchedulers.mainThread())
                // 上面代码的意思是，在后台线程处理消息，然后在UI线程执行具体的业务逻辑
                .subscribe(chattingModels -> {
                    if (getOptionalView().isPresent()) {
                        getOptionalView().get().showChattingList(chattingModels);
                    }
                }));
    }

    /**
     * 排序聊天消息列表。
     *
     * @param chattingModels 聊天消息列表
     * @return 排序后的聊天消息列表
     */
    private synchronized List<ChattingModel> sortChattingModels(List<ChattingModel> chattingModels) {
        List<String> groupIds = AppConfig.instance.groupIds();

        // 使用Sorter工具类对chattingModels进行排序，并重写compare方法

        /**
         * 自定义排序规则：Comparator
         */
        Sorter.sort(chattingModels, new Comparator<ChattingModel>() {
            @Override
            public int compare(ChattingModel o1, ChattingModel o2) {

                // 判断第一个消息的用户id是否包含在groupIds中，如果是则返回-1
                if (o1.getUser() != null && groupIds.contains(o1.getUser().getId())
                        && !(o2.getUser() != null && groupIds.contains(o2.getUser().getId()))) {
                    return -1;
                }

                // 同上，判断第二个消息的用户id是否包含在groupIds中，如果包含则返回1
                if (o2.getUser() != null && groupIds.contains(o2.getUser().getId())
                        && !(o1.getUser() != null && groupIds.contains(o1.getUser().getId()))) {
                    return 1;
                }

                // 判断两个消息的最后一条消息是否为空，如果都为空，则返回diff=0
                // 如果都不为空，则用两者的更新时间相减，diff大于0，表示第二个消息更新;diff小于0，表示第一条消息更新
                long diff = 0;
                long time1 = 0, time2 = 0;
                if (o1.getLastMessage() != null && o2.getLastMessage() != null) {

                    // 将两个消息最后一条消息的时间戳分别赋值给time1、time2
                    time1 = o1.getLastMessage().getTimestamp();
                    time2 = o2.getLastMessage().getTimestamp();

                    if (o1.getUser() != null) {

                        // 将第一个消息的草稿更新时间与time1中取最大值
                        time1 = Math.max(SafeJson.optLong(
                                SafeJson.parseObject(
                                        // 读取该用户的草稿数据
                                        PrivateChatFacade.getInstance().getDraftRaw(o1.getUser().getId())
                                ), "updateTime", 0), time1);
                    }

                    if (o2.getUser() != null) {
                        // 同上
                        time2 = Math.max(SafeJson.optLong(SafeJson.parseObject(PrivateChatFacade.getInstance().getDraftRaw(o2.getUser().getId())), "updateTime", 0), time2);
                    }

                    diff = time2 - time1;

                } else if (o1.getLastMessage() != null && o2.getLastMessage() == null) {
                    diff = -1;
                } else if (o2.getLastMessage() != null && o1.getLastMessage() == null) {
                    diff = 1;
                }

                // 根据json数据计算后的diff数据来进行最终排序
                if (diff > 0) {
                    // 第二条消息更新
                    return 1;
                } else if (diff == 0) {
                    // 两条消息一样老
                    return 0;
                }

                // 第一条消息更新
                return -1;
            }
        });

        return chattingModels;
    }

    /**
     * 加载对话数据。
     *
     * @param conversationId 对话ID
     */
    void loadConversation(String conversationId) {
        addDisposable(Observable.<ChattingModel>create(emitter ->
                emitter.onNext(
                        PrivateChatFacade.getInstance().getConversation(conversationId)
                ))
                //在 AppExecutors 的 Scheduler 上执行任务
                .subscribeOn(AppExecutors.getScheduler())

                .filter(chattingModel -> chattingModel != null)

                // 在主线程上显示对话
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(chattingModel -> {

                    //调用 ConversationListView 的 updateConversation() 方法更新对话
                    if (getOptionalView().isPresent()) {
                        getOptionalView().get().updateConversation(chattingModel);
                    }

                }));
    }


    /**
     * 获取指定会话的数据，并将其从列表中移除。
     *
     * @param conversationId 会话ID
     */
    void refreshConversation(String conversationId) {
        addDisposable(Observable.<ChattingModel>create(emitter ->
                emitter.onNext(
                        PrivateChatFacade.getInstance().createEmptyConversation(conversationId)
                ))
                //在 AppExecutors 的 Scheduler 上执行任务
                .subscribeOn(AppExecutors.getScheduler())

                .filter(chattingModel -> chattingModel != null)

                // 在主线程上处理对话
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(chattingModel -> {

                    // 调用 ConversationListView 的 removeConversation() 方法移除对话
                    if (getOptionalView().isPresent()) {
                        getOptionalView().get().removeConversation(chattingModel);
                    }

                }));
    }

    /**
     * 刷新会话列表，完成或出错后结束下拉刷新。
     */
    public void disposeAll() {
        // 判断是否是个特殊用户。
        if (MiscFacade.getInstance().isSpecialUser()) {

            addDisposable(PrivateChatFacade.getInstance().fetchConversationList().subscribe(new ValueListener.ValueListenerBase<GetPrivateChattingListPacket.ResponseData>() {

                @Override
                public void onValue(GetPrivateChattingListPacket.ResponseData responseData) {
                    if (getOptionalView().isPresent()) {
                        getOptionalView().get().finishRefresh();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (getOptionalView().isPresent()) {
                        getOptionalView().get().finishRefresh();
                    }
                }

                @Override
                public void onComplete() {
                    if (getOptionalView().isPresent()) {
                        getOptionalView().get().finishRefresh();
                    }
                }
            }));
        } else {

            addDisposable(PrivateChatFacade.getInstance().fetchConversationUpdates()
                    .subscribe(new ValueListener.ValueListenerBase<UpdatePrivateChattingListPacket.ResponseData>() {
                        @Override
                        public void onValue(UpdatePrivateChattingListPacket.ResponseData responseData) {
                            if (getOptionalView().isPresent()) {
                                getOptionalView().get().finishRefresh();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (getOptionalView().isPresent()) {
                                getOptionalView().get().finishRefresh();
                            }
                        }

                        @Override
                        public void onComplete() {
                            if (getOptionalView().isPresent()) {
                                getOptionalView().get().finishRefresh();
                            }
                        }
                    }));

            PrivateChatFacade.getInstance().syncUpdatedMessages();
        }
    }

    /**
     * 删除对话。
     *
     * @param request        删除对话的请求
     * @param conversationId 对话ID
     */
    public void removeConversation(RemovePrivateChatConversationRequest request, String conversationId) {
        PrivateChatFacade.getInstance().removeConversation(request).subscribe(new ValueListener.ValueListenerBase<BooleanResponse>() {
            @Override
            public void onValue(BooleanResponse response) {
                if (!response.isSuccessful()) {
                    if (getOptionalView().isPresent()) {
                        getOptionalView().get().showDeleteFailure();
                    }
                } else {
                    for (String participantIds : request.getParticipantIds()) {
                        if (getOptionalView().isPresent()) {
                            refreshConversation(participantIds);
                        }
                    }
                }
            }
        });

    }

    public void loadSupportUser() {

        List<String> ids = AppConfig.instance.groupIds();

        ClassroomFacade.getInstance().fetchUsers(ids).subscribe(new ValueListener.ValueListenerBase<List<User>>() {
            @Override
            public void onValue(List<User> users) {
                // 从服务中获取当前客服信息
                if (users != null && !users.isEmpty()) {
                    userLiveData.setValue(users.get(0));
                }
            }
        });
    }

    public LiveData<User> getUserLiveData() {
        return userLiveData;
    }
}
