/*
 * Keeps the private-chat state of the current user in step between the server, the local cache
 * held by CacheManager and the screens that watch it. The screens watch four relays: message
 * batches, conversation-list refreshes, draft changes and the AI typing hint. A sent message is
 * first saved and emitted as SENDING, then its content is uploaded, then the send request goes
 * out, and last the outcome is emitted as received, failed or shielded. Server pushes arrive
 * through onNewMessagePushed and onReadCursorPushed, which write the cache before they emit. Three
 * fields hold shared state: the chat mode (AI or HUMAN), the open conversation id, which gates
 * every read-marking step, and the service conversation id used by the entry rows.
 */
package com.ixravel.logic.facade;

import com.ixravel.CommonUtils;
import com.ixravel.teacherhelp.TeacherQuestions;
import com.ixravel.commons.AppConfig;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.JsonConverter;
import com.ixravel.commons.ListSorter;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.network.CancellableFuture;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.network.MessageContentUploader;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.packet.HttpRequestPacketException;
import com.ixravel.core.observable.Action;
import com.ixravel.core.observable.Observable;
import com.ixravel.core.observable.Relay;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.db.entity.PrivateChatMessageCacheTable;
import com.ixravel.db.entity.PrivateChattingCacheTable;
import com.ixravel.db.entity.UserCacheTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.http.packet.parser.PrivateChatParser;
import com.ixravel.logic.http.packet.parser.classroom.PrivateChatMessageCacheMapper;
import com.ixravel.logic.http.packet.privatechat.ChangeChattingStatusPacket;
import com.ixravel.logic.http.packet.privatechat.CommonQuestionsPacket;
import com.ixravel.logic.http.packet.privatechat.GetPrivateChattingListPacket;
import com.ixravel.logic.http.packet.privatechat.PrivateChatHistoryMessagePacket;
import com.ixravel.logic.http.packet.privatechat.PrivateChatSendMessagePacket;
import com.ixravel.logic.http.packet.privatechat.UpdatePrivateChatMessagesPacket;
import com.ixravel.logic.http.packet.privatechat.UpdatePrivateChattingListPacket;
import com.ixravel.logic.http.packet.privatechat.FeedbackAutoReplyPacket;
import com.ixravel.logic.http.request.UsersInClassroomRequest;
import com.ixravel.logic.http.request.classroom.BatchNoticeVoiceOrMessageRequest;
import com.ixravel.logic.http.request.privatechat.RemovePrivateChatConversationRequest;
import com.ixravel.logic.http.request.privatechat.RemovePrivateChatMessageRequest;
import com.ixravel.logic.http.request.privatechat.SendPrivateChatMessageRequest;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.model.ChattingModel;
import com.ixravel.logic.model.PrivateChatDraft;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;
import com.ixravel.logic.model.privatechat.PrivateChatStatus;
import com.ixravel.logic.model.privatechat.TeacherAiContent;
import com.ixravel.logic.model.privatechat.TeacherQuestion;
import com.ixravel.logic.present.UpdateNewMessageModel;
import com.ixravel.logic.present.PrivateChatBatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 私聊外观类
 */
public class PrivateChatFacade {
    /**
     * Chat mode of the facade. It starts as AI, setStatus and resetStatus change it, and every
     * outgoing send request carries its name. The AI typing row and the daily question lists
     * appear only while it is AI.
     */
    private PrivateChatStatus status;
    /**
     * Participant id of the conversation now open, or null when none is open. markConversationRead
     * and reportReadCursor return at once for any other participant.
     */
    private String currentConversationId;
    /**
     * Carries batches of added, changed or deleted messages, and detail refreshes, to observers of
     * observeNewMessages. Each message write in this class is followed by an emission here, so
     * screens can redraw without querying the cache.
     */
    private Relay<UpdateNewMessageModel> newMessageSignal;
    /**
     * Emits true whenever the conversation list should be rebuilt from the cache.
     */
    private Relay<Boolean> conversationListSignal;
    /**
     * Emits true after each saveDraft, so list ordering that depends on draft times can be
     * refreshed.
     */
    private Relay<Boolean> draftSignal;
    /**
     * Emits true after a send in AI mode has added a simulated typing row.
     */
    private Relay<Boolean> aiTypingSignal;
    /**
     * Set by loadQuestionsFor to the participant id when that participant is in groupIds,
     * otherwise to empty. The two entry rows use it as their conversation id and fall back to
     * fixed default ids while it is empty.
     */
    private String serviceConversationId;

    /**
     * Starts in AI mode with an empty service id, so entry rows use the default ids until
     * loadQuestionsFor runs.
     */
    public PrivateChatFacade() {
        status = PrivateChatStatus.AI;
        newMessageSignal = new Relay<>();
        conversationListSignal = new Relay<>();
        draftSignal = new Relay<>();
        aiTypingSignal = new Relay<>();
        serviceConversationId = "";
    }

    /**
     * Returns the one shared instance. The holder class creates it on first use, and JVM class
     * initialisation makes that happen once even when several threads call here. The constructor
     * is public, so an instance built directly has its own state and relays and does not share
     * this one's.
     */
    public static PrivateChatFacade getInstance() {
        return PrivateChatFacade.InstanceHolder.instance;
    }



    /**
     * Each observe method wraps its relay's observable with observeOn() and no arguments, so
     * subscribers get emissions through that call rather than straight from the thread that
     * emitted.
     */
    public Observable<UpdateNewMessageModel> observeNewMessages() {
        return newMessageSignal.getObservable().observeOn();
    }

    public Observable<Boolean> observeConversationListRefresh() {
        return conversationListSignal.getObservable().observeOn();
    }

    public Observable<Boolean> observeDraftChanges() {
        return draftSignal.getObservable().observeOn();
    }

    public Observable<Boolean> observeAiTyping() {
        return aiTypingSignal.getObservable().observeOn();
    }

    /**
     * Stores the id before marking it read. The order matters because markConversationRead returns
     * early unless its argument equals currentConversationId.
     */
    public void setCurrentConversation(String participantId) {
        currentConversationId = participantId;
        markConversationRead(participantId);
    }

    /**
     * Adds up the unread counts of every cached conversation; each count comes from
     * countUnreadPrivateChats past that conversation's read cursor. Example: three conversations
     * with 2, 0 and 5 unread give 7. This runs on the caller's thread and makes one cache query
     * per conversation.
     */
    public int getTotalUnreadCount() {
        int totalUnreadCount = 0;
        for (ChattingModel model : this.getConversationsWithUnread()) {
            totalUnreadCount += model.getUnreadCount();
        }

        return totalUnreadCount;
    }

