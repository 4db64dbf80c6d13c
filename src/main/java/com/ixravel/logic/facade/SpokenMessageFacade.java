/*
 * Handles the spoken-homework message list: fetching pages from the server, refreshing expired
 * receipt statistics, marking a message joined or unjoined, and fetching an example video. Fetched
 * pages pass through loadReceipts, which requests statistics only for expired receipts, writes
 * them into the cache through saveReceipts, and on completion broadcasts a MessageFilter of the
 * updated ids on MessageFacade's message subject. markJoined and markUnjoined rewrite the cached
 * copy of one message and broadcast it on the same subject. All shared state lives in CacheManager
 * and MessageFacade, not in this singleton.
 */
package com.ixravel.logic.facade;

import com.ixravel.commons.Logger2;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.commons.JsonConverter;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.observable.Observable;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.db.entity.MessageCacheTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.http.packet.messsagepanel.GetMessagesReceiptStatisticsPacket;
import com.ixravel.logic.http.packet.parser.SpokenHomepageResponseParser;
import com.ixravel.logic.http.packet.parser.VideoParser;
import com.ixravel.logic.http.packet.parser.classroom.MessageCacheMapper;
import com.ixravel.logic.http.response.SpokenHomepageResponse;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.Video;
import com.ixravel.logic.present.MessageFilter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpokenMessageFacade {


    /**
     * lastTime is sent to the server together with a fixed pageSize of 10; the parsed list is
     * checked for expired receipts before the response is returned.
     */
    public Observable<SpokenHomepageResponse> fetchMessageList(long lastTime) {
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            protected JSONObject getParams() {
                JSONObject params = new JSONObject();

                try {
                    params.put("lastTime", lastTime);
                    params.put("pageSize", 10);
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
            public String getPath() {
                return "homework/aispeech/message/list";
            }
        }.send().map(responseData -> {
            final JSONObject data = SafeJson.optJsonObject(responseData.getJsonObject(), "data");

            SpokenHomepageResponse response = SpokenHomepageResponseParser.parse(data);

            // loadReceipts subscribes and returns at once; when statistics arrive, the Message
            // objects from response.getList() are updated in place, so a caller may see receipts
            // change after it received the response.
            loadReceipts(response.getList());

            return response;
        });
    }

    /**
     * Collects the ids of messages whose receipt has expired and makes no request when there are
     * none. Example: of three messages where only the second is expired, one id is sent.
     */
    void loadReceipts(List<Message> messages) {
        List<String> messageIds = new ArrayList<>();
        for(Message msg : messages) {
            if (!msg.isReceiptExpired()) {
                continue;
            }

            messageIds.add(msg.getId());
        }

        if (messageIds.isEmpty()) {
            return;
        }

        // 更新的结果标识
        List<String> updatedMessages = new ArrayList<>();

        new GetMessagesReceiptStatisticsPacket(messageIds).send().subscribe(new ValueListener.ValueListenerBase() {
            @Override
            public void onValue(Object res) {
                onReceiptsLoaded((GetMessagesReceiptStatisticsPacket.ResponseData)res);
            }

            public void onReceiptsLoaded(GetMessagesReceiptStatisticsPacket.ResponseData res) {
                // 处理新的结果，同时更新缓存
                for (Message message : messages) {
                    // Messages without a receipt in the response keep their previous receipt and
                    // are left out of updatedMessages.
                    if (res.getReceipt(message.getId()) != null) {
                        message.setReceipt(res.getReceipt(message.getId()));
                        updatedMessages.add(message.getId());
                    }
                }
                // The whole list is saved, including messages that were not expired; saveReceipts
                // writes a receipt only into rows whose Message has a non-null one.
                SpokenMessageFacade.this.saveReceipts(messages);
            }

            @Override
            public void onComplete() {
                // An empty list means no receipt changed, so no MessageFilter is broadcast.
                if (!updatedMessages.isEmpty()) {
                    // 通知回执有更新的消息
                    final MessageFilter filter = new MessageFilter(updatedMessages);
                    MessageFacade.getInstance().getMessageSubject().getObserver().onNext(filter);

                }
            }
        });
    }

    /**
     * Does nothing for an empty id or a message missing from the cache. Otherwise the cached
     * message is reset to zero unread, marked joined by the current user, stamped with the current
     * time as send time and saved, and only after the save is it broadcast and its receipt
     * statistics reloaded through MessageFacade.
     */
    public void markJoined(String mid) {
        if (StringUtils.isEmpty(mid)) {
            return;
        }

        MessageCacheTable cache = CacheManager.getInstance().getMessageById(mid);
        if (cache == null) {
            return;
        }

        Message message = Message.from(cache);
        message.setUnreadCount(0);
        // Messages without a HomeworkView still get their unread count reset and send time
        // updated; only the join fields are skipped.
        if (message.getHomeworkView() != null) {
            message.getHomeworkView().setJoinUserId(Myself.get().getUserId());
            message.getHomeworkView().setJoind(true);
            message.getHomeworkView().setStatus("Joined");
        }

        long currentTime = System.currentTimeMillis();
        CacheManager.getInstance().saveSendTime(mid, currentTime);

        MessageCacheTable messageCache = MessageCacheMapper.fromMessage(message);
        CacheManager.getInstance().saveMessage(messageCache);

        // 广播
        MessageFilter filter = MessageFilter.ofMessage(message);
        MessageFacade.getInstance().getMessageSubject().getObserver().onNext(filter);

        MessageFacade.getInstance().loadReceiptStatistics(message);

    }

    /**
     * Same steps and order as markJoined, but sets joined to false and status to UnJoin; the join
     * user id is still set to the current user.
     */
    public void markUnjoined(String mid) {
        if (StringUtils.isEmpty(mid)) {
            return;
        }

        MessageCacheTable cache = CacheManager.getInstance().getMessageById(mid);
        if (cache == null) {
            return;
        }

        Message message = Message.from(cache);
        message.setUnreadCount(0);
        if (message.getHomeworkView() != null) {
            message.getHomeworkView().setJoinUserId(Myself.get().getUserId());
            message.getHomeworkView().setJoind(false);
            message.getHomeworkView().setStatus("UnJoin");
        }

        long currentTime = System.currentTimeMillis();
        CacheManager.getInstance().saveSendTime(mid, currentTime);

        MessageCacheTable messageCache = MessageCacheMapper.fromMessage(message);
        CacheManager.getInstance().saveMessage(messageCache);

        // 广播
        MessageFilter filter = MessageFilter.ofMessage(message);
        MessageFacade.getInstance().getMessageSubject().getObserver().onNext(filter);

        MessageFacade.getInstance().loadReceiptStatistics(message);
    }


    /**
     * 获取示例视频
     */
    public Observable<Video> fetchExampleVideo() {
        // A GET with no params; the data object of the response is handed to VideoParser.
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "aispeech/example/video";
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.GET;
            }
        }.send().map(responseData -> {
            final JSONObject data = SafeJson.optJsonObject(responseData.getJsonObject(), "data");

            return VideoParser.parseVideo(data);
        });
    }

    /**
     * Loads the cached rows for all given ids, copies each Message's receipt as JSON into its
     * matching row, and saves every loaded row in one saveMessagesInTx call. Matching is a nested
     * scan, so the cost is rows times messages. Returns early when none of the ids is cached.
     */
    public void saveReceipts(List<Message> messages) {
        List<String> ids = new ArrayList<>(messages.size());
        for(Message msg : messages) {
            ids.add(msg.getId());
        }
        List<MessageCacheTable> msgs = CacheManager.getInstance().getMessagesByIds(ids);
        if (msgs.isEmpty()) {
            return;
        }

        for(MessageCacheTable cacheTable : msgs) {
            for(Message msg : messages) {
                if (StringUtils.equals(cacheTable.getId(), msg.getId()) && msg.getReceipt() != null) {
                    cacheTable.setReceipt(JsonConverter.toJsonFromBean(msg.getReceipt()).toString());
                    // break stops at the first match; if the list holds an id twice, the first
                    // Message with a non-null receipt for it wins.
                    break;
                }
            }
        }

        CacheManager.getInstance().saveMessagesInTx(msgs);
    }

    /*** Singleton Objects ***/

    private SpokenMessageFacade() {
    }

    /**
     * Holder idiom: the singleton is created on the first getInstance call.
     */
    private static final class InstanceHolder {
        public static final SpokenMessageFacade INSTANCE = new SpokenMessageFacade();
    }

    public static SpokenMessageFacade getInstance() {
        return InstanceHolder.INSTANCE;
    }

}
