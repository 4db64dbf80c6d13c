package org.ixnozo.blackboard.android.features.message.home.presenter;

import com.common.module.AppExecutors;
import com.google.common.collect.Lists;
import com.ixravel.commons.ListSorter;
import com.ixravel.core.observable.Action;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.MessageFacade;
import com.ixravel.logic.http.packet.messsagepanel.FetchUserHistoryMessagePacket;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.present.MessageFilter;
import com.ixravel.logic.statistics.StatisticTracker;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.Transformer;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.features.message.common.model.MessageOther;
import org.ixnozo.blackboard.android.features.message.home.view.MessageHomeView;
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.DateUtils;
import org.ixnozo.blackboard.android.utils.LogUtils;

public class MessageHomePresenter extends MessageListPresenter {
    
    private final AtomicBoolean hasMore = new AtomicBoolean(true);
    private MessageOther earlyTitleMessage = new MessageOther("MSG_TITLE", MainApplication.getInstance().getString(R.string.msg_early_title));
    private MessageOther todayTitleMessage = new MessageOther("MSG_TITLE", MainApplication.getInstance().getString(R.string.msg_today_title));
    private MessageOther emptyTeacherMessage = new MessageOther("MSG_EMPTY_PAGE",
            MainApplication.getInstance().getString(R.string.empty_msg_teacher_tips), R.drawable.img_80px_ring);
    private MessageOther emptyParentMessage = new MessageOther("MSG_EMPTY_PAGE",
            MainApplication.getInstance().getString(R.string.empty_msg_parent_tips), R.drawable.img_80px_ring);
    private long lastTimestamp = 0;
    /** Timestamp the next network page of history starts from. */
    private long cursor = 0;
    
    public MessageHomePresenter(MessageHomeView view) {
        super(view);
    }

    @Override
    List<Message> loadMessages(MessageFilter filter) {
        return filter.filter((String) null);
    }
    
    @Override
    public void refresh(boolean isRefresh) {
        MessageFacade.getInstance().refreshMessages(false, newMessages -> {
            if (getView().isPresent()) {
                getView().get().finishRefresh();
                loadLatest(isRefresh);
            }
        });
        
        StatisticTracker.track("", null, null, null,
                MainApplication.getInstance().getString(R.string.message_refresh_all_20041_42));
    }
    
    public void loadPage(int pageSize, boolean withLoadingDialog) {
        if (loading) {
            return;
        }
        loading = true;
        if (hasMore.get()) {
            addDisposable(Observable.create(s -> {
                List<Message> messages = MessageFacade.getInstance().getMessages(lastTimestamp, pageSize);
                s.onNext(messages);
            }).subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(messages -> {
                        handleLoadedPage(pageSize, withLoadingDialog, (List<Message>) messages);
                    }));
        } else {
            loadFromNetwork(pageSize, withLoadingDialog);
        }
    }

    private void loadFromNetwork(int pageSize, boolean withLoadingDialog) {
        com.ixravel.core.observable.Observable<FetchUserHistoryMessagePacket.ResponseData> pubFetchHistoryMessageAction = MessageFacade.getInstance().fetchUserHistoryMessages(cursor, pageSize);
        if (withLoadingDialog) {
            pubFetchHistoryMessageAction.withLoading(new LoadingDialogCallback());
        }
        addRequests(pubFetchHistoryMessageAction.subscribe(new ValueListener.ValueListenerBase<FetchUserHistoryMessagePacket.ResponseData>() {
            @Override
            public void onValue(FetchUserHistoryMessagePacket.ResponseData responseData) {
                handleHistoryResponse(responseData);
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
            }
        }));
    }

    private void handleLoadedPage(int pageSize, boolean withLoadingDialog, List<Message> messages) {
        if (!getView().isPresent()) {
            return;
        }
        if (messages.isEmpty()) {
            //已经搜索到头了，没有数据了，去找服务器
            hasMore.set(false);
            loadFromNetwork(pageSize, withLoadingDialog);
            return;
        }
        lastTimestamp = messages.get(messages.size() - 1).getTimestamp();
        cursor = lastTimestamp;
        addDisposable(Flowable.create((FlowableOnSubscribe<Integer>) e -> {
            synchronized (lock) {
                addMessages(messages, true);
                setMessages(getMessages());
            }
            e.onNext(messages.size());
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    renderMessages(getMessages(), true);
                    if (integer < pageSize) {
                        hasMore.set(false);
                        loadFromNetwork(pageSize, withLoadingDialog);
                    } else {
                        loading = false;
                    }
                }));
    }