    /**
     * True when the id is in AppConfig groupIds, the same list that isAiServiceEnabled and the
     * AI-first sort use.
     */
    public boolean isTopConversation(String targetParticipantId) {
        return AppConfig.instance.groupIds().contains(targetParticipantId);
    }

    /**
     * Looks the id up in AppConfig adminGroupIds.
     */
    public boolean isMutedConversation(String targetUserId) {
        return AppConfig.instance.adminGroupIds().contains(targetUserId);
    }

    /**
     * After this no conversation is marked read, by pushes or by sync, until
     * setCurrentConversation runs again.
     */
    public void clearCurrentConversation() {
        currentConversationId = null;
    }

    public String getCurrentConversation() {
        return currentConversationId;
    }

    /**
     * Converts up to limit cached messages of the participant older than beforeTimestamp, keeping
     * the order CacheManager returns them in; no server call is made.
     */
    public List<PrivateChatMessage> loadLocalMessages(String participantId, long beforeTimestamp, int limit) {
        List<PrivateChatMessageCacheTable> cacheList = CacheManager
                .getInstance().getPrivateChatMessages(participantId, beforeTimestamp, limit);
        List<PrivateChatMessage> messages = new ArrayList<>();
        for (PrivateChatMessageCacheTable item : cacheList) {
            messages.add(PrivateChatMessage.from(item));
        }
        return messages;
    }

    public PrivateChatStatus getStatus() {
        return status;
    }

    /**
     * Stores the mode, then inserts the matching entry row. Only AI and HUMAN insert one; any
     * other value is only stored.
     */
    public void setStatus(PrivateChatStatus newStatus) {
        status = newStatus;
        if (PrivateChatStatus.AI == newStatus) {
            showAiServiceEntry();
        } else if (PrivateChatStatus.HUMAN == newStatus) {
            showHumanServiceEntry();
        }
    }

    /**
     * Only the open conversation is marked. The rest runs as a task on the dataStore executor, so
     * the caller does not block; cache rows are read inside the task, at the time it runs.
     */
    private void markConversationRead(String participantId) {
        if (!StringUtils.equals(participantId, this.currentConversationId)) {
            return;
        }

        AppConfig.instance.dataStore().execute(() -> {
            PrivateChattingCacheTable chattingCache = CacheManager.getInstance().getPrivateChattingByParticipant(participantId);
            if (chattingCache == null) {
                return;
            }

            // Unread count is zeroed and saved before anything is emitted, so observers that
            // re-read the cache see zero.
            chattingCache.setUnreadCount(0);
            CacheManager.getInstance().savePrivateChatting(chattingCache);
            PrivateChatMessageCacheTable privateChatMessageCache = CacheManager.getInstance().getLatestPrivateChatMessage(participantId);
            if (privateChatMessageCache != null) {
                // Re-emits the latest cached message so the open conversation and its list row
                // redraw.
                newMessageSignal.getObserver().onNext(
                        new UpdateNewMessageModel(PrivateChatBatch.ofMessage(PrivateChatMessage.from(privateChatMessageCache)))
                );

                // Advances the read cursor only when both timestamps are present and differ.
                // Example: cursor 1000 and latest message 1500 make the cursor 1500, which is
                // reported to the server only when the latest message was not sent by the current
                // user. A null cursor skips the whole step.
                if (privateChatMessageCache.getTimestamp() != null
                        && chattingCache.getReadCursor() != null
                        && privateChatMessageCache.getTimestamp().longValue() != chattingCache.getReadCursor().longValue()) {
                    chattingCache.setReadCursor(privateChatMessageCache.getTimestamp());
                    CacheManager.getInstance().savePrivateChatting(chattingCache);
                    if (!StringUtils.equals(
                            privateChatMessageCache.getSenderId(),
                            Myself.get().getUserId())) {
                        reportReadCursor(participantId);
                    }
                }

            } else {
                // With no cached messages, the conversation timestamp is set to now and a list
                // refresh is requested.
                conversationListSignal.getObserver().onNext(true);
                chattingCache.setTimestamp(System.currentTimeMillis());
                CacheManager.getInstance().savePrivateChatting(chattingCache);
            }
        });
    }

