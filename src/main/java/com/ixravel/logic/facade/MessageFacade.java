/*
 * Keeps the app's message list in step with the server and a local cache, and tells listeners
 * about changes through a set of relays. Reads turn CacheManager rows into Message objects, and
 * network calls are built as packets whose parse hooks write results back to the cache and then
 * push a MessageFilter on messageSubject. One lazily created instance holds the shared state: the
 * top-message count, the list of removed message ids and the followed weekly periods that hide
 * news outside them. Incremental refresh, receipt statistics, removal lists and publishing all
 * feed that same stream, and many cache writes are handed to the dataStore executor instead of
 * running on the calling thread.
 */
package com.ixravel.logic.facade;

import com.ixravel.commons.AppConfig;
import com.ixravel.commons.Callback;
import com.ixravel.commons.JsonConverter;
import com.ixravel.commons.JsonString;
import com.ixravel.commons.ListSorter;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.network.WithProgress;
import com.ixravel.core.observable.Action;
import com.ixravel.core.observable.Observable;
import com.ixravel.core.observable.Relay;
import com.ixravel.core.observable.Subscriber;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.core.observable.ValueListener.ValueListenerBase;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.db.entity.MessageCacheTable;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.entity.PeriodsWithFilterCategory;
import com.ixravel.logic.http.FavoriteDataResponse;
import com.ixravel.logic.http.packet.classroom.ClassroomMembersPacket;
import com.ixravel.logic.http.packet.messsagepanel.FetchUserHistoryMessagePacket;
import com.ixravel.logic.http.packet.messsagepanel.GetMessagesReceiptStatisticsPacket;
import com.ixravel.logic.http.packet.messsagepanel.HomeworkMessageCategoryPacket;
import com.ixravel.logic.http.packet.messsagepanel.MessageCategoryPacket;
import com.ixravel.logic.http.packet.messsagepanel.TimingMessagePacket;
import com.ixravel.logic.http.packet.messsagepanel.UpdateUserHistoryMessagePacket;
import com.ixravel.logic.http.packet.messsagepanel.ViewSurveyV2Packet;
import com.ixravel.logic.http.packet.messsagepanel.SurveyChoiceTemplatePacket;
import com.ixravel.logic.http.packet.messsagepanel.SurveyTemplateListPacket;
import com.ixravel.logic.http.packet.messsagepanel.ViewSurveyV2DetailPacket;
import com.ixravel.logic.http.packet.messsagepanel.FavouriteMessagesPacket;
import com.ixravel.logic.http.packet.messsagepanel.AnswerSurveyV2Packet;
import com.ixravel.logic.http.packet.messsagepanel.PostTopMessagePacket;
import com.ixravel.logic.http.packet.messsagepanel.DeleteTopMessagePacket;
import com.ixravel.logic.http.packet.messsagepanel.GetTopMessagePacket;
import com.ixravel.logic.http.packet.messsagepanel.MessageReceiptDetailPacket;
import com.ixravel.logic.http.packet.messsagepanel.MessageReceiptPacket;
import com.ixravel.logic.http.packet.messsagepanel.UploadMessagePacket;
import com.ixravel.logic.http.packet.notice.PraisePacket;
import com.ixravel.logic.http.packet.notice.PraiseResultPacket;
import com.ixravel.logic.http.packet.parser.BlankDetailParser;
import com.ixravel.logic.http.packet.parser.CommonTemplateParser;
import com.ixravel.logic.http.packet.parser.MessageParser;
import com.ixravel.logic.http.packet.parser.ListParser;
import com.ixravel.logic.http.packet.parser.NoticePraiseParser;
import com.ixravel.logic.http.packet.parser.PublishMessageResponseParser;
import com.ixravel.logic.http.packet.parser.PublishMessageResponseV2Parser;
import com.ixravel.logic.http.packet.parser.MessageReceiptParser;
import com.ixravel.logic.http.packet.parser.SurveyParser;
import com.ixravel.logic.http.packet.parser.SurveyTemplateParser;
import com.ixravel.logic.http.packet.parser.SurveyV2Parser;
import com.ixravel.logic.http.packet.parser.UserVoteOptionParser;
import com.ixravel.logic.http.packet.parser.classroom.MessageCacheMapper;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.http.request.AnswerSurveyRequest;
import com.ixravel.logic.http.request.UsersInClassroomRequest;
import org.ixnozo.blackboard.protocol.request.VoteSurveyRequest;
import com.ixravel.logic.http.request.classroom.BatchNoticeVoiceOrMessageRequest;
import com.ixravel.logic.http.request.message.MessageReceiptRequest;
import com.ixravel.logic.http.request.message.PublishActivityMessageRequest;
import com.ixravel.logic.http.request.message.PublishHomeworkMessageRequest;
import com.ixravel.logic.http.request.message.PublishLiveMessageRequest;
import com.ixravel.logic.http.request.message.PublishMessageRequest;
import com.ixravel.logic.http.request.message.PublishNoticeMessageRequest;
import com.ixravel.logic.http.request.message.PublishOralCalculationRequest;
import com.ixravel.logic.http.request.message.PublishPunchMessageRequest;
import com.ixravel.logic.http.response.BlackMessageResponse;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.http.response.HomeBannerResponse;
import com.ixravel.logic.http.response.HomeworkMessageResponse;
import com.ixravel.logic.http.response.MessageReceiptDetailResponse;
import com.ixravel.logic.http.response.MessageTemplateResponse;
import com.ixravel.logic.http.response.Period;
import com.ixravel.logic.http.response.PublishMessageResponse;
import com.ixravel.logic.http.response.PublishMessageResponseV2;
import com.ixravel.logic.http.response.UserVoteOptionResponse;
import com.ixravel.logic.http.response.WeeklySubjectFollowResponse;
import com.ixravel.logic.model.Homework;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.MessageAdditional;
import com.ixravel.logic.model.MessageCategory;
import com.ixravel.logic.model.NullUser;
import com.ixravel.logic.model.ReceiptAttitude;
import com.ixravel.logic.model.Survey;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.homework.HomeworkMessageCategoryType;
import com.ixravel.logic.model.notice.CommonPraiseUser;
import com.ixravel.logic.model.notice.NoticePraise;
import com.ixravel.logic.model.survey.BlankDetail;
import com.ixravel.logic.model.survey.ImageDetail;
import com.ixravel.logic.model.survey.SurveyV2;
import com.ixravel.logic.model.template.CommonTemplate;
import com.ixravel.logic.model.template.SurveyTemplate;
import com.ixravel.logic.present.MessageDiff;
import com.ixravel.logic.present.MessageFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFacade {
    /**
     * Number of pinned messages. It is set from the server's message additional data on a
     * first-page history fetch or on each update-sync page, pushed on topCountSubject when set
     * that way, and zeroed by resetTopMessageCount.
     */
    private int topMessageCount;

    /**
     * Main change stream. Cache updates, removals, receipt refreshes and follow-period changes are
     * sent here as MessageFilter values, and observeMessageChanges exposes it.
     */
    private Relay<MessageFilter> messageSubject = new Relay<>();
    /**
     * Carries the ids of messages whose draft updateMessageField has just saved.
     */
    private Relay<String> messageIdSubject = new Relay<>();
    /**
     * Emits the new top-message count after each server read that reports it.
     */
    private Relay<Integer> topCountSubject = new Relay<>();
    /**
     * Emits whether an open punch card exists, each time fetchOpeningPunchcard gets an answer.
     */
    private Relay<BooleanResponse> openingPunchcardSubject = new Relay<>();
    /**
     * Copy-on-write so the list can be read while callbacks on other threads append to it.
     * loadRemovedIds and setRemovedIds swap in a copy-on-write copy of the list they are given.
     */
    private List<String> removedIds = new CopyOnWriteArrayList<>();
    /**
     * True while a black-list fetch started by loadRemovedIds is running, so ensureSynced does not
     * start a second one. It is cleared on both value and error.
     */
    private boolean removedIdsLoading = false;
    /**
     * Weekly periods the user follows. News-weekly messages whose timestamp falls outside all of
     * them are hidden. The list is filled from the cached follow response at construction and
     * replaced by setFollowPeriods.
     */
    private List<Period> followPeriods = new CopyOnWriteArrayList<>();
    /**
     * Emits the praise-user list once the members that the local lookup could not find have been
     * fetched.
     */
    private Relay<List<User>> usersSubject = new Relay<>();

    /**
     * Holder whose static field is set by class initialization the first time the holder is
     * touched, so the single MessageFacade is built on the first getInstance call and not when
     * MessageFacade loads.
     */
    private static final class InstanceHolder {
        public static final MessageFacade INSTANCE = new MessageFacade();
    }

    /** Same as getInstance. */
    public static MessageFacade get() {
        return getInstance();
    }

    /**
     * Returns the one shared instance, so every caller works on the same removed-id list, follow
     * periods and relays.
     */
    public static MessageFacade getInstance(){
        return InstanceHolder.INSTANCE;
    }


    /**
     * Private so that only the holder creates the instance. It seeds followPeriods from the follow
     * response stored through setPreference400, or leaves it empty when nothing is stored.
     */
    private MessageFacade() {
        followPeriods.addAll(loadCachedFollows());
    }

    public Observable<MessageFilter> observeMessageChanges() {
        // Wrapped in observeOn, like the other observe methods here, so listeners receive values
        // through its scheduling and not directly on the thread that emitted them.
        return messageSubject.getObservable().observeOn();
    }

    public Observable<List<User>> observeUsers() {
        return usersSubject.getObservable().observeOn();
    }


    public Observable<Integer> observeTopCount() {
        return topCountSubject.getObservable().observeOn();
    }

    public Observable<BooleanResponse> observeOpeningPunchcard() {
        return openingPunchcardSubject.getObservable().observeOn();
    }

    /**
     * Hands out the raw relay so other code can both emit into and read the main stream.
     * modifySurveyExpiry emits through this getter on the shared instance.
     */
    public Relay<MessageFilter> getMessageSubject() {
        return messageSubject;
    }

    /**
     * Returns the writable side of the draft-id relay. observeMessageIdChanges returns the
     * readable side.
     */
    public Subscriber<String> observeMessageIds() {
        return messageIdSubject.getObserver();
    }

    public Observable<String> observeMessageIdChanges() {
        return messageIdSubject.getObservable().observeOn();
    }

    public int getTopMessageCount() {
        return topMessageCount;
    }

    public void resetTopMessageCount() {
        topMessageCount = 0;
    }

    /**
     * Reads up to limit cached messages relative to timestamp. It drops messages whose classroom
     * is dismissed and news-weekly messages outside the followed periods, then starts a background
     * receipt refresh for the messages whose receipt has expired. The list is returned at once,
     * and refreshed receipts arrive later as a MessageFilter on messageSubject.
     */
    public List<Message> getMessages(long timestamp, int limit) {
        List<MessageCacheTable> messageCacheTables = CacheManager.getInstance().getMessages(timestamp, limit);
        List<Message> messages = new ArrayList<>();
        for (MessageCacheTable messageCacheTable : messageCacheTables) {
            Message message = Message.from(messageCacheTable);
            // The period filter only affects NEWS_WEEKLY messages; every other category passes it.
            if (message.isRoomDismissed() || isFilteredByPeriod(message, Message.Category.NEWS_WEEKLY)) {
                continue;
            }
            messages.add(message);
        }

        fetchReceipts(messages);
        return messages;
    }

    /**
     * Serves one category tab from the cache, the network or both. With fromCache false, or with
     * an empty cache, it goes straight to the server. With a partial cache (fewer rows than limit)
     * it fetches the rest and merges. With a full cache it emits the cached page alone. Example:
     * limit 20 with 12 cached rows takes the merge path, while 25 cached rows are emitted as they
     * are.
     */
    public Observable<MessageCategory> loadMessageCategory(final MessageCategory.Category category, final long timestamp,
                                                           final MessageCategory.Status status, boolean fromCache, final int limit) {
        if (fromCache) {
            // Built synchronously on the calling thread, because the branch chosen below depends
            // on its size.
            final MessageCategory cachedCategory = buildCachedCategory(category, timestamp);
            if (cachedCategory.getTotalSize() == 0) {
                return fetchMessageCategory(category, limit, status, timestamp);
            } else if (cachedCategory.getTotalSize() < limit) {
                if (cachedCategory.getMessagesOn() != null && !cachedCategory.getMessagesOn().isEmpty()) {
                    cachedCategory.setLastTimestamp(
                            cachedCategory.getMessagesOn().get(cachedCategory.getMessagesOn().size() - 1).getTimestamp());
                } else if (cachedCategory.getMessagesOff() != null && !cachedCategory.getMessagesOff().isEmpty()) {
                    cachedCategory.setLastTimestamp(
                            cachedCategory.getMessagesOff().get(cachedCategory.getMessagesOff().size() - 1).getTimestamp());
                }
                // Nothing runs until subscription, and the lambda then starts the follow-up
                // request.
                return Observable.<MessageCategory>create((subscriber, obs) -> {
                    // Requests only ON messages after the cached tail, whatever status the caller
                    // passed.
                    fetchMessageCategory(category, limit, MessageCategory.Status.ON, cachedCategory.getLastTimestamp())
                            .subscribe(new ValueListenerBase<MessageCategory>() {
                                @Override
                                public void onValue(final MessageCategory value) {
                                    // The merge runs on the dataStore executor and is then posted
                                    // back through observeOn before reaching the outer subscriber.
                                    // Cold, so the merge starts once observeOn listens: a hot source
                                    // could emit the page before that, to no one (an empty page).
                                    Observable.<MessageCategory>create((s, f) ->
                                            AppConfig.instance.dataStore().execute(() -> {
                                                // The cached on messages come first and the fetched
                                                // page is appended after them, and the result
                                                // replaces the fetched category's on list.
                                                List<Message> messages = new ArrayList<>();
                                                if (cachedCategory.getMessagesOn() != null) {
                                                    messages.addAll(cachedCategory.getMessagesOn());
                                                }
                                                if (value.getMessagesOn() != null) {
                                                    messages.addAll(value.getMessagesOn());
                                                }
                                                value.setMessagesOn(messages);

                                                // Off lists merge by id. A cached off message whose
                                                // id also came from the server is removed from the
                                                // cached category's own list so the server copy
                                                // wins, the remaining cached ones are appended, and
                                                // the whole list is re-sorted. If either list is
                                                // null, the fetched off list is kept unchanged and
                                                // unsorted.
                                                List<Message> retainMessagesOff = cachedCategory.getMessagesOff();
                                                if (value.getMessagesOff() != null && retainMessagesOff != null) {
                                                    for (Message message : value.getMessagesOff()) {
                                                        Iterator<Message> iterator = retainMessagesOff.iterator();
                                                        while (iterator.hasNext()) {
                                                            Message next = iterator.next();
                                                            if (message.getId().equals(next.getId())) {
                                                                iterator.remove();
                                                            }
                                                        }
                                                    }
                                                    value.getMessagesOff().addAll(retainMessagesOff);

                                                    // Newest first by timestamp. For timestamps 5 and 9
                                                    // the comparator gets o1=5, o2=9, finds 5-9<0 and
                                                    // returns 1, so 9 is placed before 5.
                                                    ListSorter.sort(value.getMessagesOff(), (o1, o2) -> {
                                                        if (o1.getTimestamp() == o2.getTimestamp()) {
                                                            return 0;
                                                        }
                                                        return o1.getTimestamp() - o2.getTimestamp() < 0 ? 1 : -1;
                                                    });
                                                }
                                                // Emits the merged fetched category, not
                                                // cachedCategory, so its hasMore and lastTimestamp
                                                // come from the server page.
                                                s.onNext(value);
                                                s.onComplete();
                                            }), true).observeOn().subscribe(new ValueListener<MessageCategory>() {
                                        @Override
                                        public void onError(Throwable e) {
                                            // Errors and completion of the merge step are
                                            // forwarded unchanged to the outer subscriber.
                                            subscriber.onError(e);
                                        }

                                        @Override
                                        public void onComplete() {
                                            subscriber.onComplete();
                                        }

                                        @Override
                                        public void onValue(MessageCategory value) {
                                            subscriber.onNext(value);
                                        }
                                    });
                                }

                                // If the network fails, the partial cached page is still delivered
                                // and then completed, so the tab shows what is stored and the
                                // outer subscriber sees no error.
                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    subscriber.onNext(cachedCategory);
                                    subscriber.onComplete();
                                }
                            });
                }, true);
            } else {
                // A full cached page needs no request: it is emitted and completed on
                // subscription.
                return Observable.<MessageCategory>create((subscriber, obs) -> {
                    subscriber.onNext(cachedCategory);
                    subscriber.onComplete();
                }, true);
            }
        } else {
            return fetchMessageCategory(category, limit, status, timestamp);
        }
    }

    /**
     * Maps a tab category to the stored message categories it covers and reads up to 50 cached
     * rows. Notices include applet messages, punch cards include the select and blank kinds, and
     * any unmatched tab maps to UNKNOWN. hasMore is set true unconditionally, and hasCache only
     * when all 50 slots are filled after filtering.
     */
    private MessageCategory buildCachedCategory(MessageCategory.Category category, long timestamp) {
        List<Message.Category> categories = new ArrayList<>();
        if (category == MessageCategory.Category.NOTICE) {
            categories.add(Message.Category.NOTICE_MESSAGE);
            categories.add(Message.Category.APPLETS_MESSAGE);
        } else if (category == MessageCategory.Category.PUNCHCARD) {
            categories.add(Message.Category.PUNCHCARD);
            categories.add(Message.Category.SELECT_PUNCHCARD);
            categories.add(Message.Category.BLANK_PUNCHCARD);
        } else if (category == MessageCategory.Category.TOPIC) {
            categories.add(Message.Category.TOPIC_MESSAGE);
        } else if (category == MessageCategory.Category.ACTIVITY) {
            categories.add(Message.Category.ACTIVITY);
        } else if (category == MessageCategory.Category.SURVEY) {
            categories.add(Message.Category.SURVEY);
        } else if (category == MessageCategory.Category.SCORE) {
            categories.add(Message.Category.SCORE_NOTICE);
        } else if (category == MessageCategory.Category.NEWS_WEEKLY) {
            categories.add(Message.Category.NEWS_WEEKLY);
        } else if (category == MessageCategory.Category.LIVE) {
            categories.add(Message.Category.LIVE_MESSAGE);
        } else {
            categories.add(Message.Category.UNKNOWN);
        }

        // Fixed cache page size, independent of the caller's limit. With a loadMessageCategory
        // limit above 50, the cached total is below the limit, so the cached page is never emitted
        // on its own.
        int limit = 50;
        List<MessageCacheTable> messageCacheTables =
                CacheManager.getInstance().getMessagesByCategory(timestamp, limit, categories);

        List<Message> messages = new ArrayList<>();
        for (MessageCacheTable messageCacheTable : messageCacheTables) {
            Message message = Message.from(messageCacheTable);
            if (message.isRoomDismissed() || isFilteredByPeriod(message, Message.Category.NEWS_WEEKLY)) {
                continue;
            }
            messages.add(message);
        }

        MessageCategory messageCategory = new MessageCategory();
        messageCategory.setHasMore(true);
        messageCategory.setTotalSize(messages.size());
        // Counted after filtering, so dismissed or period-filtered rows lower it: 50 rows read
        // with 3 dropped give 47, and hasCache is false.
        messageCategory.setHasCache(messages.size() >= limit);
        if (!messages.isEmpty()) {
            // Taken from the combined list before any on/off split. loadMessageCategory may later
            // replace it with the tail of the on or off list.
            messageCategory.setLastTimestamp(messages.get(messages.size() - 1).getTimestamp());
            // Only these four kinds get an on/off split. Other categories put every message in
            // messagesOn and leave messagesOff at the MessageCategory default. An empty result
            // sets neither list.
            if (category == MessageCategory.Category.PUNCHCARD || category == MessageCategory.Category.TOPIC
                    || category == MessageCategory.Category.ACTIVITY || category == MessageCategory.Category.SURVEY) {
                List<Message> onMessages = new ArrayList<>();
                List<Message> offMessages = new ArrayList<>();
                for (Message message : messages) {
                    // A message is off when it has a positive expire time that has already passed,
                    // or when its punch card reports isForwardEnd. An expire time of 0 or less
                    // means it never expires here.
                    boolean isExpired = message.getMessageExpireTime() > 0
                            && message.getMessageExpireTime() < System.currentTimeMillis();
                    boolean isPunchCardEnd = message.getPunchcard() != null
                            && message.getPunchcard().isForwardEnd();
                    if (!isExpired && !isPunchCardEnd) {
                        onMessages.add(message);
                    } else {
                        offMessages.add(message);
                    }
                }
                messageCategory.setMessagesOn(onMessages);
                messageCategory.setMessagesOff(offMessages);
            } else {
                messageCategory.setMessagesOn(messages);
            }
        }

        // Receipt refresh covers every kept message, whichever list it ended up in.
        fetchReceipts(messages);
        return messageCategory;
    }

    /**
     * Sorts homework lists in place, one rule per group. Both three-day groups put the later
     * expire time first, with the later create time breaking ties. PROCESSING puts the earlier
     * expire time first, with the earlier create time breaking ties. FINISH puts the later create
     * time first. Any other type leaves the list untouched.
     */
    private void sortHomeworkMessages(List<Message> messageList, HomeworkMessageCategoryType categoryType) {
        if (categoryType == HomeworkMessageCategoryType.THREE_DAY_IN || categoryType == HomeworkMessageCategoryType.THREE_DAY_BEFORE) {
            ListSorter.sort(messageList, (o1, o2) -> {
                if (o1.getMessageExpireTime() == o2.getMessageExpireTime()) {
                    if (o1.getCreateTime() == o2.getCreateTime()) {
                        return 0;
                    }
                    // Equal values return earlier, so a non-negative difference here is strictly
                    // positive and the larger create time sorts first: create times 30 and 10 give
                    // -1, so 30 comes first.
                    return o1.getCreateTime() - o2.getCreateTime() >= 0 ? -1 : 1;
                }
                return o1.getMessageExpireTime() - o2.getMessageExpireTime() >= 0 ? -1 : 1;
            });
        } else if (categoryType == HomeworkMessageCategoryType.PROCESSING) {
            ListSorter.sort(messageList, (o1, o2) -> {
                if (o1.getMessageExpireTime() == o2.getMessageExpireTime()) {
                    if (o1.getCreateTime() == o2.getCreateTime()) {
                        return 0;
                    }
                    return o1.getCreateTime() - o2.getCreateTime() >= 0 ? 1 : -1;
                }
                // Ascending order: expire times 40 and 70 give 40-70<0 and return -1, so 40 comes
                // first.
                return o1.getMessageExpireTime() - o2.getMessageExpireTime() >= 0 ? 1 : -1;
            });
        } else if (categoryType == HomeworkMessageCategoryType.FINISH) {
            ListSorter.sort(messageList, (o1, o2) -> {
                if (o1.getCreateTime() == o2.getCreateTime()) {
                    return 0;
                }
                return o1.getCreateTime() - o2.getCreateTime() < 0 ? 1 : -1;
            });
        }
    }

    /**
     * Merges fresh homework messages into the two lists the screen already shows and regroups
     * them. Only HOMEWORK_MESSAGE entries are used. A new message whose id already exists replaces
     * the old one in place, others are appended, and messages whose ids are in deletedMessageIds
     * are removed. If nothing changed, it returns a MessageDiff built with false and no lists.
     */
    public MessageDiff mergeHomeworkMessages(List<Message> messages, List<String> deletedMessageIds,
                                              List<Message> onMessages, List<Message> offMessages) {
        // A new combined list, so the caller's on and off lists are never modified.
        List<Message> messageExist = new ArrayList<>();
        messageExist.addAll(onMessages);
        messageExist.addAll(offMessages);
        boolean hasChanged = false;
        if (messages != null && !messages.isEmpty()) {
            List<Message> addMessages = new ArrayList<>();
            for (Message newMessage : messages) {
                boolean isExist = false;
                if (newMessage.getCategory() != Message.Category.HOMEWORK_MESSAGE) {
                    continue;
                }
                for (int i = 0; i < messageExist.size(); i++) {
                    if (messageExist.get(i).getId().equals(newMessage.getId())) {
                        isExist = true;
                        // Replacing an entry counts as a change even when the content is
                        // identical.
                        hasChanged = true;
                        messageExist.set(i, newMessage);
                        break;
                    }
                }
                if (!isExist) {
                    addMessages.add(newMessage);
                }
            }
            if (!addMessages.isEmpty()) {
                messageExist.addAll(addMessages);
                hasChanged = true;
            }
        }

        if (deletedMessageIds != null && !deletedMessageIds.isEmpty()) {
            // Any non-empty deletion list counts as a change, whether or not a listed id was
            // present.
            hasChanged = true;
            Iterator<Message> iterator = messageExist.iterator();
            while (iterator.hasNext()) {
                Message m = iterator.next();
                if (deletedMessageIds.contains(m.getId())) {
                    iterator.remove();
                }
            }
        }

        if (hasChanged) {
            // Teachers get lists split by expire time; everyone else gets lists split by their own
            // join status.
            if (Myself.get().isTeacher()) {
                List<Message> inThreeDays = new ArrayList<>();
                List<Message> beforeThreeDays = new ArrayList<>();
                // 1000*60*60*24 is 86,400,000, which fits in an int, and multiplying by 3L gives
                // the long 259,200,000 ms. A message expiring after this cutoff, including one not
                // yet due, goes to the first list.
                long threeDaysAgo = System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 3L;
                for (Message m : messageExist) {
                    if (m.getMessageExpireTime() > threeDaysAgo) {
                        inThreeDays.add(m);
                    } else {
                        beforeThreeDays.add(m);
                    }
                }
                sortHomeworkMessages(inThreeDays, HomeworkMessageCategoryType.THREE_DAY_IN);
                sortHomeworkMessages(beforeThreeDays, HomeworkMessageCategoryType.THREE_DAY_BEFORE);
                return new MessageDiff(inThreeDays, beforeThreeDays);
            } else {
                List<Message> processing = new ArrayList<>();
                List<Message> finish = new ArrayList<>();
                for (Message m : messageExist) {
                    // Messages without a homework view are dropped from both student lists.
                    if (m.getHomeworkView() == null) {
                        continue;
                    }
                    // When joining is not needed, the message counts as finished whatever its join
                    // status.
                    if (!m.getHomeworkView().isNeedJoin()) {
                        finish.add(m);
                        continue;
                    }
                    switch (m.getHomeworkView().getJoinStatus()) {
                        // An unjoined message stays in progress until its expire time passes: one
                        // that expires an hour from now is processing, and one that expired an
                        // hour ago is finished.
                        case "UnJoin":
                            if (m.getMessageExpireTime() > System.currentTimeMillis()) {
                                processing.add(m);
                            } else {
                                finish.add(m);
                            }
                            break;
                        case "Needless":
                        case "Joined":
                        case "Pass":
                        case "Reviewed":
                            finish.add(m);
                            break;
                        // Waiting for review counts as in progress.
                        case "Review":
                            processing.add(m);
                            break;
                        // Any other status string drops the message from both lists.
                        default:
                            break;
                    }
                }

                sortHomeworkMessages(processing, HomeworkMessageCategoryType.PROCESSING);
                sortHomeworkMessages(finish, HomeworkMessageCategoryType.FINISH);
                return new MessageDiff(processing, finish);
            }
        }
        return new MessageDiff(false);
    }

    /**
     * 更新未读消息数量，并通知刷新消息列表
     */
    public boolean addUnreadCount(final String msgId, final String classroomId, int addUnread) {
        MessageCacheTable messageCacheTable = CacheManager.getInstance().getMessageByTopic(msgId);
        if (messageCacheTable == null) {
            if (!StringUtils.isEmpty(msgId)) {
                fetchMessageDetail(msgId).subscribe(new ValueListenerBase<Message>() {
                    @Override
                    public void onValue(Message message) {
                        messageSubject.getObserver().onNext(MessageFilter.ofMessage(message));
                    }
                });
            }
            return false;
        }
        messageCacheTable.setTimestamp(System.currentTimeMillis());
        // addUnread is a delta, not a new count; the parameter is reused to hold the sum.
        addUnread = messageCacheTable.getUnreadCount() + addUnread;
        messageCacheTable.setUnreadCount(addUnread <= 0 ? 0 : addUnread);
        CacheManager.getInstance().saveMessage(messageCacheTable);
        messageSubject.getObserver().onNext(MessageFilter.ofMessage(Message.from(messageCacheTable)));
        return true;
    }

    /**
     * Works like addUnreadCount but is keyed by message id and has no empty-id check before the
     * detail fetch. unreadCount is a delta added to the stored count; setUnreadCount sets an
     * absolute value instead.
     */
    public boolean changeUnreadCount(final String msgId, int unreadCount) {
        MessageCacheTable messageCacheTable = CacheManager.getInstance().getMessageById(msgId);
        if (messageCacheTable == null) {
            fetchMessageDetail(msgId).subscribe(new ValueListenerBase<Message>() {
                @Override
                public void onValue(Message message) {
                    messageSubject.getObserver().onNext(MessageFilter.ofMessage(message));
                }
            });

            return false;
        }
        messageCacheTable.setTimestamp(System.currentTimeMillis());
        unreadCount = messageCacheTable.getUnreadCount() + unreadCount;
        messageCacheTable.setUnreadCount(unreadCount <= 0 ? 0 : unreadCount);
        CacheManager.getInstance().saveMessage(messageCacheTable);
        messageSubject.getObserver()
                .onNext(MessageFilter.ofMessage(Message.from(messageCacheTable)));
        return true;
    }

    /**
     * 从服务器拉取历史消息，时间为0时，表示拉取首页消息
     */
    public Observable<FetchUserHistoryMessagePacket.ResponseData> fetchUserHistoryMessages(
            final long timestamp, final int limit) {
        // Before paging, makes sure the removed-id list is loaded or being loaded, so later
        // filtering has it.
        ensureSynced();
        return new FetchUserHistoryMessagePacket(timestamp, limit) {
            @Override
            public void afterParse(ResponseData data) {
                super.afterParse(data);
                // Only the first page, at timestamp 0, publishes the top-message count; older
                // pages leave it alone.
                if (timestamp == 0) {
                    MessageAdditional messageAdditional = data.getMessageAdditional();
                    topMessageCount = messageAdditional.getTopMessageCount();
                    topCountSubject.getObserver().onNext(topMessageCount);
                }
                // Runs during parsing, before subscribers get the page, and starts a separate
                // batched receipt request for that page.
                fetchReceipts(data.getMessages());
            }
        }.send();
    }

    /**
     * setPreference103(1) is written only by loadRemovedIds after a full black-list fetch, so this
     * becomes true only after one such fetch has succeeded.
     */
    private boolean isSyncCompleted() {
        return CacheManager.getInstance().getPreference103() == 1;
    }

    /**
     * Set on the first ensureSynced call, so the ids stored through setPreference102 are loaded
     * into memory once per instance.
     */
    boolean preloaded;

    /**
     * Two independent steps. First, start a network fetch of removed ids if none is running and
     * none has completed. Second, only once, load the stored ids on the dataStore executor.
     */
    private void ensureSynced() {
        if (!removedIdsLoading && !isSyncCompleted()) {
            loadRemovedIds();
        }
        if (!preloaded) {
            preloaded = true;
            AppConfig.instance.dataStore().execute(() -> setRemovedIds(CacheManager.getInstance().getPreference102List()));
        }
    }

    /**
     * The work runs on the dataStore executor. The callback, when given, receives true on success
     * and false on failure.
     */
    public void refreshMessages(boolean fetchHistory, Callback<Boolean> callback) {
        AppConfig.instance.dataStore().execute(() -> doRefreshMessages(fetchHistory, callback));
    }

    /**
     * Chooses between a full first-page fetch and an incremental sync. The start point is the
     * saved timestamp, or the last message timestamp when the saved one is 0 or less. If neither
     * is positive there is no start point, so page one is fetched and emitted; otherwise
     * syncUpdatedMessages walks the changes from that point.
     */
    private void doRefreshMessages(boolean fetchHistory, Callback<Boolean> callback) {
        // Page size for the first fetch, and also the page budget passed to syncUpdatedMessages,
        // which stops after this many requests.
        int limit = 10;
        long timestamp = CacheManager.getInstance().getSavedTimestamp();
        long preference5 = CacheManager.getInstance().getLastMessageTimestamp();
        if (timestamp <= 0 && preference5 > 0) {
            timestamp = preference5;
        }

        if (timestamp <= 0 && preference5 <= 0) {
            fetchUserHistoryMessages(0, limit).subscribe(new ValueListenerBase<FetchUserHistoryMessagePacket.ResponseData>() {
                @Override
                public void onValue(FetchUserHistoryMessagePacket.ResponseData data) {
                    // The first argument is true here and on the reset path in
                    // syncUpdatedMessages, while incremental results pass false.
                    messageSubject.getObserver()
                            .onNext(new MessageFilter(true, data.getMessages(), Collections.<String>emptyList()));
                    if (callback != null) {
                        callback.execute(true);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if (callback != null) {
                        callback.execute(false);
                    }
                }
            });
        } else {
            // Accumulators filled across every sync page and read once the recursion reports its
            // result.
            final List<Message> updateMessages = new ArrayList<>();
            final List<Message> deletedMessages = new ArrayList<>();
            syncUpdatedMessages(limit, timestamp, fetchHistory, updateMessages, deletedMessages, success -> {
                if (success) {
                    // The loading status is published before the message filter, on success and on
                    // failure alike.
                    MiscFacade.getInstance().observeLoadingStatus().getObserver()
                            .onNext(MiscFacade.LoadingMessageStatus.DONE);
                    // A message both updated and deleted in the same sync is reported only as
                    // deleted; removeAll matches by Message equality.
                    updateMessages.removeAll(deletedMessages);
                    // No filter is emitted when the sync found nothing.
                    if (!updateMessages.isEmpty() || !deletedMessages.isEmpty()) {
                        messageSubject.getObserver().onNext(
                                new MessageFilter(false, updateMessages, collectMessageIds(deletedMessages)));
                    }
                    if (!updateMessages.isEmpty()) {
                        fetchReceipts(updateMessages);
                    }
                } else {
                    MiscFacade.getInstance().observeLoadingStatus().getObserver()
                            .onNext(MiscFacade.LoadingMessageStatus.FAILED);
                }

                if (callback != null) {
                    callback.execute(success);
                }
            });
        }
    }

    /**
     * Refreshes the receipt of one message. The value handler stores the receipt on the message
     * and in the cached row. Completion emits a filter with the message if a receipt arrived. An
     * error emits the message unchanged so listeners still redraw it. The returned Action comes
     * from subscribe.
     */
    public Action loadReceiptStatistics(Message message) {
        List<String> messageIds = new ArrayList<>();
        messageIds.add(message.getId());
        final List<String> updateIds = new ArrayList<>();
        return new GetMessagesReceiptStatisticsPacket(messageIds).send().subscribe(new ValueListenerBase<GetMessagesReceiptStatisticsPacket.ResponseData>() {
            @Override
            public void onValue(GetMessagesReceiptStatisticsPacket.ResponseData data) {
                // The id is added here, before onComplete hands its step to dataStore (a pool, where
                // the two steps could run in either order), so completion sees it.
                if (data.getReceipt(message.getId()) != null) {
                    message.setReceipt(data.getReceipt(message.getId()));
                    updateIds.add(message.getId());
                }
                // The cache write runs on dataStore under the same lock as the completion step, so
                // the two never touch updateIds at the same time.
                AppConfig.instance.dataStore().execute(() -> {
                    synchronized (updateIds) {
                        MessageCacheTable messageCacheTable = CacheManager.getInstance().getMessageById(message.getId());
                        if (messageCacheTable != null) {
                            // The row is saved even when the message has no receipt, and its
                            // stored receipt then stays as it was.
                            if (StringUtils.equals(messageCacheTable.getId(), message.getId())) {
                                if (message.getReceipt() != null) {
                                    messageCacheTable.setReceipt(
                                            JsonConverter.toJsonFromBean(message.getReceipt()).toString());
                                }
                            }
                            CacheManager.getInstance().saveMessage(messageCacheTable);
                        }
                    }
                });
            }

            @Override
            public void onComplete() {
                // Moved to dataStore and locked on updateIds, matching the write in onValue.
                AppConfig.instance.dataStore().execute(() -> {
                    synchronized (updateIds) {
                        if (!updateIds.isEmpty()) {
                            MessageFilter filter = new MessageFilter(updateIds);
                            List<Message> messages = new ArrayList<>();
                            messages.add(message);
                            filter.setMessages(messages);
                            // Marks the filter enabled, which the batch filter in fetchReceipts
                            // does not do.
                            filter.setEnabled(true);
                            messageSubject.getObserver().onNext(filter);
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Error path: the message is re-emitted without a new receipt.
                messageSubject.getObserver().onNext(MessageFilter.ofMessage(message));
            }
        });
    }

    /**
     * 加载回执Receipt
     */
    void fetchReceipts(final List<Message> messages) {
        List<String> messageIds = new ArrayList<>();
        for (Message message : messages) {
            // Messages with a current receipt are skipped, so repeated calls on the same list do
            // not refetch them.
            if (!message.isReceiptExpired()) {
                continue;
            }
            messageIds.add(message.getId());
        }
        if (!messageIds.isEmpty()) {
            final List<String> updateIds = new ArrayList<>();
            new GetMessagesReceiptStatisticsPacket(messageIds).send().subscribe(new ValueListenerBase<GetMessagesReceiptStatisticsPacket.ResponseData>() {
                @Override
                public void onValue(GetMessagesReceiptStatisticsPacket.ResponseData data) {
                    for (Message message : messages) {
                        if (data.getReceipt(message.getId()) != null) {
                            message.setReceipt(data.getReceipt(message.getId()));
                            updateIds.add(message.getId());
                        }
                    }
                    // The whole list is passed; saveReceipts leaves the stored receipt alone for
                    // any message the server did not return.
                    AppConfig.instance.dataStore().execute(() -> {
                        saveReceipts(messages);
                    });
                }

                @Override
                public void onComplete() {
                    // Emits nothing when the server returned no receipt for any requested id.
                    if (!updateIds.isEmpty()) {
                        MessageFilter filter = new MessageFilter(updateIds);
                        // A copy of the list is sent, so listeners do not share the caller's list.
                        filter.setMessages(new ArrayList<Message>(messages));
                        messageSubject.getObserver().onNext(filter);
                    }
                }
            });
        }
    }

    /**
     * Loads the cached rows for the given messages in one query, copies each message's receipt
     * into its row as JSON and saves all rows in one transaction. Messages without a cached row
     * are skipped, and rows whose message has a null receipt are saved unchanged.
     */
    public void saveReceipts(List<Message> messages) {
        List<String> msgIds = new ArrayList<>(messages.size());
        for (Message message : messages) {
            msgIds.add(message.getId());
        }
        List<MessageCacheTable> cacheTables = CacheManager.getInstance().getMessagesByIds(msgIds);
        // With no cached rows at all, the transaction is skipped.
        if (!cacheTables.isEmpty()) {
            for (MessageCacheTable messageCacheTable : cacheTables) {
                for (Message message : messages) {
                    if (StringUtils.equals(messageCacheTable.getId(), message.getId())) {
                        if (message.getReceipt() != null) {
                            messageCacheTable.setReceipt(
                                    JsonConverter.toJsonFromBean(message.getReceipt()).toString());
                        }
                        // Stops at the first message whose id matches the row.
                        break;
                    }
                }
            }
            CacheManager.getInstance().saveMessagesInTx(cacheTables);
        }
    }

    /**
     * 根据消息ID获取消息
     */
    public Message getMessageById(String messageId) {
        MessageCacheTable messageCacheTable = CacheManager.getInstance().getMessageById(messageId);
        if (messageCacheTable == null) {
            return null;
        }
        return Message.from(messageCacheTable);
    }

    /**
     * A null response becomes an empty MessageReceiptDetailResponse, so this map never hands
     * subscribers null.
     */
    public Observable<MessageReceiptDetailResponse> fetchReceiptDetail(String messageId) {
        return new MessageReceiptDetailPacket(messageId).send().map(responseData -> {
            if (responseData == null) {
                return new MessageReceiptDetailResponse();
            }
            return responseData;
        });
    }

    /**
     * 从服务器拉取更新的消息
     */
    private void syncUpdatedMessages(final int limit, final long timestamp, final boolean fetchHistory, final List<Message> updateMessages, final List<Message> deletedMessages, final Callback<Boolean> callback) {
        ensureSynced();

        if (limit > 0) {
            new UpdateUserHistoryMessagePacket(timestamp, fetchHistory).send().subscribe(new ValueListenerBase<UpdateUserHistoryMessagePacket.ResponseData>() {
                @Override
                public void onValue(final UpdateUserHistoryMessagePacket.ResponseData data) {
                    // The server can ask for the cache to be cleared. setPreference5(-2) is
                    // stored, the first page is fetched again and emitted with its last timestamp
                    // as the filter id, and the callback receives false without waiting for that
                    // fetch.
                    if (data.isShouldClearCacheMessage()) {
                        AppConfig.instance.dataStore().execute(() -> {
                            CacheManager.getInstance().setPreference5(-2);
                        });
                        fetchUserHistoryMessages(0, 10).subscribe(new ValueListenerBase<FetchUserHistoryMessagePacket.ResponseData>() {
                            @Override
                            public void onValue(FetchUserHistoryMessagePacket.ResponseData data) {
                                MessageFilter filter = new MessageFilter(true, data.getMessages(), Collections.<String>emptyList());
                                filter.setId(data.getLastTimestamp());
                                messageSubject.getObserver().onNext(filter);
                            }
                        });
                        callback.execute(false);
                    } else {
                        // Appended to the lists shared by the whole recursion, so the caller sees
                        // every page combined.
                        updateMessages.addAll(data.getUpdateMessages());
                        deletedMessages.addAll(data.getDeleteMessages());
                        AppConfig.instance.dataStore().execute(() -> {
                            CacheManager.getInstance().setPreference5(data.getLastTimestamp());
                        });

                        if (data.isHasMore()) {
                            // Later pages pass false for fetchHistory; only the first request uses
                            // the caller's value.
                            syncUpdatedMessages(limit - 1, data.getLastTimestamp(), false, updateMessages, deletedMessages, callback);
                        } else {
                            callback.execute(true);
                        }
                    }
                    // Runs after either branch, after the callback has already been called when
                    // the sync finished on this page.
                    MessageAdditional messageAdditional = data.getMessageAdditional();
                    topMessageCount = messageAdditional.getTopMessageCount();
                    topCountSubject.getObserver().onNext(topMessageCount);
                }

                @Override
                public void onError(Throwable t) {
                    // Any page failure ends the whole sync with false; pages already received stay
                    // in the lists and in the stored timestamp.
                    callback.execute(false);
                }
            });
        } else {
            // A budget of 0 or less reports success without contacting the server.
            callback.execute(true);
        }
    }

    /**
     * Marks a message as a favourite with a PUT; the token goes in the path.
     */
    public Observable<BooleanResponse> favouriteMessage(String messageId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "favourite/message/" + messageId + "/" + getToken2();
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.PUT;
            }
        }.send().map(responseData -> new BooleanResponse(responseData.getJson()));
    }

    /**
     * Removes a favourite with a PUT. The collection type is sent in the body as its value.
     */
    public Observable<BooleanResponse> cancelFavouriteMessage(String messageId, final FavoriteDataResponse.CollectionType type) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "favourite/message/cancel/" + messageId + "/" + getToken2();
            }

            @Override
            protected JSONObject getParams() {
                JSONObject params = new JSONObject();
                try {
                    params.put("type", type.getValue());
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return params;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.PUT;
            }
        }.send().map(responseData -> new BooleanResponse(responseData.getJson()));
    }

    /**
     * Deletes a message on the server and, on success, hides it locally. The id joins removedIds,
     * the cached row is deleted and the updated id list is stored through setPreference102 on
     * dataStore, and a tag filter with the id is emitted.
     */
    public Observable<BooleanResponse> removeMessage(final String messageId, final String category) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "message/remove/" + getToken2() + "/" + messageId;
            }

            @Override
            protected JSONObject getParams() {
                JSONObject params = new JSONObject();
                try {
                    params.put("category", category);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.DELETE;
            }


            @Override
            public void afterParse(HttpResponseData data) {
                BooleanResponse response = new BooleanResponse(data.getJson());
                if (response.isSuccessful()) {
                    List<MessageCacheTable> messageCacheTables = new ArrayList<>(1);
                    // A row made from the id alone is enough for deleteMessages to find the stored
                    // message.
                    messageCacheTables.add(new MessageCacheTable(messageId));

                    // Added in memory before the background write, so filterRemovedMessages and
                    // isRemoved see it immediately.
                    removedIds.add(messageId);
                    AppConfig.instance.dataStore().execute(() -> {
                        CacheManager.getInstance().deleteMessages(messageCacheTables);
                        CacheManager.getInstance().setPreference102(removedIds);
                    });

                    List<String> messageIds = new ArrayList<>(1);
                    messageIds.add(messageId);
                    messageSubject.getObserver().onNext(MessageFilter.ofTags(messageIds));
                }
            }

        }.send().map(responseData -> new BooleanResponse(responseData.getJson()));
    }

    /**
     * Posts a vote, using the request as the body.
     */
    public Observable<BooleanResponse> voteSurvey(VoteSurveyRequest request) {
        return new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public String getPath() {
                return "survey/vote/" + getToken2();
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.send().map(responseData -> new BooleanResponse(responseData.getJson()));
    }

    /**
     * Delegates to AnswerSurveyV2Packet, which submits the answer and reports upload progress.
     */
    public Observable<WithProgress<BooleanResponse>> answerSurvey(AnswerSurveyRequest request, String surveyType,
                                                                   String voteOption) {
        return new AnswerSurveyV2Packet(request, voteOption).submitAnswer();
    }

    /**
     * Old survey endpoint: the token is a query parameter, and the result is parsed from the whole
     * response object, not its data object.
     */
    @Deprecated
    public Observable<Survey> fetchSurvey(final String surveyId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "survey/view/" + surveyId + "?token=" + getToken2();
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.GET;
            }

        }.send().map(responseData ->
                SurveyParser.parse(responseData.getJsonObject()));
    }

    /**
     * Member view of a V2 survey, parsed from the response's data object.
     */
    public Observable<SurveyV2> fetchSurveyV2Member(final String surveyId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "surveyv2/member/detail/" + getToken2() + "/" + surveyId;
            }

        }.send().map(response ->
                SurveyV2Parser.parse(response.getDataJsonObject()));
    }

    /**
     * Unwraps the parsed survey from the packet's response data.
     */
    public Observable<SurveyV2> fetchSurveyV2(String surveyId) {
        return new ViewSurveyV2Packet(surveyId).send()
                .map(data -> ((ViewSurveyV2Packet.ResponseData) data).getSurveyV2());
    }

    /**
     * Summary comes from the detail packet, but its data is read through
     * ViewSurveyV2Packet.ResponseData, as in fetchSurveyV2.
     */
    public Observable<SurveyV2> fetchSurveyV2Summary(String surveyId) {
        return new ViewSurveyV2DetailPacket(surveyId).send()
                .map(data -> ((ViewSurveyV2Packet.ResponseData) data).getSurveyV2());
    }

    /**
     * Blank answers come from the "blanks" array of the data object and are parsed one by one with
     * BlankDetailParser.
     */
    public Observable<List<BlankDetail>> fetchBlankDetails(final String surveyId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "surveyv2/blank/detail/" + getToken2() + "/" + surveyId;
            }

        }.send().map(response -> {
            JSONArray array = SafeJson.optJsonArray(response.getDataJsonObject(), "blanks");
            return ListParser.parseList(array, BlankDetailParser::parseBlankDetail);
        });
    }

    /**
     * Builds one ImageDetail per entry of the "details" array. Unlike the other survey paths, this
     * path has no token.
     */
    public Observable<List<ImageDetail>> fetchImageDetails(final String surveyId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "surveyv2/image/detail/" + surveyId;
            }

        }.send().map(response -> {
            JSONArray array = SafeJson.optJsonArray(response.getDataJsonObject(), "details");
            List<ImageDetail> details = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                details.add(new ImageDetail(SafeJson.optJsonObject(array, i)));
            }
            return details;
        });
    }

    /**
     * Changes a survey deadline on the server and mirrors it in the cached message. On success,
     * the row's survey, created empty if missing, gets the new expired time, the row is rebuilt
     * from the message and saved, and the message is emitted. Without a cached row, only the
     * server is changed.
     */
    public Observable<BooleanResponse> modifySurveyExpiry(String messageId, final String surveyId, final long expiredTimestamp) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            protected JSONObject getParams() {
                JSONObject params = new JSONObject();
                try {
                    params.put("expired", expiredTimestamp);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return params;
            }

            @Override
            public String getPath() {
                return "surveyv2/expired/modify/" + getToken2() + "/" + surveyId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public void afterParse(HttpResponseData data) {
                // Uses the code-based success check, the same one the mapped result below uses.
                BooleanResponse response = BooleanResponse.fromCodeApi(data.getJsonObject());
                if (!response.isSuccessful()) {
                    return;
                }
                MessageCacheTable messageCacheTable =
                        CacheManager.getInstance().getMessageById(messageId);
                if (messageCacheTable == null) {
                    return;
                }
                Message message = Message.from(messageCacheTable);
                SurveyV2 surveyV2 = message.getSurveyV2();
                if (surveyV2 == null) {
                    surveyV2 = new SurveyV2();
                }
                surveyV2.setExpiredTime(expiredTimestamp);
                message.setSurveyV2(surveyV2);
                // Rebuilt from the Message so the changed survey is written into the row's stored
                // fields.
                messageCacheTable = MessageCacheMapper.fromMessage(message);
                CacheManager.getInstance().saveMessage(messageCacheTable);

                MessageFacade.getInstance().getMessageSubject().getObserver().onNext(
                        MessageFilter.ofMessages(Collections.singletonList(message)));
            }

        }.send().map(response -> BooleanResponse.fromCodeApi(response.getJsonObject()));
    }

    /**
     * Reads the user's chosen options from the same view path as fetchSurvey, but with the token
     * as a path segment.
     */
    public Observable<UserVoteOptionResponse> fetchUserVoteOptions(final String surveyId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "survey/view/" + getToken2() + "/" + surveyId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.GET;
            }
        }.send().map(responseData ->
                UserVoteOptionParser.parseUserVoteOption(responseData.getJsonObject()));
    }

    /**
     * Fetches one message by id, with the packet's error reporting skipped. The unread-count
     * methods use it when a message is not cached.
     */
    public Observable<Message> fetchMessageDetail(String messageId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "portal/details/" + messageId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.GET;
            }

            @Override
            protected boolean isErrorReportSkipped() {
                return true;
            }
        }.send().map(responseData ->
                MessageParser.parseMessage(responseData.getDataJsonObject()));
    }

    /**
     * The anonymous subclass is empty and overrides nothing; fetchFavourites makes the request.
     */
    public Observable<FavoriteDataResponse> fetchFavorites(long timestamp, int limit) {
        return new FavouriteMessagesPacket(timestamp, limit) {
        }.fetchFavourites();
    }

    /**
     * Posts a receipt and, on success, clears the unread count and records the chosen attitude.
     * With a cached row, the stored receipt JSON is parsed, given the attitude, saved back and
     * emitted. Without one, the passed message's receipt is updated in memory and emitted, and
     * with a null message nothing is emitted.
     */
    private Observable<BooleanResponse> sendReceiptAndUpdate(
            final MessageReceiptRequest request, final Message message) {
        return new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public String getPath() {
                return "message/receipt/" + getToken2();
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public void afterParse(HttpResponseData data) {
                BooleanResponse response = new BooleanResponse(data.getJson());
                if (response.isSuccessful()) {
                    // Runs before the receipt update, so listeners can get two filters for the
                    // same message: one from clearUnread and one below.
                    clearUnread(((MessageReceiptRequest) request).getMessageId());
                    MessageCacheTable messageCacheTable =
                            CacheManager.getInstance().getMessageById(((MessageReceiptRequest) request).getMessageId());
                    if (messageCacheTable != null) {
                        // An empty or unparsable stored receipt still yields a Receipt from
                        // MessageReceiptParser, which is then given the attitude.
                        JSONObject jsonObj = SafeJson.parseObject(messageCacheTable.getReceipt());
                        Message.Receipt receipt = MessageReceiptParser.parse(jsonObj);
                        receipt.setAttitude(((MessageReceiptRequest) request).getAttitude());
                        messageCacheTable.setReceipt(
                                JsonConverter.toJsonFromBean(receipt).toString());

                        CacheManager.getInstance().saveMessage(messageCacheTable);
                        messageSubject.getObserver().onNext(MessageFilter.ofMessages(
                                Collections.singletonList(Message.from(messageCacheTable))));
                    } else {
                        if (message != null && message.getReceipt() != null) {
                            message.getReceipt().setAttitude(((MessageReceiptRequest) request).getAttitude());
                            messageSubject.getObserver().onNext(MessageFilter.ofMessages(
                                    Collections.singletonList(message)));
                        }
                    }
                }
            }
        }.send().map(responseData -> new BooleanResponse(responseData.getJson()));
    }

    /**
     * Passes no message, so only a cached row can be updated locally.
     */
    public Observable<BooleanResponse> sendReceipt(final MessageReceiptRequest request) {
        return sendReceiptAndUpdate(request, null);
    }

    /**
     * Saves the draft in the cache and emits the id on messageIdSubject so listeners reload it.
     */
    public void updateMessageField(final String messageId, String draft) {
        CacheManager.getInstance().saveDraft(messageId, draft);
        messageIdSubject.getObserver().onNext(messageId);
    }

    /**
     * A null list gives an empty list of ids.
     */
    private List<String> collectMessageIds(List<Message> messages) {
        List<String> messageIds = new ArrayList<>();
        if (messages != null) {
            for (Message message : messages) {
                messageIds.add(message.getId());
            }
        }
        return messageIds;
    }

    /**
     * 清除消息的未读数目
     */
    public void clearUnread(final String messageId) {
        MessageCacheTable messageCacheTable = CacheManager.getInstance().getMessageById(messageId);
        // Emits only when the count really goes from non-zero to zero, so repeated calls stay
        // quiet.
        if (messageCacheTable != null && messageCacheTable.getUnreadCount() != 0) {
            messageCacheTable.setUnreadCount(0);
            CacheManager.getInstance().saveMessage(messageCacheTable);
            messageSubject.getObserver().onNext(MessageFilter.ofMessage(Message.from(messageCacheTable)));
        }
    }

    /**
     * Sets an absolute count, not a delta, and stores a negative count as 0.
     */
    public void setUnreadCount(String messageId, int count) {
        MessageCacheTable messageCacheTable = CacheManager.getInstance().getMessageById(messageId);
        if (messageCacheTable != null) {
            messageCacheTable.setUnreadCount(count <= 0 ? 0 : count);
            CacheManager.getInstance().saveMessage(messageCacheTable);
            messageSubject.getObserver().onNext(MessageFilter.ofMessage(Message.from(messageCacheTable)));
        }
    }

    /**
     * Always marks the row as participated, zeroes the unread count, stores the send time and
     * saves. It then refreshes receipt statistics, whose completion or error emits the message.
     * Empty ids and uncached messages are ignored.
     */
    public void markParticipated(String messageId, long timeMills) {
        if (StringUtils.isEmpty(messageId)) {
            return;
        }
        MessageCacheTable messageCacheTable = CacheManager.getInstance().getMessageById(messageId);
        if (messageCacheTable != null) {
            messageCacheTable.setIsParticipate(true);
            messageCacheTable.setUnreadCount(0);
            CacheManager.getInstance().saveSendTime(messageId, timeMills);
            CacheManager.getInstance().saveMessage(messageCacheTable);
            loadReceiptStatistics(Message.from(messageCacheTable));
        }
    }

    /**
     * Does nothing if the row is already marked as participated; a null flag counts as not
     * participated. It emits the message directly instead of refreshing receipts.
     */
    public void markParticipate(String messageId) {
        if (StringUtils.isEmpty(messageId)) {
            return;
        }
        MessageCacheTable messageCacheTable = CacheManager.getInstance().getMessageById(messageId);
        if (messageCacheTable != null) {
            if (messageCacheTable.getIsParticipate() == null || !messageCacheTable.getIsParticipate()) {
                messageCacheTable.setIsParticipate(true);
                messageCacheTable.setUnreadCount(0);
                CacheManager.getInstance().saveMessage(messageCacheTable);
                messageSubject.getObserver().onNext(MessageFilter.ofMessage(Message.from(messageCacheTable)));
            }
        }
    }

    /**
     * Puts freshly published messages into the cache and announces them. It runs only for
     * immediate sends: a weekly oral calculation, or a request whose delivery time is null, 0 or
     * less. A scheduled send with a positive delivery time leaves local state untouched. Each of
     * the response's three parts (message views, history view, single view) is saved row by row,
     * emitted, and has its receipts refreshed.
     */
    private void handlePublishResponse(PublishMessageRequest request, PublishMessageResponse response) {
        boolean isWeeklyOralCalculation = request instanceof PublishOralCalculationRequest
                && ((PublishOralCalculationRequest) request).isWeekly;
        if (isWeeklyOralCalculation || request.getDeliveryTime() == null
                || request.getDeliveryTime() <= 0) {
            if (response.getMessageViews() != null && !response.getMessageViews().isEmpty()) {
                for (Message message : response.getMessageViews()) {
                    MessageCacheTable messageCacheTable = MessageCacheMapper.fromMessage(message);
                    CacheManager.getInstance().saveMessages(Collections.singleton(messageCacheTable));
                }

                MessageFilter filter = new MessageFilter(false, response.getMessageViews(), Collections.<String>emptyList());
                messageSubject.getObserver().onNext(filter);
                fetchReceipts(response.getMessageViews());
            }

            // Assumes that a non-null history view returns a non-null message list.
            if (response.getHistoryView() != null && !response.getHistoryView().getMessages().isEmpty()) {
                for (Message message : response.getHistoryView().getMessages()) {
                    MessageCacheTable messageCacheTable =
                            MessageCacheMapper.fromMessage(message);
                    CacheManager.getInstance().saveMessages(Collections.singleton(messageCacheTable));
                }

                MessageFilter messageFilter = new MessageFilter(false, response.getHistoryView().getMessages(),
                        Collections.<String>emptyList());
                messageSubject.getObserver().onNext(messageFilter);
                fetchReceipts(response.getHistoryView().getMessages());
            }

            if (response.getMessageView() != null) {
                MessageCacheTable messageCacheTable = MessageCacheMapper.fromMessage(response.getMessageView());
                CacheManager.getInstance().saveMessages(Collections.singleton(messageCacheTable));

                MessageFilter filter = MessageFilter.ofMessage(response.getMessageView());
                messageSubject.getObserver().onNext(filter);
                fetchReceipts(Collections.singletonList(response.getMessageView()));
            }
        }
    }

    /**
     * V2 responses carry one message list and get the same save, emit and receipt steps, with no
     * delivery-time check.
     */
    private void handlePublishResponseV2(PublishMessageRequest request, PublishMessageResponseV2 response) {
        if (!response.getMessages().isEmpty()) {
            for (Message message : response.getMessages()) {
                MessageCacheTable messageCacheTable = MessageCacheMapper.fromMessage(message);
                CacheManager.getInstance().saveMessages(Collections.singleton(messageCacheTable));
            }

            MessageFilter filter = new MessageFilter(false, response.getMessages(), Collections.<String>emptyList());
            messageSubject.getObserver().onNext(filter);
            fetchReceipts(response.getMessages());
        }
    }

    public Observable<BooleanResponse> batchNoticeVoice(BatchNoticeVoiceOrMessageRequest request) {
        // Myself filters the request's user ids before the packet is built, so the request sends
        // the filtered list.
        Myself.get().filterMyUserId(request.getUserIds());
        return new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public String getPath() {
                return "v2/batch/notice/voice/or/sms/" + getToken2();
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.send().map(responseData -> BooleanResponse.get(responseData.getJson()));
    }

    /**
     * Moved to dataStore because postMarkRead reads the stored cursor synchronously.
     */
    public void markReadCursor(final long cursor) {
        AppConfig.instance.dataStore().execute(() -> postMarkRead(cursor));
    }

    /**
     * Reports the read position to the server only when it moves forward. Example: with a stored
     * cursor of 500, a new cursor of 480 or 500 returns at once, and 520 sends a request.
     */
    private void postMarkRead(final long cursor) {
        if (CacheManager.getInstance().getPreference14() >= cursor) {
            return;
        }

        new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "message/mark/read/" + getToken2();
            }

            @Override
            protected JSONObject getParams() {
                JSONObject params = new JSONObject();
                try {
                    params.put("cursor", cursor);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return params;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            protected HttpResponseData parseData(String response) throws JSONException {
                HttpResponseData data = super.parseData(response);
                // Stored inside parseData, so the cursor is saved only when a response has parsed
                // without throwing.
                CacheManager.getInstance().setPreference14(cursor);
                return data;
            }

            @Override
            protected boolean isErrorReportSkipped() {
                return true;
            }
        }.send();
    }

    /**
     * Deletes a scheduled message. On a successful code the id is emitted as a tag so lists drop
     * it.
     */
    public Observable<BooleanResponse> removeTimingMessage(final String messageId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "message/timing/remove/" + getToken2() + "/" + messageId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.DELETE;
            }
        }.send().map(responseData -> BooleanResponse.fromCodeApi(responseData.getJsonObject()))
                .addValueCallback(response -> {
                    if (response.isSuccessful()) {
                        messageSubject.getObserver().onNext(
                                MessageFilter.ofTags(Collections.singletonList(messageId)));
                    }
                });
    }

    /**
     * Collects every removed-message id by walking cursor pages of 20. Each page's ids are
     * appended to one growing list, which is emitted as a tag filter after every non-empty page
     * and given to the subscriber once the last page or the page cap is reached. An error on any
     * page ends with onError, and the ids gathered so far are not delivered.
     */
    public Observable<List<String>> fetchBlackMessageIds() {
        return Observable.create((subscriber, flag) -> {
            final List<String> messageIds = new ArrayList<>();
            // One-element arrays let the listener update these counters across pages.
            final int[] cursor = {0};
            final int[] pageCount = {0};
            // Holds the listener so it can subscribe itself for the next page.
            final ValueListener[] listener = new ValueListener[1];
            listener[0] = new ValueListenerBase<BlackMessageResponse>() {
                @Override
                public void onValue(BlackMessageResponse response) {
                    // The cursor for the next request comes from this response.
                    cursor[0] = response.getData().getCursor();
                    List<BlackMessageResponse.DataBean.BlackMessagesBean> beanList =
                            response.getData().getBlackMessages();
                    if (beanList != null && !beanList.isEmpty()) {
                        for (BlackMessageResponse.DataBean.BlackMessagesBean bean : beanList) {
                            messageIds.add(bean.getMessageId());
                        }
                        // Emits the whole accumulated list, so earlier pages' ids are sent again
                        // with each new page.
                        messageSubject.getObserver().onNext(MessageFilter.ofTags(messageIds));
                    }

                    if (response.getData().isHaveNextPage()) {
                        // at most 100 pages are requested
                        if (pageCount[0] < 100) {
                            pageCount[0]++;
                            fetchBlackMessagePage(cursor[0]).subscribe(listener[0]);
                        } else {
                            // Cap reached with pages left: the ids gathered so far are delivered
                            // as if complete.
                            subscriber.onNext(messageIds);
                            subscriber.onComplete();
                        }
                    } else {
                        subscriber.onNext(messageIds);
                        subscriber.onComplete();
                    }
                }

                @Override
                public void onError(Throwable t) {
                    subscriber.onError(t);
                }
            };
            // Counted before the first request. The later check then allows pages 2 to 100, at 20
            // ids each, up to 2,000 ids.
            pageCount[0]++;
            fetchBlackMessagePage(cursor[0]).subscribe(listener[0]);
        });
    }

    /**
     * Requests one page of 20 removed ids starting at cursor. The response is parsed into
     * BlackMessageResponse, and the packet's error reporting is skipped.
     */
    private Observable<BlackMessageResponse> fetchBlackMessagePage(final int cursor) {
        return new ServerHttpPacket<BlackMessageResponse>() {
            @Override
            public String getPath() {
                return "message/blackmessage/list/" + getToken2() + "?cursor=" + cursor + "&limit=20";
            }

            @Override
            public BlackMessageResponse parseResponse(JsonString response) {
                return new BlackMessageResponse(response);
            }

            @Override
            protected boolean isErrorReportSkipped() {
                return true;
            }
        }.send();
    }

    /**
     * Removes in place every message whose id is in removedIds. The field is read once into a
     * local, so a swap by loadRemovedIds or setRemovedIds during the loop does not change the list
     * being checked. The given list's iterator must support remove.
     */
    void filterRemovedMessages(List<Message> messages) {
        if (messages != null && !messages.isEmpty()) {
            List<String> copied = removedIds;
            Iterator<Message> it = messages.iterator();
            while (it.hasNext()) {
                Message m = it.next();
                if (copied.contains(m.getId())) it.remove();
            }
        }
    }

    public boolean isRemoved(String messageId) {
        return removedIds.contains(messageId);
    }

    /**
     * Fetches the full removed-id list. On success it replaces the in-memory list and emits it as
     * tags when not empty. Then, on dataStore, it stores the list through setPreference102, sets
     * setPreference103(1) so ensureSynced stops refetching, and deletes cached messages with those
     * ids.
     */
    public void loadRemovedIds() {
        removedIdsLoading = true;
        fetchBlackMessageIds().subscribe(new ValueListenerBase<List<String>>() {
            @Override
            public void onValue(List<String> value) {
                removedIdsLoading = false;
                removedIds = new CopyOnWriteArrayList<>(value);
                // Skipped for an empty list, so no empty tag filter is sent.
                if (!removedIds.isEmpty())
                    messageSubject.getObserver().onNext(MessageFilter.ofTags(removedIds));
                AppConfig.instance.dataStore().execute(() -> {
                    CacheManager.getInstance().setPreference102(removedIds);
                    CacheManager.getInstance().setPreference103(1);
                    CacheManager.getInstance().deleteMessagesByKey(removedIds);
                });
            }

            @Override
            public void onError(Throwable t) {
                // Clearing the flag on error lets the next ensureSynced try again.
                removedIdsLoading = false;
            }
        });
    }

    /**
     * Called from ensureSynced with the list read through getPreference102List.
     */
    private void setRemovedIds(List<String> ids) {
        removedIds = new CopyOnWriteArrayList<>(ids);
    }

    /**
     * Finds messages whose sender is null or the NullUser singleton and asks ClassroomFacade to
     * fetch those users. Senders of messages with an empty classroom id are fetched without a
     * classroom. Every such sender is also grouped under its classroom id and fetched once per
     * classroom. Nothing happens when getPreference2 or getPreference1 returns 0 or less, and any
     * exception is logged, not thrown.
     */
    public void fetchMissingSenders(List<Message> messages) {
        try {
            long userId2 = CacheManager.getInstance().getPreference2();
            long phone = CacheManager.getInstance().getPreference1();
            if (userId2 <= 0 || phone <= 0) {
                return;
            }

            if (!messages.isEmpty()) {
                Map<String, List<String>> classroomSenderIds = new HashMap<>();
                List<String> userSenderIds = new ArrayList<>();
                for (Message message : messages) {
                    // Messages that already have a real sender are not fetched again.
                    if (message.getSender() == null || message.getSender() == NullUser.singleton) {
                        if (StringUtils.isEmpty(message.getClassroomId())) {
                            userSenderIds.add(message.getSenderId());
                        }

                        if (classroomSenderIds.containsKey(message.getClassroomId())) {
                            classroomSenderIds.get(message.getClassroomId()).add(message.getSenderId());
                        } else {
                            List<String> senderIds = new ArrayList<>();
                            senderIds.add(message.getSenderId());
                            classroomSenderIds.put(message.getClassroomId(), senderIds);
                        }
                    }
                }
                if (!userSenderIds.isEmpty()) {
                    ClassroomFacade.getInstance().fetchUsersInClassroom(new UsersInClassroomRequest(null, userSenderIds));
                }

                // One request per classroom, each carrying all the missing senders found for it.
                if (!classroomSenderIds.isEmpty()) {
                    Set<String> keys = classroomSenderIds.keySet();
                    for (String key : keys) {
                        List<String> ids = classroomSenderIds.get(key);
                        if (ids != null && !ids.isEmpty()) {
                            ClassroomFacade.getInstance().fetchUsersInClassroom(new UsersInClassroomRequest(key, ids));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
    }

    /**
     * Publishes a notice with upload progress. parseResponse builds a PublishMessageResponse, and
     * afterParse passes it to handlePublishResponse, which caches and emits the result. The other
     * publish methods below follow the same pattern with their own path.
     */
    public Observable<WithProgress<PublishMessageResponse>> publishNotice(final PublishNoticeMessageRequest request) {
        return new UploadMessagePacket(request) {
            @Override
            public String getPath() {
                return "notice/publish/pack/" + getToken2();
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public HttpResponseData parseResponse(JsonString response) {
                return createResponse(response);
            }

            public void applyResponse(PublishMessageResponse data) {
                handlePublishResponse((PublishMessageRequest) request, data);
            }

            @Override
            public void afterParse(HttpResponseData data) {
                // The cast matches parseResponse above, which returns a PublishMessageResponse.
                applyResponse((PublishMessageResponse) data);
            }

            public PublishMessageResponse createResponse(JsonString response) {
                return PublishMessageResponseParser.parse(response.toJsonObject());
            }

        }.uploadWithProgress();
    }

    /**
     * Topic publish, with the same parse and apply steps as publishNotice.
     */
    public Observable<WithProgress<PublishMessageResponse>> publishTopic(final PublishMessageRequest request) {
        return new UploadMessagePacket(request) {
            @Override
            public String getPath() {
                return "topic/message/publish/pack/v2/" + getToken2();
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public HttpResponseData parseResponse(JsonString response) {
                return createResponse(response);
            }

            public void applyResponse(PublishMessageResponse data) {
                handlePublishResponse((PublishMessageRequest) request, data);
            }

            @Override
            public void afterParse(HttpResponseData data) {
                applyResponse((PublishMessageResponse) data);
            }

            public PublishMessageResponse createResponse(JsonString response) {
                return PublishMessageResponseParser.parse(response.toJsonObject());
            }
        }.uploadWithProgress();
    }

    /**
     * Activity publish, with the same parse and apply steps as publishNotice.
     */
    public Observable<WithProgress<PublishMessageResponse>> publishActivity(final PublishActivityMessageRequest request) {
        return new UploadMessagePacket(request) {
            @Override
            public String getPath() {
                return "activity/message/publish/pack/" + getToken2();
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public HttpResponseData parseResponse(JsonString response) {
                return createResponse(response);
            }

            @Override
            public void afterParse(HttpResponseData data) {
                applyResponse((PublishMessageResponse) data);
            }

            public void applyResponse(PublishMessageResponse data) {
                handlePublishResponse((PublishMessageRequest) request, data);
            }

            public PublishMessageResponse createResponse(JsonString response) {
                return PublishMessageResponseParser.parse(response.toJsonObject());
            }
        }.uploadWithProgress();
    }

    /**
     * Survey publish parses the V2 response, so its result goes through handlePublishResponseV2,
     * which ignores the delivery time.
     */
    public Observable<WithProgress<PublishMessageResponseV2>> publishSurveyV2(
            final PublishMessageRequest request) {
        return new UploadMessagePacket(request) {
            @Override
            public String getPath() {
                return "surveyv2/publish/" + getToken2();
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public HttpResponseData parseResponse(JsonString response) {
                return createResponse(response);
            }

            @Override
            public void afterParse(HttpResponseData data) {
                applyResponse((PublishMessageResponseV2) data);
            }

            public void applyResponse(PublishMessageResponseV2 data) {
                handlePublishResponseV2((PublishMessageRequest) request, data);
            }

            public PublishMessageResponseV2 createResponse(JsonString response) {
                return PublishMessageResponseV2Parser.parse(response.toJsonObject());
            }
        }.uploadWithProgress();
    }

    /**
     * 老师发布打卡消息
     * @param request     请求
     */
    public Observable<WithProgress<PublishMessageResponse>> publishPunchcard(final PublishPunchMessageRequest request) {
        // Punch-card publish, with the token in the path.
        return new UploadMessagePacket(request) {
            @Override
            public String getPath() {
                return "punchcard/publish/v2/" + getToken2();
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public HttpResponseData parseResponse(JsonString response) {
                return createResponse(response);
            }

            @Override
            public void afterParse(HttpResponseData data) {
                applyResponse((PublishMessageResponse) data);
            }

            public void applyResponse(PublishMessageResponse data) {
                handlePublishResponse((PublishMessageRequest) request, data);
            }

            public PublishMessageResponse createResponse(JsonString response) {
                return PublishMessageResponseParser.parse(response.toJsonObject());
            }
        }.uploadWithProgress();
    }

    /**
     * 老师发布选词打卡消息
     * @param request 请求
     */
    public Observable<WithProgress<PublishMessageResponse>> publishSelectPunchcard(final PublishPunchMessageRequest request) {
        // Select punch card: the path has no token, unlike publishPunchcard.
        return new UploadMessagePacket(request) {
            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public HttpResponseData parseResponse(JsonString response) {
                return createResponse(response);
            }

            @Override
            public void afterParse(HttpResponseData data) {
                applyResponse((PublishMessageResponse) data);
            }

            public void applyResponse(PublishMessageResponse data) {
                handlePublishResponse((PublishMessageRequest) request, data);
            }

            public PublishMessageResponse createResponse(JsonString response) {
                return PublishMessageResponseParser.parse(response.toJsonObject());
            }

            @Override
            public String getPath() {
                return "punchcard/select/publish";
            }
        }.uploadWithProgress();
    }

    /**
     * 老师发布填空打卡消息
     * @param request 请求
     */
    public Observable<WithProgress<PublishMessageResponse>> publishBlankPunchcard(final PublishPunchMessageRequest request) {
        // Blank punch card, with the same steps as publishSelectPunchcard and its own path.
        return new UploadMessagePacket(request) {
            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public HttpResponseData parseResponse(JsonString response) {
                return createResponse(response);
            }

            @Override
            public void afterParse(HttpResponseData data) {
                applyResponse((PublishMessageResponse) data);
            }

            public void applyResponse(PublishMessageResponse data) {
                handlePublishResponse((PublishMessageRequest) request, data);
            }

            public PublishMessageResponse createResponse(JsonString response) {
                return PublishMessageResponseParser.parse(response.toJsonObject());
            }

            @Override
            public String getPath() {
                return "punchcard/blank/publish";
            }
        }.uploadWithProgress();
    }

    /**
     * 老师发布直播消息
     *
     * @param request 请求
     */
    public Observable<WithProgress<PublishMessageResponse>> publishLive(final PublishLiveMessageRequest request) {
        // Live publish, with the same parse and apply steps as the other publish methods.
        return new UploadMessagePacket(request) {
            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public HttpResponseData parseResponse(JsonString response) {
                return createResponse(response);
            }

            @Override
            public void afterParse(HttpResponseData data) {
                applyResponse((PublishMessageResponse) data);
            }

            public void applyResponse(PublishMessageResponse data) {
                handlePublishResponse((PublishMessageRequest) request, data);
            }

            public PublishMessageResponse createResponse(JsonString response) {
                return PublishMessageResponseParser.parse(response.toJsonObject());
            }

            @Override
            public String getPath() {
                return "live/publish/pack";
            }
        }.uploadWithProgress();
    }

    /**
     * 老师发布作业，通用作业的科目名先转为简称
     *
     * @param request 请求
     */
    public Observable<WithProgress<PublishMessageResponse>> publishHomework(final PublishHomeworkMessageRequest request) {
        // Changes the request's homework object before the packet is built, so the short subject
        // name is what gets uploaded. Only common homework is renamed, and an empty result keeps
        // the original subject.
        Homework homework = request.getHomework();
        if (request.getHomeworkType() == Homework.Type.COMMON && homework != null) {
            String subject = normalizeSubject(homework.getSubject());
            if (!subject.isEmpty()) {
                homework.setSubject(subject);
            }
        }
        return new UploadMessagePacket(request) {
            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public HttpResponseData parseResponse(JsonString response) {
                return createResponse(response);
            }

            @Override
            public void afterParse(HttpResponseData data) {
                applyResponse((PublishMessageResponse) data);
            }

            public void applyResponse(PublishMessageResponse data) {
                handlePublishResponse((PublishMessageRequest) request, data);
            }

            public PublishMessageResponse createResponse(JsonString response) {
                return PublishMessageResponseParser.parse(response.toJsonObject());
            }

            @Override
            public String getPath() {
                return "homework/publish";
            }
        }.uploadWithProgress();
    }

    /**
     * 老师发周口算期口算
     *
     * @param request 请求
     */
    public Observable<WithProgress<PublishMessageResponse>> publishOralCalculation(
            final PublishOralCalculationRequest request) {
        return new UploadMessagePacket(request) {
            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public HttpResponseData parseResponse(JsonString response) {
                return createResponse(response);
            }

            @Override
            public void afterParse(HttpResponseData data) {
                applyResponse((PublishMessageResponse) data);
            }

            public void applyResponse(PublishMessageResponse data) {
                handlePublishResponse((PublishMessageRequest) request, data);
            }

            public PublishMessageResponse createResponse(JsonString response) {
                return PublishMessageResponseParser.parse(response.toJsonObject());
            }

            // Weekly requests go to the period path and others to the exercise path.
            // handlePublishResponse also treats weekly ones as immediate whatever their delivery
            // time.
            @Override
            public String getPath() {
                return ((PublishOralCalculationRequest) request).isWeekly
                        ? "oralcalculation/period/publish"
                        : "oralcalculation/exercise/publish";
            }
        }.uploadWithProgress();
    }

    /**
     * 设置消息置顶
     */
    public Observable<BooleanResponse> setMessageTop(String messageId) {
        // After a successful pin, it starts an incremental refresh and sets the cached row's top
        // flag, emitting the message. Both happen inside map, while the response is being mapped.
        return new PostTopMessagePacket(messageId).send().map(response -> {
            BooleanResponse result = BooleanResponse.fromCodeApi(response.getJsonObject());
            if (result.isSuccessful()) {
                refreshMessages(false, null);
                setTopLocal(messageId, true);
            }
            return result;
        });
    }

    /**
     * 取消消息置顶
     */
    public Observable<BooleanResponse> cancelMessageTop(String messageId) {
        // Mirrors setMessageTop: on success it refreshes and clears the cached row's top flag.
        return new DeleteTopMessagePacket(messageId).send().map(response -> {
            BooleanResponse result = BooleanResponse.fromCodeApi(response.getJsonObject());
            if (result.isSuccessful()) {
                refreshMessages(false, null);
                setTopLocal(messageId, false);
            }
            return result;
        });
    }

    /**
     * 置顶消息列表
     */
    public Observable<List<Message>> fetchMessageList() {
        // Loads the pinned messages, writes them to the cache on dataStore, and starts the
        // receipt, sender and classroom fetches before returning the parsed list.
        return new GetTopMessagePacket().send().map(response -> {

            List<Message> messages = MessageParser.parseMessageList(response.getDataJsonObject());
            AppConfig.instance.dataStore().execute(() -> {
                List<MessageCacheTable> cacheTables = new ArrayList<>();
                for (Message message : messages) {
                    cacheTables.add(MessageCacheMapper.fromMessage(message));
                }
                CacheManager.getInstance().saveMessages(cacheTables);
            });

            fetchReceipts(messages);
            MessageFacade.getInstance().fetchMissingSenders(messages);
            MessageFacade.getInstance().fetchMissingClassrooms(messages);
            return messages;
        });
    }

    /**
     * Does nothing when the message is not cached.
     */
    private void setTopLocal(String messageId, boolean isTop) {
        MessageCacheTable cacheTable = CacheManager.getInstance().getMessageById(messageId);
        if (cacheTable != null) {
            Message message = Message.from(cacheTable);
            message.setTop(isTop);
            CacheManager.getInstance().saveMessage(MessageCacheMapper.fromMessage(message));
            messageSubject.getObserver().onNext(MessageFilter.ofMessage(message));
        }
    }

    /**
     * 从服务器拉取{@link MessageCategory}
     */
    public Observable<MessageCategory> fetchMessageCategory(final MessageCategory.Category category,
                                                            final int limit, final MessageCategory.Status status, final long timestamp) {
        // Receipts are refreshed for both the on and off messages of the fetched page.
        return new MessageCategoryPacket(category, limit, status, timestamp).send()
                .map(data -> {
                    MessageCategory messageCategory = data.getMessageCategory();
                    List<Message> messages = new ArrayList<>();
                    messages.addAll(messageCategory.getMessagesOn());
                    messages.addAll(messageCategory.getMessagesOff());
                    fetchReceipts(messages);
                    return messageCategory;
                });
    }

    /**
     * Fetches one homework group page and starts a receipt refresh for its messages before passing
     * it on.
     */
    public Observable<HomeworkMessageResponse> fetchHomeworkMessages(
            HomeworkMessageCategoryType categoryType, long timestamp, int limit) {
        return new HomeworkMessageCategoryPacket(categoryType, timestamp, limit).send().map(data -> {
            HomeworkMessageResponse messageCategory = data.getHomeworkMessageResponse();
            fetchReceipts(messageCategory.getMessages());
            return messageCategory;
        });
    }

    /**
     * 拉取定时消息
     */
    public Observable<TimingMessagePacket.ResponseData> fetchTimingMessages(long timestamp, int limit) {
        // Returns the packet's observable directly, with no local caching or emitting.
        return new TimingMessagePacket(timestamp, limit).send();
    }

    public Observable<MessageTemplateResponse> fetchNoticeTemplates() {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "notice/list/template/" + getToken2();
            }

            // Turns on the packet's cache option for the template list.
            @Override
            protected boolean isCacheEnabled() {
                return true;
            }
        }.send().map(response -> MessageTemplateResponse.parser(response.getDataJsonObject()));
    }

    public Observable<CommonTemplate> fetchChoiceTemplate(String templateId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "notice/choice/template/" + getToken2() + "/" + templateId;
            }

        }.send().map(response -> CommonTemplateParser.parseCommonTemplate(response.getDataJsonObject()));
    }

    public Observable<MessageTemplateResponse> fetchMessageTemplates() {
        return new SurveyTemplateListPacket().send().map(response ->
                MessageTemplateResponse.parser(response.getDataJsonObject()));
    }

    public Observable<SurveyTemplate> fetchSurveyTemplate(String groupId) {
        return new SurveyChoiceTemplatePacket(groupId).send().map(response ->
                SurveyTemplateParser.parse(response.getDataJsonObject()));
    }


    /**
     * 获取消息点赞详情
     */
    public Observable<NoticePraise> fetchNoticePraise(String noticeId, String classroomId) {
        // Parses the praise data and fills its user list from the local members, fetching any that
        // are unknown.
        return new PraiseResultPacket(noticeId).send().map(data -> {
            NoticePraise noticePraise = NoticePraiseParser.parsePraise(data.getDataJsonObject());
            resolvePraiseUsers(noticePraise, classroomId);
            return noticePraise;
        });
    }

    /**
     * Users found by id in the classroom are set on the praise at once; the rest are fetched and
     * announced later on usersSubject.
     */
    private void resolvePraiseUsers(NoticePraise noticePraise, String classroomId) {
        List<CommonPraiseUser> commonPraiseUsers = noticePraise.getCommonPraiseUsers();
        if (!commonPraiseUsers.isEmpty()) {
            List<User> praiseUsers = new ArrayList<>();
            List<String> unKnownUsers = new ArrayList<String>();
            for (CommonPraiseUser item : commonPraiseUsers) {
                User user = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(item.getUserId(), classroomId);
                if (user != null) {
                    praiseUsers.add(user);
                } else {
                    unKnownUsers.add(item.getUserId());
                }
            }
            noticePraise.setPraiseUsers(praiseUsers);
            fetchPraiseUsersFromClassroom(praiseUsers, unKnownUsers, classroomId);
        }
    }

    /**
     * Fetched members are appended to the same list object that was passed to setPraiseUsers. That
     * list is emitted whenever data is non-null, even when no new member came back.
     */
    private void fetchPraiseUsersFromClassroom(final List<User> praiseUsers,
                                               final List<String> unKnownUsers, final String classroomId) {
        if (!unKnownUsers.isEmpty()) {
            final UsersInClassroomRequest request =
                    new UsersInClassroomRequest(classroomId, unKnownUsers);
            new ClassroomMembersPacket(request).send()
                    .subscribe(new ValueListenerBase<ClassroomMembersPacket.ResponseData>() {
                        @Override
                        public void onValue(ClassroomMembersPacket.ResponseData data) {
                            if (data != null) {
                                List<User> users = data.getUsers();
                                if (!users.isEmpty()) {
                                    praiseUsers.addAll(users);
                                }

                                usersSubject.getObserver().onNext(praiseUsers);
                            }
                        }
                    });
        }
    }

    /**
     * 消息点赞
     *
     * @param noticeId
     * @param isPraise 是否点赞 true 点赞 false取消点赞
     */
    public Observable<BooleanResponse> setNoticePraise(String noticeId, boolean isPraise) {
        // Success is read from the data object here, while setReceiptAttitude reads it from the
        // whole response object.
        return new PraisePacket(noticeId, isPraise).send().map(data -> BooleanResponse.getSuccessful(data.getDataJsonObject()));
    }

    /**
     * 设置消息回执态度
     */
    public Observable<BooleanResponse> setReceiptAttitude(String messageId, ReceiptAttitude attitude) {
        return new MessageReceiptPacket(messageId, attitude).send().map(data -> BooleanResponse.getSuccessful(data.getJsonObject()));
    }

    /**
     * 是否有进行中的打卡
     */
    public Observable<BooleanResponse> fetchOpeningPunchcard() {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "portal/user/has-opening-punchcard";
            }
        }.send().map(response -> {
            // A missing "exists" field is read through SafeJson.optBoolean instead of failing the
            // parse.
            boolean exist = SafeJson.optBoolean(response.getDataJsonObject(), "exists");
            // The result is both pushed to observers of the open-punch-card stream and returned to
            // the caller.
            openingPunchcardSubject.getObserver().onNext(new BooleanResponse(exist));
            return new BooleanResponse(exist);
        });
    }

    /**
     * Empties the follow periods, so isOutsidePeriods returns false and nothing is hidden by
     * period until periods are set again.
     */
    public void clearPeriods() {
        followPeriods.clear();
    }

    /**
     * Raw packet. createResponse stores the raw JSON through setPreference400 before parsing, so
     * isCurrentFollow2 and the next construction can read it. afterParse then replaces
     * followPeriods.
     */
    public Observable<WeeklySubjectFollowResponse> fetchWeeklySubjectFollow() {
        return new ServerHttpPacket() {
            @Override
            public HttpResponseData parseResponse(JsonString response) {
                return createResponse(response);
            }

            @Override
            public void afterParse(HttpResponseData data) {
                applyResponse((WeeklySubjectFollowResponse) data);
            }

            @Override
            public String getPath() {
                return "/broadcast/get-weekly-subject-follow/" + getToken2();
            }

            public WeeklySubjectFollowResponse createResponse(JsonString response) {
                CacheManager.getInstance().setPreference400(response.toString());
                return WeeklySubjectFollowResponse.parser(response.toJsonObject());
            }

            public void applyResponse(WeeklySubjectFollowResponse data) {
                // Runs the base afterParse before replacing the periods.
                super.afterParse(data);
                setFollowPeriods(data.getFollows());
            }
        }.send();
    }

    /**
     * Same flow as fetchWeeklySubjectFollow but posts the follow flag; the server's reply replaces
     * the stored response and the periods.
     */
    public Observable<WeeklySubjectFollowResponse> setWeeklySubjectFollow(final boolean follow) {
        return new ServerHttpPacket() {
            @Override
            public HttpResponseData parseResponse(JsonString response) {
                return createResponse(response);
            }

            @Override
            public void afterParse(HttpResponseData data) {
                applyResponse((WeeklySubjectFollowResponse) data);
            }

            @Override
            protected JSONObject getParams() {
                JSONObject params = new JSONObject();
                try {
                    params.put("follow", follow);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return params;
            }

            @Override
            public String getPath() {
                return "/broadcast/set-weekly-subject-follow/" + getToken2();
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            public WeeklySubjectFollowResponse createResponse(JsonString response) {
                CacheManager.getInstance().setPreference400(response.toString());
                return WeeklySubjectFollowResponse.parser(response.toJsonObject());
            }

            public void applyResponse(WeeklySubjectFollowResponse data) {
                super.afterParse(data);
                setFollowPeriods(data.getFollows());
            }
        }.send();
    }

    /**
     * Reads the follow state from the stored response, answering true when nothing is stored.
     */
    public boolean isCurrentFollow2() {
        String cachedFollow = CacheManager.getInstance().getPreference400();
        if (StringUtils.isNotEmpty(cachedFollow)) {
            JsonString jsonString = new JsonString(cachedFollow);
            WeeklySubjectFollowResponse response = WeeklySubjectFollowResponse.parser(jsonString.toJsonObject());
            return response.isCurrentFollow();
        }
        return true;
    }

    /**
     * Used only by the constructor; an empty result leaves followPeriods empty.
     */
    private List<Period> loadCachedFollows() {
        String cachedFollow = CacheManager.getInstance().getPreference400();
        if (StringUtils.isNotEmpty(cachedFollow)) {
            JsonString jsonString = new JsonString(cachedFollow);
            WeeklySubjectFollowResponse response = WeeklySubjectFollowResponse.parser(jsonString.toJsonObject());
            return response.getFollows();
        }
        return Collections.emptyList();
    }

    /**
     * True only when periods exist and none of them contains the timestamp. Example: with a single
     * period from 100 to 200, timestamp 250 gives true and 150 gives false; with no periods the
     * answer is false.
     */
    private boolean isOutsidePeriods(List<Period> periods, long timestamp) {
        if (periods == null || periods.isEmpty()) {
            return false;
        }
        for (Period period : periods) {
            if (period.contains(timestamp)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hides a message only when it has the given category and lies outside every followed period.
     */
    public boolean isFilteredByPeriod(Message message, Message.Category category) {
        return isOutsidePeriods(followPeriods, message.getTimestamp()) && message.getCategory() == category;
    }

    public boolean isFilteredByPeriodCategory(Message message, PeriodsWithFilterCategory periodsWithFilterCategory) {
        return isOutsidePeriods(followPeriods, message.getTimestamp())
                && message.getCategory() == periodsWithFilterCategory.getCategory();
    }

    /**
     * Replaces the periods and emits them with the NEWS_WEEKLY category, so lists can re-filter
     * messages they already show.
     */
    public void setFollowPeriods(List<Period> periods) {
        followPeriods.clear();
        followPeriods.addAll(periods);
        messageSubject.getObserver().onNext(
                MessageFilter.ofPeriods(new PeriodsWithFilterCategory(Message.Category.NEWS_WEEKLY, periods)));
    }

    /**
     * 只保留属于给定分类的消息
     */
    public void retainCategories(List<Message> messages, Message.Category... categories) {
        // No categories means keep everything, not remove everything.
        if (categories.length == 0) {
            return;
        }

        Iterator<Message> iterator = messages.iterator();
        while (iterator.hasNext()) {
            Message message = iterator.next();
            boolean toRemove = true;
            for (Message.Category category : categories) {
                if (category == message.getCategory()) {
                    toRemove = false;
                    break;
                }
            }

            if (toRemove) {
                iterator.remove();
            }
        }
    }

    /**
     * Collects the distinct, non-empty classroom ids of messages that have no classroom object and
     * fetches them in one ClassroomFacade call. It uses the same getPreference2 and getPreference1
     * check as fetchMissingSenders and logs any exception.
     */
    public void fetchMissingClassrooms(List<Message> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        try {
            long userId2 = CacheManager.getInstance().getPreference2();
            long phone = CacheManager.getInstance().getPreference1();
            if (userId2 <= 0 || phone <= 0) {
                return;
            }

            List<String> classroomIds = new ArrayList<>();
            for (Message message : messages) {
                // The contains check keeps each classroom id once; for two messages in the same
                // missing classroom, one id is sent.
                if (message.getClassroom() == null && !message.getClassroomId().isEmpty() &&
                        !classroomIds.contains(message.getClassroomId())) {
                    classroomIds.add(message.getClassroomId());
                }
            }

            if (!classroomIds.isEmpty()) {
                ClassroomFacade.getInstance().fetchClassrooms(classroomIds);
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
    }

    /**
     * requiresToken is false, so the banner list is fetched without the user token.
     */
    public Observable<HomeBannerResponse> fetchHomeBanner() {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.GET;
            }

            @Override
            public String getPath() {
                return "tips/list/0";
            }

            @Override
            public boolean requiresToken() {
                return false;
            }
        }.send().map(responseData -> HomeBannerResponse.parser(responseData.getDataJsonObject()));
    }

    /**
     * Replaces a fixed set of full subject names with their short forms and returns any other name
     * unchanged. The argument must not be null, because switching on a null String throws
     * NullPointerException.
     */
    public String normalizeSubject(String subject) {
        switch (subject) {
            case "\u9053\u5fb7\u4e0e\u6cd5\u6cbb":
                subject = "\u9053\u6cd5";
                break;

            case "\u601d\u60f3\u653f\u6cbb":
                subject = "\u601d\u653f";
                break;

            case "\u5531\u6e38/\u97f3\u4e50":
                subject = "\u5531\u6e38";
                break;

            case "\u4f53\u80b2\u4e0e\u5065\u8eab":
                subject = "\u4f53\u80b2";
                break;

            case "\u4fe1\u606f\u79d1\u6280":
                subject = "\u4fe1\u606f";
                break;

            case "\u52b3\u52a8\u6280\u672f":
                subject = "\u52b3\u52a8";
                break;

            case "\u751f\u547d\u79d1\u5b66":
                subject = "\u81ea\u7136";
                break;

            default:
                break;
        }
        return subject;
    }

    /**
     * Maps a category name to a code (HOMEWORK 0, PUNCHCARD 1, ACTIVITY 2, TOPIC 3) and asks the
     * matching facade or repository to fetch and cache the result. Any other name leaves the code
     * at -1 and does nothing.
     */
    public void routeMessageCategory(String category, String classroomId, String msgId, String appName, String payload) {
        int msgType = -1;
        switch (category) {
            case "PUNCHCARD": {
                msgType = 1;
                break;
            }
            case "HOMEWORK": {
                msgType = 0;
                break;
            }
            case "ACTIVITY": {
                msgType = 2;
                break;
            }
            case "TOPIC": {
                msgType = 3;
                break;
            }
            default:
                break;
        }
        // Switching on the numeric code keeps the string matching and the dispatch separate; -1
        // falls to the empty default.
        switch (msgType) {
            case 0: {
                HomeworkRepository.getInstance().fetchUserHomeworkResult(appName, classroomId, true, true);
                break;
            }
            case 1: {
                PunchCardFacade.getInstance().loadResultCached(msgId, appName, payload, true);
                break;
            }
            case 2: {
                GrowthRecordFacade.getInstance().fetchRecord(classroomId, msgId, appName, true);
                break;
            }
            case 3: {
                TopicMessageManager.getInstance().fetchMessageAndCache(msgId, appName, true);
                break;
            }
            default:
                break;
        }
    }
}