    private void handleHistoryResponse(FetchUserHistoryMessagePacket.ResponseData responseData) {
        if (!getView().isPresent()) {
            return;
        }
        if (responseData == null) {
            return;
        }
        cursor = responseData.getLastTimestamp();
        addDisposable(Flowable.create((FlowableOnSubscribe<List<Message>>) e -> {
            synchronized (lock) {
                addMessages(responseData.getMessages(), true);
                setMessages(getMessages());
            }
            e.onNext(getMessages());
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(messagesToRender -> {
                    loading = false;
                    renderMessages(messagesToRender, true);
                    if (!responseData.isHasMore()) {
                        getView().get().showEmpty2();
                    }
                }));
    }

    private void loadLatest(boolean isRefresh) {
        if (getMessages().isEmpty()) {
            loadPage(18, false);
        } else {
            addDisposable(Observable.create(s -> {
                List<Message> messages = MessageFacade.getInstance().getMessages(0L, 18);
                s.onNext(messages);
            }).subscribeOn(AppExecutors.getScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(messages -> {
                        if (!getView().isPresent()) {
                            return;
                        }
                        if (((List<Message>) messages).isEmpty()) {
                            hasMore.set(false);
                            return;
                        }
                        synchronized (lock) {
                            if (!isRefresh) {
                                getMessages().clear();
                                addMessages((List<Message>) messages, false);
                                lastTimestamp = ((List<Message>) messages).get(((List<Message>) messages).size() - 1).getTimestamp();
                            } else {
                                List<Message> list = Lists.newArrayList((List<Message>) messages);
                                for (Message message : getMessages()) {
                                    if (list.contains(message)) {
                                        continue;
                                    }
                                    list.add(message);
                                }
                                getMessages().clear();
                                getMessages().addAll(list);
                                subscribeAttitudeChanges();
                            }
                        }
                        addDisposable(Flowable.create((FlowableOnSubscribe<List<Message>>) e -> {
                            setMessages(getMessages());
                            e.onNext(getMessages());
                        }, BackpressureStrategy.LATEST).subscribeOn(AppExecutors.getScheduler())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(messages1 -> {
                                    renderMessages(messages1, true);
                                    cursor = messages1.isEmpty() ? 0L : messages1.get(messages1.size() - 1).getTimestamp();
                                    if (((List<Message>) messages).size() < 18) {
                                        hasMore.set(false);
                                        loadFromNetwork(18, false);
                                    } else {
                                        loading = false;
                                    }
                                })
                        );
                    }, LogUtils::logThrowable));
        }
    }

    private void addMessages(List<Message> messages, boolean hasNewer) {
        if (messages == null || messages.size() <= 0) {
            return;
        }
        if (hasNewer) {
            getMessages().addAll(0, messages);
        } else {
            getMessages().addAll(messages);
        }
        subscribeAttitudeChanges();
    }

    // keeps only the newest NEWS_WEEKLY message in the list
    private void subscribeAttitudeChanges() {
        int size = getMessages().size();
        Message lastMessage = null;
        for (int i = 0; i < size; ++i) {
            Message message = getMessages().get(i);
            if (message.getCategory() == Message.Category.NEWS_WEEKLY) {
                if (lastMessage != null && message.getCreateTime() <= lastMessage.getCreateTime()) {
                    if (message.getCreateTime() <= lastMessage.getCreateTime()) {
                        getMessages().remove(i);
                        --i;
                        --size;
                    }
                } else {
                    if (lastMessage != null) {
                        getMessages().remove(lastMessage);
                        --i;
                        --size;
                    }
                    lastMessage = message;
                }
            }
        }
    }

    @Override
    protected void sortMessages(List<Message> list) {
        ContentUtils.removeDuplicates(list, (Transformer<Message, String>) Message::getId);
        list.remove(earlyTitleMessage);
        list.remove(todayTitleMessage);
        list.remove(emptyTeacherMessage);
        list.remove(emptyParentMessage);
        earlyTitleMessage.setTimestamp(DateUtils.startOfToday());
        todayTitleMessage.setTimestamp(DateUtils.startOfToday() + 86400000L);
        emptyTeacherMessage.setTimestamp(todayTitleMessage.getTimestamp());
        emptyParentMessage.setTimestamp(todayTitleMessage.getTimestamp());
        list.add(earlyTitleMessage);
        ListSorter.sort(list, getComparator());
        final int earlyTitlePosition = list.indexOf(earlyTitleMessage);

        boolean isTeacher = Myself.get().isTeacher();
        if (list.size() == 1) {
            list.remove(earlyTitleMessage);
            if (isTeacher) {
                list.add(emptyTeacherMessage);
            } else {
                list.add(emptyParentMessage);
            }
        } else {
            if (earlyTitlePosition <= 0 || earlyTitlePosition >= list.size() - 1) {
                if (earlyTitlePosition == list.size() - 1) {
                    list.remove(earlyTitleMessage);
                    list.add(0, todayTitleMessage);
                }
            } else {
                list.add(0, todayTitleMessage);
            }
        }
    }
}