    /**
     * Checks the open conversation again, since it is called from an executor task after the id
     * may have changed. The GET is sent once and its response is not observed; the path is built
     * from the packet token and the participant id.
     */
    private void reportReadCursor(String participantId) {
        if (!StringUtils.equals(participantId, this.currentConversationId)) {
            return;
        }

        (new ServerHttpPacket<HttpResponseData>() {
            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.GET;
            }

            @Override
            public String getPath() {
                return "v2/chatting/message/read/cursor/" + this.getToken() + "/" + participantId;
            }
        })
                .send();
    }

    /**
     * A UUID string has 36 characters; removing its 4 hyphens leaves 32 lowercase hex digits, and
     * the first 24 are kept. Each id is therefore 24 hex characters long.
     */
    public String generateMessageId() {
        return UUID.randomUUID()
                .toString()
                .replace("-", "")
                .substring(0, 24);
    }

    /**
     * Adds a conversation row only when none exists for the message's conversation id: both
     * cursors 0, unread 0, empty room id and the current time. An existing row is left untouched.
     */
    private void ensureConversationExists(PrivateChatMessage msg) {
        PrivateChattingCacheTable chattingCache = CacheManager.getInstance().getPrivateChattingByParticipant(msg.getConversationId());
        if (chattingCache == null) {
            chattingCache = new PrivateChattingCacheTable();
            chattingCache.setOppositeReadCursor(0L);
            chattingCache.setReadCursor(0L);
            chattingCache.setParticipantId(msg.getConversationId());
            chattingCache.setRoomId("");
            chattingCache.setTimestamp(System.currentTimeMillis());
            chattingCache.setUnreadCount(0);
            CacheManager.getInstance().savePrivateChatting(chattingCache);
        }

    }

    /**
     * Sends one message in three stages. First it saves and emits the message locally as SENDING.
     * Next it uploads the content with MessageContentUploader. Only after a successful upload does
     * it post the request. The returned Action cancels whichever stages are still pending.
     */
    public Action sendMessage(final PrivateChatMessage msg) {
        // The sender is always overwritten with the current user. An id is generated only when
        // missing, so a message that already has one keeps it, and the request below uses it as
        // well.
        msg.setSender(Myself.get().toUser());
        if (StringUtils.isEmpty(msg.getId())) {
            msg.setId(this.generateMessageId());
        }

        final SendPrivateChatMessageRequest request = new SendPrivateChatMessageRequest(msg.getId());
        request.setReceiver(msg.getConversationId());
        // Attachments and images go into the request only when non-empty; audio, video, content
        // and extras are always copied, whatever their value.
        if (!msg.getAttachments().isEmpty()) {
            request.setAttachments(msg.getAttachments());
        }

        request.setAudio(msg.getAudio());
        request.setVideo(msg.getVideo());
        request.setContent(msg.getContent());
        request.setExtras(msg.getExtras());
        if (!msg.getImages().isEmpty()) {
            request.setImages(msg.getImages());
        }

        // Records the chat mode at call time; a later setStatus does not change an already built
        // request.
        request.setStatus(this.getStatus().name());
        // Set before the cache save, so the stored row and the first emission both show a pending
        // message. revokeMessage treats SENDING messages as local only.
        msg.setStatus(PrivateChatMessage.Status.SENDING);
        // A message without a positive timestamp gets the current time, and createTime follows it.
        // A message that already has one keeps both of its values.
        if (msg.getTimestamp() <= 0L) {
            msg.setTimestamp(System.currentTimeMillis());
            msg.setCreateTime(msg.getTimestamp());
        }

        // Saving, ensuring the conversation and the first emission all happen on the caller's
        // thread before any network work starts.
        CacheManager.getInstance().savePrivateChatMessage(
                PrivateChatMessageCacheMapper.fromMessage(msg)
        );
        this.ensureConversationExists(msg);
        this.newMessageSignal.getObserver().onNext(
                new UpdateNewMessageModel(
                        PrivateChatBatch.ofMessage(msg)
                )
        );

        // A one-element array lets the upload callback store the request's Action for the cancel
        // lambda below. It stays null while the upload runs or after a failed upload.
        final Action[] sendActions = new Action[1];
        final CancellableFuture future = new MessageContentUploader().upload(msg, success -> {
            if (success) {
                sendActions[0] = sendRequest(request)
                        .subscribe(new ValueListener.ValueListenerBase<PrivateChatSendMessagePacket.ResponseData>() {
                            @Override
                            public void onValue(PrivateChatSendMessagePacket.ResponseData response) {
                                // Works on a copy, so msg, which the error path also uses, keeps
                                // its own state. The timestamp comes from the server's cached row
                                // when one is returned; otherwise the copy keeps its local
                                // timestamp and the local variable stays 0.
                                final PrivateChatMessage sentMsg = msg.copy();
                                sentMsg.setStatus(PrivateChatMessage.Status.SERVER_RECEIVED);
                                long timestamp = 0L;
                                if (response.getMessageCacheTable() != null) {
                                    timestamp = response.getMessageCacheTable().getTimestamp();
                                    sentMsg.setTimestamp(timestamp);
                                }

                                List<PrivateChatMessage> batch = new ArrayList<>();
                                batch.add(sentMsg);
                                //检查是否需要展示模拟人工输入中
                                boolean aiTyping = shouldShowAiTyping(msg.getConversationId());
                                if (aiTyping) {
                                    // 模拟输入中
                                    batch.add(
                                            PrivateChatMessage.createAIServiceTyping(msg.getConversationId(), timestamp + 1L)
                                    );
                                }

                                // The sent copy and the typing row go out as one batch, so the
                                // screen adds both at once.
                                newMessageSignal.getObserver().onNext(
                                        new UpdateNewMessageModel(PrivateChatBatch.ofMessages(batch))
                                );
                                // Fired after the batch, so listeners react once the typing row is
                                // already in place.
                                if (aiTyping) {
                                    // 通知异步显示最新状态
                                    aiTypingSignal.getObserver().onNext(true);
                                }
                            }

                            @Override
                            public void onError(Throwable error) {
                                PrivateChatFacade.this.handleSendError(error, msg);
                            }
                        });
            } else {
                this.markAsFailed(msg);
            }

        });
        // Cancels the upload, and the request when it was started. Calling it after the send
        // finished still calls cancel on both.
        return () -> {
            future.cancel();
            if (sendActions[0] != null) {
                sendActions[0].cancel();
            }

        };
    }

    /**
     * True only in AI mode and for a participant in groupIds.
     */
    private boolean shouldShowAiTyping(String conversationId) {
        return getStatus() == PrivateChatStatus.AI && isAiServiceEnabled(conversationId);
    }

    private boolean isAiServiceEnabled(String targetParticipantId) {
        return AppConfig.instance.groupIds().contains(targetParticipantId);
    }


    /**
     * A HttpRequestPacketException with error code 10499 marks the message shielded. Any other
     * error, including other exception types, marks it failed. Exactly one of the two happens.
     */
    private void handleSendError(Throwable error, PrivateChatMessage msg) {
        boolean markFailed;
        if (error instanceof HttpRequestPacketException && ((HttpRequestPacketException) error).getErrorCode() == 10499) {
            markFailed = false;
            this.markAsShielded(msg);
        } else {
            markFailed = true;
        }

        if (markFailed) {
            this.markAsFailed(msg);
        }

    }

    /**
     * Saves and emits a copy with the shielded status under the same id as the pending message;
     * the passed object is not changed.
     */
    private void markAsShielded(PrivateChatMessage msg) {
        PrivateChatMessage shielded = msg.copy();
        shielded.setStatus(PrivateChatMessage.Status.SHIELD_PRIVATE_CHAT);
        CacheManager.getInstance().savePrivateChatMessage(
                PrivateChatMessageCacheMapper.fromMessage(shielded)
        );
        newMessageSignal.getObserver()
                .onNext(new UpdateNewMessageModel(PrivateChatBatch.ofMessage(shielded)));
    }

    /**
     * Same as markAsShielded but with FAILED. The upload-failure path uses it too.
     */
    private void markAsFailed(PrivateChatMessage msg) {
        PrivateChatMessage failed = msg.copy();
        failed.setStatus(PrivateChatMessage.Status.FAILED);
        CacheManager.getInstance().savePrivateChatMessage(
                PrivateChatMessageCacheMapper.fromMessage(failed)
        );
        newMessageSignal.getObserver().onNext(new UpdateNewMessageModel(PrivateChatBatch.ofMessage(failed)));
    }

    /**
     * Passes the request straight to the packet; nothing is cached or emitted here.
     */
    public Observable<PrivateChatHistoryMessagePacket.ResponseData> fetchHistory(
            String participantId, long timestamp, int limit) {
        return (new PrivateChatHistoryMessagePacket(participantId, timestamp, limit)).send();
    }

    /**
     * Uses the value from getPreference4 as the last update time; when it is zero or negative, no
     * request is sent at all. Success stores "1" through saveSyncStatus and an error stores "0".
     */
    public void syncUpdatedMessages() {
        long lastUpdateTime = CacheManager.getInstance().getPreference4();
        if (lastUpdateTime > 0L) {
            (new UpdatePrivateChatMessagesPacket(lastUpdateTime)).send()
                    .subscribe(new ValueListener.ValueListenerBase<UpdatePrivateChatMessagesPacket.ResponseData>() {
                        @Override
                        public void onValue(UpdatePrivateChatMessagesPacket.ResponseData response) {
                            PrivateChatFacade.this.saveSyncStatus(1);
                            // Updated rows become full messages and deleted rows are reduced to
                            // their ids, so both go out in a single batch.
                            List<PrivateChatMessage> updatedMessages = new ArrayList<>();
                            List<String> deletedMessageIds = new ArrayList<>();

                            for (PrivateChatMessageCacheTable table : response.getUpdateMessages()) {
                                updatedMessages.add(PrivateChatMessage.from(table));
                            }

                            for (PrivateChatMessageCacheTable table : response.getDeleteMessages()) {
                                deletedMessageIds.add(table.getId());
                            }

                            PrivateChatBatch batch = new PrivateChatBatch(updatedMessages, deletedMessageIds);
                            PrivateChatFacade.this.newMessageSignal
                                    .getObserver()
                                    .onNext(new UpdateNewMessageModel(batch));

                            // Each updated message is passed to markConversationRead, which acts
                            // only for the open conversation. Several updates for that
                            // conversation queue several tasks for it.
                            for (PrivateChatMessageCacheTable table : response.getUpdateMessages()) {
                                PrivateChatFacade.this.markConversationRead(table.getConversationId());
                            }

                        }

                        @Override
                        public void onError(Throwable error) {
                            PrivateChatFacade.this.saveSyncStatus(0);
                        }
                    });
        }
    }

    /**
     * The status is written as text by setPreference210 on the dataStore executor, not on the
     * callback thread.
     */
    private void saveSyncStatus(int status) {
        AppConfig.instance.dataStore().execute(() -> {
            CacheManager.getInstance().setPreference210(String.valueOf(status));
        });
    }

    /**
     * Raises the opposite read cursor to the message timestamp only when strictly greater, so it
     * never moves back. Example: cursor 2000 and a message at 1500 leave it at 2000. A missing
     * conversation row means nothing happens; latestMessage must not be null.
     */
    public void updateOppositeReadCursor(String participantId, PrivateChatMessageCacheTable latestMessage) {
        PrivateChattingCacheTable chattingCache = CacheManager.getInstance().getPrivateChattingByParticipant(participantId);
        if (chattingCache != null && chattingCache.getOppositeReadCursor() < latestMessage.getTimestamp()) {
            chattingCache.setOppositeReadCursor(latestMessage.getTimestamp());
            List<PrivateChattingCacheTable> cacheList = new ArrayList<>();
            cacheList.add(chattingCache);
            CacheManager.getInstance().savePrivateChattings(cacheList);
        }

    }

    /**
     * Returns 0 when the participant has no conversation row.
     */
    public long getOppositeReadCursor(String participantId) {
        PrivateChattingCacheTable chattingCache = CacheManager.getInstance().getPrivateChattingByParticipant(participantId);
        return chattingCache == null ? 0L : chattingCache.getOppositeReadCursor();
    }


    private Observable<PrivateChatSendMessagePacket.ResponseData> sendRequest(SendPrivateChatMessageRequest request) {
        PrivateChatSendMessagePacket packet = new PrivateChatSendMessagePacket(request);
        return packet.send();
    }

    /**
     * Sorted list; users missing from the cache are requested from the server.
     */
    public List<ChattingModel> getConversationsWithUsers() {
        return this.getSortedConversations(true);
    }

    /**
     * Same models as the sorted variant, in cache order.
     */
    public List<ChattingModel> getConversations() {
        return loadConversations(true);
    }

    /**
     * Scans every cached conversation and stops at the first with this participant id; returns
     * null when none matches. A user missing from the cache is requested asynchronously, so the
     * returned model has no user yet.
     */
    public ChattingModel getConversation(String participantId) {
        ChattingModel result = null;
        List<PrivateChattingCacheTable> chattingCaches = CacheManager.getInstance().getAllPrivateChattings();
        List<String> needFetchUserIds = new ArrayList<>();

        for (PrivateChattingCacheTable cache : chattingCaches) {
            if (cache.getParticipantId().equals(participantId)) {
                ChattingModel model = ChattingModel.from(cache);
                UserCacheTable userCache = CacheManager.getInstance().getUserCache(
                        model.getClassroomId(), model.getParticipantId());
                if (userCache != null) {
                    model.setUser(User.from(userCache));
                } else {
                    needFetchUserIds.add(model.getParticipantId());
                }

                // With a latest message, the last message and unread count are filled in. Without
                // one, the row's timestamp is set to now and a list refresh is signalled, and the
                // unread count is left as ChattingModel.from set it.
                PrivateChatMessageCacheTable latestMessageCache
                        = CacheManager.getInstance().getLatestPrivateChatMessage(model.getParticipantId());
                if (latestMessageCache != null) {
                    model.setLastMessage(PrivateChatMessage.from(latestMessageCache));
                    long unreadCount = CacheManager.getInstance().countUnreadPrivateChats(
                            model.getParticipantId(), model.getReadCursor());
                    model.setUnreadCount((int) unreadCount);
                } else {
                    PrivateChattingCacheTable chattingCache = CacheManager.getInstance().getPrivateChattingByParticipant(participantId);
                    if (chattingCache != null) {
                        chattingCache.setTimestamp(System.currentTimeMillis());
                        CacheManager.getInstance().savePrivateChatting(chattingCache);
                    }

                    conversationListSignal.getObserver().onNext(true);
                }

                result = model;
                break;
            }
        }

        // Runs after the loop; at most one id can be collected here because the loop breaks on the
        // first match.
        if (!needFetchUserIds.isEmpty()) {
            ClassroomFacade.getInstance()
                    .fetchUsersInClassroom(new UsersInClassroomRequest(
                            null, needFetchUserIds));
        }

        return result;
    }

    /**
     * Builds a model that holds only the participant id; nothing is saved to the cache.
     */
    public ChattingModel createEmptyConversation(String participantId) {
        ChattingModel model = new ChattingModel();
        model.setParticipantId(participantId);
        return model;
    }


    /**
     * Fills in unread counts only, with no user or last-message lookups, so it costs fewer queries
     * than loadConversations; getTotalUnreadCount relies on it.
     */
    public List<ChattingModel> getConversationsWithUnread() {
        // 从缓存查询聊天信息列表
        List<PrivateChattingCacheTable> chattingCaches = CacheManager.getInstance().getAllPrivateChattings();
        List<ChattingModel> results = new ArrayList<>();

        for (PrivateChattingCacheTable chattingCache : chattingCaches) {
            ChattingModel model = ChattingModel.from(chattingCache);
            long unreadCount = CacheManager.getInstance().countUnreadPrivateChats(
                    model.getParticipantId(), model.getReadCursor());
            model.setUnreadCount((int) unreadCount);
            results.add(model);
        }

        return results;
    }


    /**
     * Builds a full model for each cached conversation: the user from the cache keyed by classroom
     * and participant, the latest message and the unread count. Missing users are gathered and,
     * when the flag is true, fetched in one request; the returned list still lacks them.
     */
    public List<ChattingModel> loadConversations(boolean fetchUserWhenMissing) {
        List<PrivateChattingCacheTable> chattingsCache = CacheManager.getInstance().getAllPrivateChattings();
        List<ChattingModel> chattingList = new ArrayList<>();
        List<String> needFetchUserIds = new ArrayList<>();

        for (PrivateChattingCacheTable cache : chattingsCache) {
            ChattingModel model = ChattingModel.from(cache);
            UserCacheTable userCache = CacheManager.getInstance().getUserCache(
                    model.getClassroomId(), model.getParticipantId());
            if (userCache != null) {
                model.setUser(User.from(userCache));
            } else {
                needFetchUserIds.add(model.getParticipantId());
            }

            PrivateChatMessageCacheTable latestMsg =
                    CacheManager.getInstance().getLatestPrivateChatMessage(model.getParticipantId());
            if (latestMsg != null) {
                model.setLastMessage(PrivateChatMessage.from(latestMsg));
            }

            long unreadCount = CacheManager.getInstance().countUnreadPrivateChats(
                    model.getParticipantId(), model.getReadCursor());
            model.setUnreadCount((int) unreadCount);
            chattingList.add(model);
        }

        if (fetchUserWhenMissing && !needFetchUserIds.isEmpty()) {
            ClassroomFacade.getInstance()
                    .fetchUsersInClassroom(new UsersInClassroomRequest(
                            null, needFetchUserIds));
        }

        return chattingList;
    }

    /**
     * Sorts conversations whose user id is in groupIds first. The rest go by latest activity,
     * newest first, where activity is the later of the last message time and the draft updateTime.
     * Conversations with a last message come before those without. A model whose user is not
     * loaded never counts as AI.
     */
    public List<ChattingModel> getSortedConversations(boolean fetchUserWhenMissing) {
        List<ChattingModel> list = this.loadConversations(fetchUserWhenMissing);
        final List<String> aiGroupIds = AppConfig.instance.groupIds();

        ListSorter.sort(list, (m1, m2) -> {
            boolean ai1 = m1.getUser() != null
                    && aiGroupIds.contains(m1.getUser().getId());
            boolean ai2 = m2.getUser() != null
                    && aiGroupIds.contains(m2.getUser().getId());
            if (ai1 != ai2) {
                return ai1 ? -1 : 1;
            }

            long diff;
            if (m1.getLastMessage() != null && m2.getLastMessage() != null) {
                long time1 = m1.getLastMessage().getTimestamp();
                long time2 = m2.getLastMessage().getTimestamp();
                // Draft times count only when both models have a last message and a known user;
                // otherwise the message presence alone decides.
                if (m1.getUser() != null) {
                    String draft1 = getDraftRaw(m1.getUser().getId());
                    JSONObject jsonObject1 = SafeJson.parseObject(draft1);
                    long updateTime = SafeJson.optLong(jsonObject1, "updateTime", 0L);
                    time1 = Math.max(updateTime, time1);
                }

                if (m2.getUser() != null) {
                    String draft2 = getDraftRaw(m2.getUser().getId());
                    JSONObject jsonObject2 = SafeJson.parseObject(draft2);
                    long updateTime = SafeJson.optLong(jsonObject2, "updateTime", 0L);
                    time2 = Math.max(updateTime, time2);
                }

                // Example: m1's message at 1000 with a draft updated at 3000 gives time1 3000;
                // m2's message at 2000 gives diff 2000 - 3000 = -1000, so m1 sorts first.
                diff = time2 - time1;
            } else if (m1.getLastMessage() != null && m2.getLastMessage() == null) {
                diff = -1L;
            } else if (m2.getLastMessage() != null && m1.getLastMessage() == null) {
                diff = 1L;
            } else {
                diff = 0L;
            }

            // Reduces the long difference to its sign rather than casting it to int, since a cast
            // of a large difference could flip the sign.
            if (diff > 0L) {
                return 1;
            } else {
                return diff == 0L ? 0 : -1;
            }
        });
        return list;
    }

    /**
     * The anonymous subclass keeps the packet's own response handling, then signals a list
     * refresh, so the signal follows only a parsed response.
     */
    public Observable<GetPrivateChattingListPacket.ResponseData> fetchConversationList() {
        return (new GetPrivateChattingListPacket() {
            @Override
            public void applyResponse(GetPrivateChattingListPacket.ResponseData response) {
                super.applyResponse(response);
                PrivateChatFacade.this.conversationListSignal.getObserver().onNext(true);
            }
        }).send();
    }

    /**
     * Uses the value from getPreference3 as the last update time; when it is zero or negative, an
     * empty observable is returned and no request is made.
     */
    public Observable<UpdatePrivateChattingListPacket.ResponseData> fetchConversationUpdates() {
        long lastUpdateTime = CacheManager.getInstance().getPreference3();
        return lastUpdateTime <= 0L ?
                Observable.empty() :
                (new UpdatePrivateChattingListPacket(lastUpdateTime)).send();
    }

    /**
     * Only the list signal is raised here; the response body itself is not read.
     */
    public void refreshConversationList() {
        this.fetchConversationUpdates().subscribe(new ValueListener.ValueListenerBase<UpdatePrivateChattingListPacket.ResponseData>() {
            @Override
            public void onValue(UpdatePrivateChattingListPacket.ResponseData response) {
                PrivateChatFacade.this.conversationListSignal.getObserver().onNext(true);
            }
        });
    }

    /**
     * Drafts are keyed by current user id, an underscore, then participant id, so each account
     * keeps its own drafts. Example: user u1 and participant p9 give the key u1_p9.
     */
    public String getDraftRaw(String participantId) {
        return CacheManager.getInstance().getDraft(Myself.get().getUserId() + "_" + participantId);
    }

    /**
     * Reads content and updateTime from the stored JSON. Empty content with no updateTime gives
     * "". Content without an updateTime gives the raw stored text. Otherwise the content field is
     * returned.
     */
    public String getDraftContent(String participantId) {
        String draftRaw = getDraftRaw(participantId);
        JSONObject jsonObject = SafeJson.parseObject(draftRaw);
        String content = SafeJson.optString(jsonObject, "content", "");
        long updateTime = SafeJson.optLong(jsonObject, "updateTime", 0L);
        if (StringUtils.isEmpty(content) && updateTime == 0L) {
            return "";
        } else {
            return updateTime == 0L ? draftRaw : content;
        }
    }

    /**
     * An empty participant id is ignored. The draft is stored as PrivateChatDraft JSON under the
     * same key getDraftRaw reads, and draftSignal fires after the write.
     */
    public void saveDraft(String participantId, String content) {
        if (StringUtils.isEmpty(participantId)) {
            return;
        }
        PrivateChatDraft draft = new PrivateChatDraft();
        draft.saveContent(participantId, content);
        CacheManager.getInstance().saveDraft(
                Myself.get().getUserId() + "_" + participantId,
                JsonConverter.toJsonFromBean(draft).toString());
        draftSignal.getObserver().onNext(true);
    }

    /**
     * Takes the full key as given, with no user prefix added, and overwrites it with an empty
     * string. removeConversation passes the already prefixed key.
     */
    private void clearDraft(final String participantId) {
        if (StringUtils.isEmpty(participantId)) {
            return;
        }
        CacheManager.getInstance().saveDraft(
                participantId, "");
    }

    /**
     * Posts the removal. On a successful response, each participant's draft is cleared, the
     * conversations are deleted, each participant's messages are deleted, and one
     * DELETE_SINGLE_ITEM update carrying an empty batch is emitted. A failed response leaves the
     * cache as it was.
     */
    public Observable<BooleanResponse> removeConversation(final RemovePrivateChatConversationRequest request) {
        return (new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public String getPath() {
                return "paperslip/remove/" + this.getToken();
            }
        })
                .send()
                .map(data -> new BooleanResponse(data.getJson()))
                .addValueCallback(response -> {
                    if (response.isSuccessful()) {
                        for (String participantId : request.getParticipantIds()) {
                            getInstance().clearDraft(Myself.get().getUserId() + "_" + participantId);
                        }

                        CacheManager.getInstance().deletePrivateChattings(request.getParticipantIds());

                        for (String participantId : request.getParticipantIds()) {
                            CacheManager.getInstance().deleteConversationMessages(participantId);
                        }

                        UpdateNewMessageModel model = new UpdateNewMessageModel();
                        model.setPrivateChat(new PrivateChatBatch());
                        model.setType(UpdateNewMessageModel.Type.DELETE_SINGLE_ITEM);
                        newMessageSignal.getObserver().onNext(model);
                    }
                });
    }


    /**
     * Messages that never reached the server, and AI service rows, are removed only locally; the
     * empty observable means subscribers get no value for them.
     */
    public Observable<BooleanResponse> revokeMessage(final PrivateChatMessage msg, final boolean allowRevoke) {
        // 发送失败、发送中、被屏蔽的消息或 AI 服务消息，只删除本地消息
        if (msg.getStatus() == PrivateChatMessage.Status.FAILED
                || msg.getStatus() == PrivateChatMessage.Status.SENDING
                || msg.getStatus() == PrivateChatMessage.Status.SHIELD_PRIVATE_CHAT
                || msg.getId().contains("AI_SERVICE_MESSAGE")) {
            this.removeLocalMessage(msg.getId());
            return Observable.empty();
        }

        // An empty id is only logged; the request is still built and sent.
        if (StringUtils.isEmpty(msg.getId())) {
            Logger2.logWarning("private empty id invoked,info:" + JsonConverter.toJsonFromBean(msg).toString());
        }

        // The server gets the message by both its id and its createTime.
        Map<String, Object> msgMap = new HashMap<>();
        msgMap.put("messageId", msg.getId());
        msgMap.put("createTime", msg.getCreateTime());
        final RemovePrivateChatMessageRequest request =
                new RemovePrivateChatMessageRequest(
                        msg.getConversationId(),
                        Collections.singletonList(msgMap),
                        allowRevoke ? RemovePrivateChatMessageRequest.Type.REVOKE : RemovePrivateChatMessageRequest.Type.DELETE);
        return (new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public String getPath() {
                return "v2/paperslip/remove/" + this.getToken();
            }
        })
                .send()
                .map(data -> new BooleanResponse(data.getJson()))
                .addValueCallback(response -> {
                    if (!response.isSuccessful()) {
                        return;
                    }
                    // A revoke keeps the message and marks it revoked; a delete removes it from
                    // the cache and the screen.
                    if (allowRevoke) {
                        markAsRevoked(msg);
                    } else {
                        removeLocalMessage(msg.getId());
                    }
                });
    }

    /**
     * Changes the passed message object itself before saving it, unlike markAsFailed and
     * markAsShielded, which work on copies.
     */
    private void markAsRevoked(PrivateChatMessage msg) {
        msg.setRevoked(true);
        msg.setStatus(PrivateChatMessage.Status.REVOKED);
        msg.setRevokeTime(System.currentTimeMillis());
        CacheManager.getInstance().savePrivateChatMessage(
                PrivateChatMessageCacheMapper.fromMessage(msg)
        );
        newMessageSignal.getObserver().onNext(new UpdateNewMessageModel(PrivateChatBatch.ofMessage(msg)));
    }

    /**
     * 删除本地私信消息，包含缓存，界面更新等操作
     */
    private void removeLocalMessage(String msgId) {
        CacheManager.getInstance().removePrivateChat(msgId);
        newMessageSignal.getObserver().onNext(new UpdateNewMessageModel(PrivateChatBatch.ofConversationId(msgId)));
    }

    /**
     * Ignores payloads with no user id, with the current user's own id, or with a cursor that is
     * not positive.
     */
    public void onReadCursorPushed(JSONObject payload) {
        String participantId = SafeJson.optStringOrNull(payload, "userId");
        Long readCursor = SafeJson.optLong(payload, "readCursor", 0L);
        if (!StringUtils.isEmpty(participantId) &&
                !StringUtils.equals(Myself.get().getUserId(), participantId) &&
                readCursor > 0L) {
            applyReadCursor(participantId, readCursor);
        }
    }

    /**
     * Moves the opposite read cursor forward only. A change emits a PRIVATE_DETAIL_REFRESH update
     * that carries the new cursor, so the open conversation can redraw its read marks.
     */
    private void applyReadCursor(String participantId, long readCursor) {
        PrivateChattingCacheTable chattingCache = CacheManager.getInstance().getPrivateChattingByParticipant(participantId);
        if (chattingCache == null) {
            return;
        }

        if (chattingCache.getOppositeReadCursor() < readCursor) {
            chattingCache.setOppositeReadCursor(readCursor);
            CacheManager.getInstance().savePrivateChatting(chattingCache);
            UpdateNewMessageModel model = new UpdateNewMessageModel();
            model.setPrivateChat(new PrivateChatBatch(chattingCache.getOppositeReadCursor()));
            model.setType(UpdateNewMessageModel.Type.PRIVATE_DETAIL_REFRESH);
            newMessageSignal.getObserver().onNext(model);
        }
    }

    /**
     * Reads participantId and chattingView.message from the payload. It returns null when the
     * participant is empty, the message key is missing or the mapped message has an empty id.
     * Otherwise it saves the message, ensures its conversation, raises the opposite cursor to the
     * message time and marks it read if open. It emits the message paired with the
     * AI_SERVICE_TYPING id and returns it.
     */
    public PrivateChatMessage onNewMessagePushed(JSONObject payload) {
        String participantId = SafeJson.optStringOrNull(payload, "participantId");
        if (StringUtils.isEmpty(participantId)) {
            return null;
        }
        JSONObject messageJson = SafeJson.optJsonObject(payload, "chattingView");
        if (SafeJson.hasKey(messageJson, "message")) {
            PrivateChatMessageCacheTable messageCache = PrivateChatMessageCacheMapper
                    .fromJson(SafeJson.optJsonObject(messageJson, "message"), participantId);
            if (StringUtils.isEmpty(messageCache.getId())) {
                return null;
            }
            CacheManager.getInstance().savePrivateChatMessage(messageCache);
            PrivateChatMessage privateChatMessage = PrivateChatMessage.from(messageCache);
            this.ensureConversationExists(privateChatMessage);
            this.updateOppositeReadCursor(participantId, messageCache);
            this.markConversationRead(participantId);
            newMessageSignal.getObserver()
                    .onNext(new UpdateNewMessageModel(
                            PrivateChatBatch.ofMessageAndId(privateChatMessage, "AI_SERVICE_TYPING")));
            return privateChatMessage;
        }

        return null;
    }

    /**
     * Flags the request as a private message and passes its user ids through filterMyUserId before
     * posting. On a successful response, afterParse marks the cached message
     * SERVER_RECEIVED_NOTICED, stored as the enum ordinal, and emits it.
     */
    public Observable<BooleanResponse> sendBatchNotice(final BatchNoticeVoiceOrMessageRequest request) {
        request.setPrivateMessage(true);
        Myself.get().filterMyUserId(request.getUserIds());
        return (new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public String getPath() {
                return "v2/batch/notice/voice/or/sms/" + this.getToken();
            }

            @Override
            public void afterParse(HttpResponseData response) {
                BooleanResponse booleanResponse = new BooleanResponse(response.getJson());
                // The first user id in the request is taken as the conversation to look the
                // message up in.
                String participantId = (String) ((BatchNoticeVoiceOrMessageRequest) request).getUserIds().get(0);
                if (booleanResponse.isSuccessful()) {
                    PrivateChatMessageCacheTable cache = CacheManager.getInstance()
                            .getPrivateChatMessage(participantId, ((BatchNoticeVoiceOrMessageRequest) request).getMessageId());
                    cache.setStatus(PrivateChatMessage.Status.SERVER_RECEIVED_NOTICED.ordinal());
                    CacheManager.getInstance().savePrivateChatMessage(cache);
                    newMessageSignal.getObserver().onNext(new UpdateNewMessageModel(
                            PrivateChatBatch.ofMessage(PrivateChatMessage.from(cache))));
                }

            }
        })
                .send()
                .map(data -> new BooleanResponse(data.getJson()));
    }

    /**
     * Teachers get the built-in default questions; others load them from the server. The service
     * id is set after either call and does not change their checks, which use shouldShowAiTyping.
     */
    public void loadQuestionsFor(String participantId) {
        if (Myself.get().isTeacher()) {
            loadTeacherQuestions(participantId);
        } else {
            fetchQuestionsFromServer(participantId);
        }
        serviceConversationId = !isAiServiceEnabled(participantId) ? "" : participantId;
    }

    /**
     * Public entry to store a question list and show it at once.
     */
    public void saveQuestionList(String participantId, List<String> questions) {
        storeQuestionList(participantId, questions);
    }


    /**
     * Runs only in AI mode for an enabled participant, and at most once a day: the stored time
     * must not be today. The default question is written through setPreference501 before its list
     * is shown.
     */
    private void loadTeacherQuestions(String participantId) {
        long lastQuestionTime = CacheManager.getInstance().getChatQuestionListTime(participantId);
        if (shouldShowAiTyping(participantId)) {
            if (!CommonUtils.isToday(lastQuestionTime)) {
                TeacherQuestion defaultQuestion = TeacherQuestions.createDefaultQuestion();
                CacheManager.getInstance().setPreference501(
                        JsonConverter.toJsonFromBean(defaultQuestion).toString());
                storeQuestionList(participantId, defaultQuestion.getQuestionList());
            }
        }
    }

    /**
     * Same daily and AI-mode checks. The list is stored only when the server returns a non-empty
     * one, and only then is the time saved, so an empty reply leaves the next call free to fetch
     * again.
     */
    private void fetchQuestionsFromServer(final String participantId) {
        long lastTime = CacheManager.getInstance().getChatQuestionListTime(participantId);
        if (shouldShowAiTyping(participantId)) {
            if (!CommonUtils.isToday(lastTime)) {
                (new CommonQuestionsPacket())
                        .send()
                        .map(data -> PrivateChatParser.parseQuestions(data.getDataJsonObject()))
                        .subscribe(new ValueListener.ValueListenerBase<List<String>>() {
                            @Override
                            public void onValue(List<String> questions) {
                                if (questions != null && !questions.isEmpty()) {
                                    PrivateChatFacade.this.storeQuestionList(participantId, questions);
                                }

                            }
                        });
            }
        }
    }

    /**
     * Saves the time first, then replaces the old question header row with a new one at the same
     * timestamp. It builds the list message from that header and emits it after removing the
     * cached TO_HUMAN_SERVICE row.
     */
    private void storeQuestionList(String participantId, List<String> questions) {
        long timestamp = System.currentTimeMillis();
        CacheManager.getInstance().saveChatQuestionListTime(participantId, timestamp);
        CacheManager.getInstance().removePrivateChat(PrivateChatMessage.getQuestionListId(participantId));

        PrivateChatMessageCacheTable headerCache = createQuestionListMessage(participantId, timestamp);

        CacheManager.getInstance().savePrivateChatMessage(headerCache);

        PrivateChatMessage questionList = PrivateChatMessage.getQuestionList(questions, headerCache);

        CacheManager.getInstance().removePrivateChat("TO_HUMAN_SERVICE");
        PrivateChatBatch batch = PrivateChatBatch.ofMessageAndId(questionList, "TO_HUMAN_SERVICE");
        newMessageSignal.getObserver()
                .onNext(new UpdateNewMessageModel(batch));
    }

    /**
     * Asks the server to switch to human service. The local mode changes only when the server's
     * parsed status is HUMAN, and that change also inserts the human entry row through setStatus.
     */
    public Observable<BooleanResponse> switchToHumanService(String participantId) {
        return (new ChangeChattingStatusPacket(participantId, PrivateChatStatus.HUMAN))
                .send()
                .map(data -> {
                    PrivateChatStatus responseStatus = PrivateChatParser.parseChattingStatus(data.getDataJsonObject());
                    boolean statusChanged = PrivateChatStatus.HUMAN == responseStatus;
                    if (statusChanged) {
                        setStatus(responseStatus);
                    }

                    return statusChanged ? BooleanResponse.SUCCESS : BooleanResponse.FAILURE;
                });
    }

    /**
     * Once the server replies, a copy of the message with the feedback value is saved, whatever
     * the response body holds, and SUCCESS is returned.
     */
    public Observable<BooleanResponse> submitUsefulFeedback(final PrivateChatMessage msg, final int usefulType) {
        return (new FeedbackAutoReplyPacket(msg.getId(), msg.getCreateTime(), usefulType))
                .send()
                .map(data -> {
                    PrivateChatFacade.this.saveUsefulFeedback(msg.copy(), usefulType);
                    return BooleanResponse.SUCCESS;
                });
    }

    /**
     * usefulType 1 adds a valid-answer row and 2 an invalid-answer row; any other value only
     * stores the flag. The message and its extra row go out as one batch.
     */
    private void saveUsefulFeedback(PrivateChatMessage msg, int usefulType) {
        List<PrivateChatMessage> messages = new ArrayList<>();
        msg.setUseful(usefulType);
        PrivateChatMessageCacheTable cache = PrivateChatMessageCacheMapper
                .fromMessage(msg);
        CacheManager.getInstance().savePrivateChatMessage(cache);
        messages.add(msg);
        if (usefulType == 1) {
            PrivateChatMessage validMsg = PrivateChatMessage
                    .createAIServiceValid(msg.getConversationId());
            CacheManager.getInstance().savePrivateChatMessage(
                    PrivateChatMessageCacheMapper.fromMessage(validMsg));
            messages.add(validMsg);
        } else if (usefulType == 2) {
            PrivateChatMessage invalidMsg = PrivateChatMessage
                    .createAIServiceInvalid(msg.getConversationId());
            CacheManager.getInstance().savePrivateChatMessage(PrivateChatMessageCacheMapper
                    .fromMessage(invalidMsg));
            messages.add(invalidMsg);
        }
        newMessageSignal.getObserver().onNext(new UpdateNewMessageModel(
                PrivateChatBatch.ofMessages(messages)));
    }

    /**
     * Removes any cached TO_HUMAN_SERVICE row first, then saves a fresh one timestamped now, so
     * the entry moves to the end of the conversation.
     */
    private void showHumanServiceEntry() {
        CacheManager.getInstance().removePrivateChat("TO_HUMAN_SERVICE");
        PrivateChatMessageCacheTable cache =
                createHumanServiceMessage(serviceConversationId.isEmpty() ? "DEFAULT_HUMAN_ID" : serviceConversationId);
        CacheManager.getInstance().savePrivateChatMessage(cache);
        PrivateChatBatch batch = PrivateChatBatch.ofMessage(PrivateChatMessage.getHumanService(cache));
        newMessageSignal.getObserver().onNext(new UpdateNewMessageModel(batch));
    }

    /**
     * Same as showHumanServiceEntry but for the TO_AI_SERVICE row and the DEFAULT_AI_ID fallback.
     */
    private void showAiServiceEntry() {
        CacheManager.getInstance().removePrivateChat("TO_AI_SERVICE");
        PrivateChatMessageCacheTable cache = createAiServiceMessage(serviceConversationId.isEmpty() ? "DEFAULT_AI_ID" : serviceConversationId);
        CacheManager.getInstance().savePrivateChatMessage(cache);
        PrivateChatBatch batch = PrivateChatBatch.ofMessage(PrivateChatMessage.getAIService(cache));
        newMessageSignal.getObserver().onNext(new UpdateNewMessageModel(batch));
    }

    /**
     * The header id is derived from the participant id, and the participant is both conversation
     * and sender, so the row shows as incoming.
     */
    private PrivateChatMessageCacheTable createQuestionListMessage(String participantId, long timestamp) {
        PrivateChatMessageCacheTable cache = new PrivateChatMessageCacheTable();
        cache.setId(PrivateChatMessage.getQuestionListId(participantId));
        cache.setConversationId(participantId);
        cache.setSenderId(participantId);
        cache.setTimestamp(timestamp);
        return cache;
    }

    /**
     * Uses the fixed TO_HUMAN_SERVICE id, which showHumanServiceEntry and storeQuestionList remove
     * before saving.
     */
    private PrivateChatMessageCacheTable createHumanServiceMessage(String participantId) {
        PrivateChatMessageCacheTable cache = new PrivateChatMessageCacheTable();
        cache.setId("TO_HUMAN_SERVICE");
        cache.setConversationId(participantId);
        cache.setSenderId(participantId);
        cache.setTimestamp(System.currentTimeMillis());
        return cache;
    }

    /**
     * Uses the fixed TO_AI_SERVICE id, which showAiServiceEntry removes before saving.
     */
    private PrivateChatMessageCacheTable createAiServiceMessage(String participantId) {
        PrivateChatMessageCacheTable cache = new PrivateChatMessageCacheTable();
        cache.setId("TO_AI_SERVICE");
        cache.setConversationId(participantId);
        cache.setSenderId(participantId);
        cache.setTimestamp(System.currentTimeMillis());
        return cache;
    }

    /**
     * Sets AI mode without inserting an entry row, unlike setStatus.
     */
    public void resetStatus() {
        this.status = PrivateChatStatus.AI;
    }

    /**
     * Reads the teacher AI content on the dataStore executor and emits it once to the subscriber.
     */
    public Observable<TeacherAiContent> fetchTeacherAiContent() {
        return Observable
                .<TeacherAiContent>create((subscriber, unsubscribe) ->
                        AppConfig.instance.dataStore().execute(() -> {
                            TeacherAiContent content = TeacherQuestions.getAiContent();
                            subscriber.onNext(content);
                        }), true)  // cold: the pool's answer comes after observeOn listens
                .observeOn();
    }

    /**
     * Holds the shared instance so it is created on the first getInstance call rather than when
     * the facade class loads.
     */
    private static final class InstanceHolder {
        public static final PrivateChatFacade instance = new PrivateChatFacade();

        private InstanceHolder() {
        }
    }
}
