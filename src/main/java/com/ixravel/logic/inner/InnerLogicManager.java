/*
 * Drives the client's socket session. register subscribes to connection changes and incoming
 * packets, refreshes the token when due and starts a session that loads base data and connects. On
 * each connection a handshake is sent; its success ack starts a 60 second heartbeat with a 30
 * second reply timeout that forces a reconnect, and asks for unread notifications, which in turn
 * request the history in one batch. Incoming packets become SocketMessage objects: acks resolve
 * callbacks kept by message id, and notifications are routed to feature facades and then
 * republished through messageSubject.
 */
package com.ixravel.logic.inner;

import com.ixravel.commons.AppConfig;
import com.ixravel.commons.Callback;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.commons.Task;
import com.ixravel.commons.TaskScheduler;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.core.observable.Observable;
import com.ixravel.core.observable.Relay;
import com.ixravel.core.socket.ConnectionManager;
import com.ixravel.core.socket.SocketPacket;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.facade.ClassroomMessageFacade;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.facade.GrowthRecordFacade;
import com.ixravel.logic.facade.HomeworkRepository;
import com.ixravel.logic.facade.LiveClassFacade;
import com.ixravel.logic.facade.MessageFacade;
import com.ixravel.logic.facade.MiscFacade;
import com.ixravel.logic.facade.PrivateChatFacade;
import com.ixravel.logic.facade.PunchCardFacade;
import com.ixravel.logic.facade.TopicMessageManager;
import com.ixravel.logic.facade.XpUploadFacade;
import com.ixravel.logic.http.packet.classroom.FetchAllClassroomsPacket;
import com.ixravel.logic.http.packet.classroom.UpdateClassroomsPacket;
import com.ixravel.logic.http.packet.messsagepanel.FetchUserHistoryMessagePacket;
import com.ixravel.logic.http.packet.user.FetchAllUsersPacket;
import com.ixravel.logic.model.SocketMessageType;
import com.ixravel.logic.model.privatechat.PrivateChatStatus;
import com.ixravel.logic.socket.MessageRegistry;
import com.ixravel.logic.socket.SocketMessage;
import com.ixravel.logic.socket.message.AckMessage;
import com.ixravel.logic.socket.message.HandshakeMessage;
import com.ixravel.logic.socket.message.HeartbeatMessage;
import com.ixravel.logic.socket.message.HistoryMessage2;
import com.ixravel.logic.socket.message.NotificationMessage;
import com.ixravel.logic.socket.message.UnreadMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class InnerLogicManager {

    /**
     * Callbacks waiting for an ack, keyed by the id of the message that was sent. Successful acks
     * remove entries, and the whole map is cleared on connect, disconnect and stopHeartbeat, so
     * callbacks left from an earlier connection are discarded.
     */
    private final Map<String, Callback<Boolean>> pendingCallbacks = new ConcurrentHashMap<>();
    private Relay<Boolean> roleChangeSubject = new Relay<>();
    private Relay<InitStep> initStepSubject = new Relay<>();
    private Relay<String> handshakeSubject = new Relay<>();
    /**
     * Every notification that reaches publishMessage is emitted here; listeners reach it through
     * getMessageObservable.
     */
    private Relay<PushMessageWrapper> messageSubject = new Relay<>();

    /**
     * Handle of the repeating heartbeat; startHeartbeat replaces it, and it is cancelled on
     * disconnect and in stopHeartbeat.
     */
    private ScheduledFuture heartbeatFuture;
    /**
     * Timeout for the latest heartbeat. It is volatile because the scheduler task sets it while
     * message handling and ack callbacks clear it.
     */
    private volatile ScheduledFuture pingTimeoutFuture;

    private ScheduledExecutorService scheduler;

    /**
     * Local clock minus server time in ms, taken from the last ack with a positive serverTime; 0
     * until such an ack arrives.
     */
    private long lastDelayMillis = 0;

    /**
     * Creates one single-thread scheduled executor on first use. The heartbeat and the ping
     * timeout share it, so their tasks run one at a time.
     */
    public ScheduledExecutorService getScheduler() {
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }

        return scheduler;
    }

    private InnerLogicManager() {
    }

    /**
     * The instance lives in the holder class, which the JVM initializes on the first call, so it
     * is created lazily and only once.
     */
    public static InnerLogicManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Both subscriptions are made before startSession calls connectSocket, so the listeners are in
     * place before a connection is started.
     */
    public void register() {
        // 连接
        ConnectionManager.getInstance().getConnectedSubject().subscribe(new ValueListener.ValueListenerBase<Boolean>() {
            @Override
            public void onValue(Boolean aBoolean) {
                boolean connected = aBoolean;

                // On connect, stale callbacks are dropped before the handshake goes out. The
                // heartbeat, the unread sync and the handshake event follow only once the
                // handshake's success ack runs its callback.
                if (connected) {
                    clearPendingCallbacks();
                    HandshakeMessage handshakeMessage = new HandshakeMessage();
                    sendRequest(handshakeMessage, success -> {
                        startHeartbeat();
                        requestSync();

                        handshakeSubject.getObserver().onNext("handshake success");
                    });
                } else {
                    // On disconnect the repeating heartbeat is cancelled; cancel(false) lets a
                    // tick that is already running finish.
                    if (heartbeatFuture != null) {
                        heartbeatFuture.cancel(false);
                    }
                }

                // 清除未完成的请求
                if (!connected) {
                    clearPendingCallbacks();
                }
            }
        });

        ConnectionManager.getInstance().getMessageSubject().subscribe(new ValueListener.ValueListenerBase<SocketPacket>() {
            @Override
            public void onValue(SocketPacket packet) {
                if (packet == null) {
                    return;
                }

                // 处理来自服务器的消息
                handleSocketMessage(packet);
            }
        });

        // 1、刷新token
        refreshTokenIfExpired();

        // 2、开启session
        startSession();
    }

    /**
     * Re-authenticates only when tokens exist and refreshAfter is positive and already past.
     * refreshAfter is treated as seconds, and the 1000L factor scales it to milliseconds in long
     * arithmetic, so 100 becomes 100000.
     */
    public void refreshTokenIfExpired() {
        if (Myself.get().getTokens() != null
            && Myself.get().getTokens().getRefreshAfter() > 0
            && Myself.get().getTokens().getRefreshAfter() * 1000L < System.currentTimeMillis()) {
            ClassroomUserFacade.getInstance().authenticate();
        }
    }

    /**
     * 握手成功后，请求同步离线消息
     */
    private void requestSync() {
        // 获取离线通知
        sendRequest(new UnreadMessage(), null);
    }

    /**
     * Locks the same map object that put and remove lock, then discards every waiting callback
     * without calling it.
     */
    private void clearPendingCallbacks() {
        synchronized (pendingCallbacks) {
            pendingCallbacks.clear();
        }
    }

    /**
     * Finds the class registered for the packet's command, builds it through its no-argument
     * constructor, parses the body bytes as a JSON object and dispatches it. Any exception in
     * these steps is logged and the packet is dropped.
     */
    private void handleSocketMessage(SocketPacket message) {
        Class clazz = MessageRegistry.getInstance().getClassOf(message.getCommand());
        try {
            SocketMessage msg = (SocketMessage) clazz.newInstance();
            msg.parse(new JSONObject(new String(message.getBody())));
            dispatchMessage(msg);
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
    }

    /**
     * Routes each message by its concrete type; other SocketMessage types are parsed but not acted
     * on here. Whatever the type, receiving a message cancels the pending ping timeout, so any
     * server traffic counts as the connection being alive.
     */
    private void dispatchMessage(SocketMessage message) {
        if (message instanceof NotificationMessage) {
            handleMessageEvent((NotificationMessage) message, true);
        } else if (message instanceof AckMessage) {
            handleAck((AckMessage) message);
        } else if (message instanceof UnreadMessage) {
            handleSyncResponse((UnreadMessage) message);
        } else if (message instanceof HistoryMessage2) {
            handleBatchMessages((HistoryMessage2) message);
        }

        if (pingTimeoutFuture != null) {
            pingTimeoutFuture.cancel(true);
            pingTimeoutFuture = null;
        }
    }

    /**
     * Copies the notification's id, classroom id, title and extra data into a wrapper, with the
     * title stored as roomId, then acts by message type. Most branches publish only after their
     * facade work, and many skip everything on a null payload. isImmediate is true for live pushes
     * and false for replayed history; it only decides whether the classroom refresh tasks run a
     * second later or at once.
     */
    private void handleMessageEvent(NotificationMessage notificationMessage, boolean isImmediate) {

        SocketMessageType socketMessageType = notificationMessage.getMessageType();
        PushMessageWrapper pushMessageWrapper = new PushMessageWrapper(socketMessageType, notificationMessage
            .getPushType());

        pushMessageWrapper.setSourceId(notificationMessage.getId());
        pushMessageWrapper.setTargetId(notificationMessage.getClassroomId());
        pushMessageWrapper.setRoomId(notificationMessage.getTitle());
        pushMessageWrapper.setExtraData(notificationMessage.getExtraData());

        switch (socketMessageType) {
            // The wrapper carries the chat message that PrivateChatFacade returns for the payload,
            // so listeners get the processed result.
            case PRIVATE_MESSAGE:
                // 私信
                if (notificationMessage.getPayload() != null) {
                    pushMessageWrapper.setPrivateChatMessage(
                        PrivateChatFacade.getInstance().onNewMessagePushed(notificationMessage.getPayload()));
                    publishMessage(notificationMessage, pushMessageWrapper);
                }
                break;
            // AI and HUMAN only switch the private chat status; nothing is published.
            case AI:
                // 返回人工或者人机
                PrivateChatFacade.getInstance().setStatus(PrivateChatStatus.AI);
                break;
            case HUMAN:
                PrivateChatFacade.getInstance().setStatus(PrivateChatStatus.HUMAN);
                break;
            // Emits on roleChangeSubject rather than messageSubject.
            case CHANGE_ROLE:
                notifyRoleChange();
                break;
            case AUDI_JOIN_CLASSROOM:
                // Syncs users, refreshes classrooms and refreshes the conversation list. The
                // wrapper is published from the updateClassrooms listener, after that call emits.
                Task task111 = () -> {
                    //获取用户信息
                    ClassroomFacade.getInstance().syncUsers();
                    ClassroomFacade.getInstance().updateClassrooms().subscribe(
                        new ValueListener.ValueListenerBase<UpdateClassroomsPacket.ResponseData>() {
                            @Override
                            public void onValue(
                                UpdateClassroomsPacket.ResponseData responseData) {
                                publishMessage(notificationMessage, pushMessageWrapper);
                            }
                        });
                    PrivateChatFacade.getInstance().refreshConversationList();
                };
                // Live pushes wait one second before running the task; history replays run it
                // through execute right away.
                if (isImmediate) {
                    TaskScheduler.scheduleSeconds(1, task111);
                } else {
                    task111.execute();
                }
                break;
            // Same flow as AUDI_JOIN_CLASSROOM, without the conversation list refresh.
            case APPLY_JOIN_CLASSROOM: // 申请加入班级
            case REFRESH_CONTACT:
            case REMOVE_MEMBER_FROM_CLASSROOM:
            case CLASSROOM_REMOVED:
            case CANCEL_APPLY_JOIN_CLASSROOM:
            case UPLOAD_CLASS_TABLE:
            case APPLY_LEAVE:
            case REVOKE_LEAVE:
            case CLASS_REMIND_JOIN:
                Task task1 = () -> {
                    //获取用户信息
                    ClassroomFacade.getInstance().syncUsers();
                    ClassroomFacade.getInstance().updateClassrooms().subscribe(
                        new ValueListener.ValueListenerBase<UpdateClassroomsPacket.ResponseData>() {
                            @Override
                            public void onValue(
                                UpdateClassroomsPacket.ResponseData responseData) {
                                publishMessage(notificationMessage, pushMessageWrapper);
                            }
                        });
                };
                if (isImmediate) {
                    TaskScheduler.scheduleSeconds(1, task1);
                } else {
                    task1.execute();
                }
                break;
            case LEAVE_TEACHER_MARK:
                // The payload goes to ClassroomFacade.publishClassroomId before the wrapper is
                // published.
                if (notificationMessage.getPayload() != null) {
                    ClassroomFacade.getInstance().publishClassroomId(notificationMessage.getPayload());
                    publishMessage(notificationMessage, pushMessageWrapper);
                }
                break;
            case CLASS_ADD_TEACHER:
            case CLASS_ROLE_CHANGE:
                // fetchClassroomUpdates is started without waiting for it; the wrapper is
                // published once syncUsers emits.
                Task task = () -> {
                    //更新班级信息
                    ClassroomFacade.getInstance().fetchClassroomUpdates(false);
                    //获取用户信息
                    ClassroomFacade.getInstance().syncUsers().subscribe(new ValueListener.ValueListenerBase<Boolean>() {
                        @Override
                        public void onValue(
                            Boolean aBoolean) {
                            publishMessage(notificationMessage, pushMessageWrapper);
                        }
                    });

                };
                if (isImmediate) {
                    TaskScheduler.scheduleSeconds(1, task);
                } else {
                    task.execute();
                }
                break;

            case TOPIC_MESSAGE:
                if (notificationMessage.getPayload() != null) {
                    pushMessageWrapper.setTopicMessage(
                        TopicMessageManager.getInstance().handleNewMessagePush(notificationMessage.getPayload()));
                    publishMessage(notificationMessage, pushMessageWrapper);
                }
                break;
            case TOPIC_LIKE:
                if (notificationMessage.getPayload() != null) {
                    pushMessageWrapper.setTopicMessage(
                        TopicMessageManager.getInstance().handleLikePush(notificationMessage.getPayload()));
                    publishMessage(notificationMessage, pushMessageWrapper);
                }
                break;
            // TOPIC_UNLIKE and TOPIC_MESSAGE_DELETE update TopicMessageManager but publish
            // nothing.
            case TOPIC_UNLIKE:
                if (notificationMessage.getPayload() != null) {
                    TopicMessageManager.getInstance().handleUnlikePush(notificationMessage.getPayload());
                }
                break;
            case TOPIC_COMMENT:
                if (notificationMessage.getPayload() != null) {
                    pushMessageWrapper.setTopicMessage(
                        TopicMessageManager.getInstance().handleCommentPush(notificationMessage.getPayload()));
                    publishMessage(notificationMessage, pushMessageWrapper);
                }

                break;
            case TOPIC_MESSAGE_DELETE:
                if (notificationMessage.getPayload() != null) {
                    TopicMessageManager.getInstance().handleDeletePush(notificationMessage.getPayload());
                }
                break;
            // Both types refresh the message list only in the foreground, but publish in either
            // case.
            case MESSAGE:
            case SCHOOL_MESSAGE:
                // 消息中心
                if (!MiscFacade.getInstance().isInBackground()) {
                    // 前台接收后，直接刷新消息
                    MessageFacade.getInstance().refreshMessages(false, null);
                }

                publishMessage(notificationMessage, pushMessageWrapper);
                break;

            // Refreshes the same way as MESSAGE but never publishes.
            case PUNCHCARD_FORWARDEND:
                if (!MiscFacade.getInstance().isInBackground()) {
                    // 前台接收后，直接刷新消息
                    MessageFacade.getInstance().refreshMessages(false, null);
                }
                break;

            case PRIVATE_READ_CURSOR:
                if (notificationMessage.getPayload() != null) {
                    // 私信读指针更新消息
                    PrivateChatFacade.getInstance().onReadCursorPushed(notificationMessage.getPayload());
                }
                break;
            // The three growth cases pass the payload without a null check and publish nothing.
            case NEW_GROWTH_MESSAGE:
                // 成长记录未读条数更新
                GrowthRecordFacade.getInstance().onUnreadCount(notificationMessage.getPayload());
                break;
            case GROWTH_COMMENT:
                // 成长评论
                GrowthRecordFacade.getInstance().onReplyMessage(notificationMessage.getPayload());
                break;
            case GROWTH_PRAISE:
                // 成长点赞
                GrowthRecordFacade.getInstance().onReplyMessageWithId(notificationMessage.getPayload());
                break;
            // Syncs updated private messages; the payload is not used.
            case PRIVATE_REVOKE_MESSAGE:
                // 随信息撤回刷新信息
                PrivateChatFacade.getInstance().syncUpdatedMessages();
                break;

            // Published as is, with no facade work.
            case ONLY_PUSH:
                publishMessage(notificationMessage, pushMessageWrapper);
                break;
            case ACTIVITY_COMMENT:
                if (notificationMessage.getPayload() != null) {
                    // 回复评论
                    ClassroomMessageFacade.getInstance().handleCommentPush(notificationMessage.getPayload());
                    publishMessage(notificationMessage, pushMessageWrapper);
                }
                break;
            case ACTIVITY_PRAISE:
                if (notificationMessage.getPayload() != null) {
                    // 评论点赞
                    ClassroomMessageFacade.getInstance().handleReplyPush(notificationMessage.getPayload());
                    publishMessage(notificationMessage, pushMessageWrapper);
                }
                break;
            // Passes the payload without a null check and publishes nothing.
            case ACTIVITY_UNPRAISE:
                // 取消点赞
                ClassroomMessageFacade.getInstance().handleUnlikePush(notificationMessage.getPayload());
                break;
            case PUNCH_PRAISE:
                if (notificationMessage.getPayload() != null) {
                    // 打卡点赞
                    PunchCardFacade.getInstance().handlePraisePush(notificationMessage.getPayload());
                    publishMessage(notificationMessage, pushMessageWrapper);
                }
                break;
            case PUNCH_CANCEL_PRAISE:
                if (notificationMessage.getPayload() != null) {
                    // 打卡取消点赞
                    PunchCardFacade.getInstance().handleRevokePush(notificationMessage.getPayload());
                }
                break;
            case PUNCH_COMMENT:
                if (notificationMessage.getPayload() != null) {
                    // 打卡评论
                    PunchCardFacade.getInstance().handleCommentPush(notificationMessage.getPayload());
                    publishMessage(notificationMessage, pushMessageWrapper);
                }
                break;
            // Both refresh the growth columns, and a non-null payload is also forwarded to
            // XpUploadFacade; nothing reaches messageSubject.
            case PUNCHCIRCLE_PRAISE:
            case PUNCHCIRCLE_UNPRAISE:
                GrowthRecordFacade.getInstance().refreshColumns();
                if (notificationMessage.getPayload() != null) {
                    XpUploadFacade.getInstance().publishMessage(notificationMessage.getPayload());
                }
                break;
            case PUNCHCIRCLE_READEVENT:
                GrowthRecordFacade.getInstance().refreshColumns();
                break;
            // Takes liveHouseName as the room and compares state with FORBIDDEN_WORDS; the room
            // and the flag go to LiveClassFacade.
            case LIVE_WORDS_STATE: //是否禁言状态变化推送
                if (notificationMessage.getPayload() != null) {
                    String roomId = SafeJson.optStringOrEmpty(notificationMessage.getPayload(), "liveHouseName");
                    boolean isForbidden = StringUtils.equalsNullSafe(
                        SafeJson.optStringOrNull(notificationMessage.getPayload(), "state"), "FORBIDDEN_WORDS");
                    LiveClassFacade.getInstance().emitForbiddenState(isForbidden, roomId);
                }

                break;
            // Same pattern, comparing state with CLOSE; the local keeps the name isForbidden but
            // holds the close flag.
            case LIVE_CLOSE:
                if (notificationMessage.getPayload() != null) {
                    String roomId = SafeJson.optStringOrEmpty(notificationMessage.getPayload(), "liveHouseName");
                    boolean isForbidden = StringUtils.equalsNullSafe(
                        SafeJson.optStringOrNull(notificationMessage.getPayload(), "state"), "CLOSE");
                    LiveClassFacade.getInstance().emitLiveCloseState(isForbidden, roomId);
                }

                break;

            case NEW_AUDIENCE_JOIN:
                LiveClassFacade.getInstance().markDiscussionActive();
                break;
            case HOMEWORK_PRAISE:
            case HOMEWORK_UNPRAISE:
            case HOMEWORK_COMMENT:
            case HOMEWORK_HIGHQUALITY:
            case HOMEWORK_UNHIGHQUALITY:
            case HOMEWORK_REVIEW:
            case HOMEWORK_PASSVIEW:
            case HOMEWORK_REVISION:   // 再改一次
            case HOMEWORK_EXTRA:      // 额外奖励
            case HOMEWORK_RESULT_MARK:
            case HOMEWORK_DELETE_RESULT_MARK:
                // Every homework type hands a non-null payload to HomeworkRepository and then
                // publishes.
                if (notificationMessage.getPayload() != null) {
                    HomeworkRepository.getInstance().handleSocketMessage(notificationMessage.getPayload());
                    publishMessage(notificationMessage, pushMessageWrapper);
                }
                break;
            // Unlisted message types are published only when the push type is XP_MESSAGE or
            // CATEGORY_ORAL_CALCULATION_PERIOD_MESSAGE; any other is dropped.
            default:
                switch (notificationMessage.getPushType()) {
                    case XP_MESSAGE:
                    case CATEGORY_ORAL_CALCULATION_PERIOD_MESSAGE:
                        publishMessage(notificationMessage, pushMessageWrapper);
                        break;
                    default:
                        break;
                }

                break;
        }
    }

    private void publishMessage(NotificationMessage notificationMessage, PushMessageWrapper pushMessageWrapper) {
        // handled is set from the do-not-disturb flag, so a do-not-disturb notification goes out
        // already marked handled.
        pushMessageWrapper.setHandled(notificationMessage.isDoNotDisturb());
        messageSubject.getObserver().onNext(pushMessageWrapper);
    }

    /**
     * A positive unread total requests that many history notifications in one HistoryMessage2; for
     * example, a total of 12 sets size 12. A total of zero or less sends nothing.
     */
    private void handleSyncResponse(UnreadMessage message) {
        if (message.getTotal() > 0) {
            // 有未读数时，请求离线消息
            HistoryMessage2 historyMessage = new HistoryMessage2();
            historyMessage.setSize((int) message.getTotal());
            sendRequest(historyMessage, null);
        }
    }

    /**
     * Replays each notification with isImmediate false, so classroom refresh tasks run at once
     * instead of one second later.
     */
    private void handleBatchMessages(HistoryMessage2 message) {
        for (NotificationMessage notificationMessage : message.getNotifications()) {
            // 处理通知
            handleMessageEvent(notificationMessage, false);
        }
    }

    /**
     * Runs only while connected with a non-empty token. Any earlier schedule is cancelled first,
     * so repeated handshakes do not stack heartbeats. The first tick comes 60 s after this call
     * and each later one 60 s after the previous ends, with connection and token checked again
     * each time.
     */
    private void startHeartbeat() {
        if (ConnectionManager.getInstance().isConnected() && !StringUtils.isEmpty(Myself.get().getToken())) {
            if (heartbeatFuture != null) {
                heartbeatFuture.cancel(false);
                heartbeatFuture = null;
            }

            heartbeatFuture = getScheduler().scheduleWithFixedDelay(() -> {
                if (ConnectionManager.getInstance().isConnected() && !StringUtils.isEmpty(Myself.get().getToken())) {
                    // 如果30秒内没有回应，就重连
                    schedulePingTimeout();

                    // A successful heartbeat ack cancels the timeout; any other incoming message
                    // also does so through dispatchMessage.
                    sendRequest(new HeartbeatMessage(), result -> {
                        if (pingTimeoutFuture != null) {
                            pingTimeoutFuture.cancel(true);
                            pingTimeoutFuture = null;
                        }
                    });
                }
            }, 60 * 1000, 60 * 1000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Cancels the heartbeat and any pending ping timeout and drops waiting callbacks; it neither
     * disconnects nor shuts down the scheduler.
     */
    public void stopHeartbeat() {
        if (heartbeatFuture != null) {
            heartbeatFuture.cancel(false);
        }

        if (pingTimeoutFuture != null) {
            pingTimeoutFuture.cancel(false);
            pingTimeoutFuture = null;
        }

        clearPendingCallbacks();
    }

    private void schedulePingTimeout() {
        // Unless cancelled within 30 s, logs and asks ConnectionManager to reconnect. Each
        // heartbeat overwrites the field, so only the latest timeout is tracked.
        pingTimeoutFuture = getScheduler().schedule(() -> {
            if (pingTimeoutFuture != null) {
                pingTimeoutFuture.cancel(false);
            }

            Logger2.logInfo("send ping timeout");
            ConnectionManager.getInstance().reconnect();
        }, 30 * 1000, TimeUnit.MILLISECONDS);
    }

    private void sendRequest(SocketMessage message, Callback<Boolean> callback) {
        // The callback is stored before the send, so an ack that arrives straight away still finds
        // it. A null callback stores nothing, and a reused id replaces the earlier entry.
        if (callback != null) {
            synchronized (pendingCallbacks) {
                pendingCallbacks.put(message.getId(), callback);
            }
        }

        ConnectionManager.getInstance().send(message);
    }

    private void handleAck(AckMessage message) {
        // For example, local time 1000500 and server time 1000000 give 500 ms; a server clock that
        // is ahead gives a negative value.
        if (message.getServerTime() > 0) {
            lastDelayMillis = (System.currentTimeMillis() - message.getServerTime());
        }

        // A success ack removes its callback and runs it, always with true. A failure ack leaves
        // the callback in place and disconnects instead.
        if (message.isSuccess()) {
            Callback<Boolean> callback;

            synchronized (pendingCallbacks) {
                callback = pendingCallbacks.remove(message.getId());
            }

            if (callback != null) {
                callback.execute(message.isSuccess());
            }
        } else {
            ConnectionManager.getInstance().disconnect();
        }
    }

    private void connectSocket() {
        // Does nothing while the address list is empty; otherwise the addresses go to
        // ConnectionManager before connecting.
        if (!Myself.get().getSocketAddress().isEmpty()) {
            ConnectionManager.getInstance().setServers(Myself.get().getSocketAddress());
            ConnectionManager.getInstance().connectToServer();
        }
    }

    /**
     * 初始化基础数据、按需刷新服务器地址并连接Socket服务
     */
    public void startSession() {

        // The whole setup runs as one task on the data store's executor. The base data steps need
        // a non-empty token, while the server address refresh and connectSocket run either way.
        AppConfig.instance.dataStore().execute(() -> {

            if (!StringUtils.isEmpty(Myself.get().getToken())) {
                // 如果否初始化基础数据，发送初始化通知
                if (!isInitDataReady()) {
                    initStepSubject.getObserver().onNext(InitStep.INITIALIZING);
                }

                // 如果还没有获取常规班级信息
                if (CacheManager.getInstance().getPreference2() == -2) {
                    //获取班级信息
                    ClassroomFacade.getInstance().fetchAllClassrooms().subscribe(
                        new ValueListener.CompletionListener<FetchAllClassroomsPacket.ResponseData>() {
                            @Override
                            public void onComplete() {
                                onInitDataLoaded();
                            }

                            @Override
                            public void onError(Throwable t) {
                                initStepSubject.getObserver().onNext(InitStep.FAILED);
                            }
                        });
                }

                if (CacheManager.getInstance().getPreference1() == -2) {
                    //获取班级对应的User信息
                    ClassroomFacade.getInstance().fetchAllUsers().subscribe(
                        new ValueListener.CompletionListener<FetchAllUsersPacket.ResponseData>() {
                            @Override
                            public void onComplete() {
                                onInitDataLoaded();
                            }

                            @Override
                            public void onError(Throwable t) {
                                initStepSubject.getObserver().onNext(InitStep.FAILED);
                            }
                        });
                }

                MiscFacade.getInstance().refreshData(false);

                // 获取私信列表
                if (CacheManager.getInstance().getPreference2() > 0
                    && CacheManager.getInstance().getPreference1() > 0
                    && CacheManager.getInstance().getPreference3() <= 0) {
                    PrivateChatFacade.getInstance().fetchConversationList();
                }

                // This branch needs Preference3 above 0 and the one before needs it at 0 or below,
                // so at most one of them fetches the conversation list; this one clears cached
                // private chat messages first.
                if (CacheManager.getInstance().getPreference4() <= 0
                    && CacheManager.getInstance().getPreference3() > 0) {

                    CacheManager.getInstance().clearPrivateChatMessages();
                    PrivateChatFacade.getInstance().fetchConversationList();
                }

            }

            //每隔12小时刷一次服务器地址
            if (System.currentTimeMillis() - CacheManager.getInstance().getPreference15()
                > 12 * 60 * 60 * 1000) {
                // Runs when more than 43200000 ms have passed since Preference15. New addresses
                // are applied only for a successful response, a non-empty address list and a
                // logged-in user. connectSocket below does not wait for this callback.
                MiscFacade.getInstance().fetchConnectionAddresses().addValueCallback(response -> {
                    if (response.isSuccessful()) {
                        CacheManager.getInstance()
                            .setPreference15(System.currentTimeMillis()); // 刷新成功，才保存时间，否则，下次重启还会刷。
                    }

                    if (response.isSuccessful() && !Myself.get().getSocketAddress().isEmpty() && Myself.get().isLogin()) {
                        ConnectionManager.getInstance().setServers(Myself.get().getSocketAddress());
                    }
                });
            }

            // 3. 连接Socket Server
            connectSocket();
        });
    }

    /**
     * Does nothing while either value still reads -2, so a fetch that completes first can pass
     * through with no effect. Once both are set, it emits INIT_DATA_SUCCEED and LOADING_MESSAGE,
     * calls fetchUserHistoryMessages(0, 10) and ends with DONE or FAILED, while also fetching the
     * conversation list.
     */
    private void onInitDataLoaded() {
        if (isInitDataReady()) {
            initStepSubject.getObserver().onNext(InitStep.INIT_DATA_SUCCEED);

            initStepSubject.getObserver().onNext(InitStep.LOADING_MESSAGE);

            MessageFacade.getInstance().fetchUserHistoryMessages(0, 10).subscribe(
                new ValueListener.CompletionListener<FetchUserHistoryMessagePacket.ResponseData>() {
                    @Override
                    public void onComplete() {
                        initStepSubject.getObserver().onNext(InitStep.DONE);
                    }

                    @Override
                    public void onError(Throwable t) {
                        initStepSubject.getObserver().onNext(InitStep.FAILED);
                    }
                });
            // 获取私信列表
            PrivateChatFacade.getInstance().fetchConversationList();
        }
    }

    public boolean isInitDataReady() {
        // Ready means neither Preference2 nor Preference1 holds -2; for example, values 5 and -2
        // give false.
        return CacheManager.getInstance().getPreference2() != -2
            && CacheManager.getInstance().getPreference1() != -2;
    }

    public Observable<PushMessageWrapper> getMessageObservable() {
        return messageSubject.getObservable().observeOn();
    }

    public Observable<String> getHandshakeObservable() {
        return handshakeSubject.getObservable();
    }

    public Observable<Boolean> getRoleChangeObservable() {
        return roleChangeSubject.getObservable();
    }

    public void notifyRoleChange() {
        // Emits the same event as a CHANGE_ROLE push, always with the value true.
        roleChangeSubject.getObserver().onNext(true);
    }

    public long getLastDelayMillis() {
        return lastDelayMillis;
    }

    private static class SingletonHolder {
        public static final InnerLogicManager instance = new InnerLogicManager();
    }

    /**
     * Steps are emitted in the order INITIALIZING, INIT_DATA_SUCCEED, LOADING_MESSAGE, then DONE
     * or FAILED, and either base data fetch can also emit FAILED on its own.
     */
    public enum InitStep {
        NONE, INITIALIZING, INIT_DATA_SUCCEED, LOADING_MESSAGE, DONE, FAILED
    }
}
