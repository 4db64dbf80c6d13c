/*
 * Turns classroom push payloads and server calls about comments, replies, activities and templates
 * into observable results. Push handlers check the ids, look up the sender through
 * ClassroomUserFacade, publish a CommentDraft2 on the shared relay and adjust MessageFacade's
 * unread count. Fetch methods build one-off ServerHttpPacket subclasses whose path embeds
 * getToken2() and an id, then map the response JSON into response objects; message lists also get
 * their users resolved. On success, the two activity updaters rewrite the cached message through
 * CacheManager and republish it on MessageFacade's subject.
 */
package com.ixravel.logic.facade;

import static com.ixravel.commons.StringUtils.isNotEmpty;

import com.ixravel.commons.Logger2;
import com.ixravel.commons.SafeJson;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.observable.Observable;
import com.ixravel.core.observable.Relay;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.db.entity.MessageCacheTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.http.packet.activity.ActivityChoiceTemplatePacket;
import com.ixravel.logic.http.packet.activity.ActivityListTemplatePacket;
import com.ixravel.logic.http.packet.parser.CommonTemplateParser;
import com.ixravel.logic.http.packet.parser.classroom.MessageCacheMapper;
import com.ixravel.logic.http.request.UsersInClassroomRequest;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.http.response.MessageTemplateResponse;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.activity.ActivityRecordComment;
import com.ixravel.logic.model.punch.CommentMsgListResponse;
import com.ixravel.logic.model.punch.CommentReplyMessage;
import com.ixravel.logic.model.template.CommonTemplate;
import com.ixravel.logic.present.CommentDraft2;
import com.ixravel.logic.present.MessageFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassroomMessageFacade {

    /**
     * Shared by all three push handlers: every draft they build goes out through this relay's
     * observer.
     */
    private Relay<CommentDraft2> messageSubject;

    public ClassroomMessageFacade() {
        messageSubject = new Relay<>();
    }

    /**
     * Returns the relay's stream routed through a no-argument observeOn(). Callers never get the
     * observer side, so only the push handlers in this class publish to it.
     */
    public Observable<CommentDraft2> observeMessages(){
        return this.messageSubject
                .getObservable()
                .<CommentDraft2>observeOn();
    }

    /**
     * recordId comes from the nested "comment" object, not the top level. A draft is published
     * only when the sender is known in the given classroom. The unread count for the message id
     * still rises by one whenever the record, message and sender ids are all non-empty, known
     * sender or not. classroomId itself is not checked for emptiness.
     */
    public void handleCommentPush(JSONObject jsonObject){
        String classroomId = SafeJson.optStringOrEmpty(jsonObject,"classroomId");
        String messageId = SafeJson.optStringOrEmpty(jsonObject,"id");
        String senderId = SafeJson.optStringOrEmpty(jsonObject,"senderId");
        ActivityRecordComment comment = ActivityRecordComment.from(SafeJson.optJsonObject(jsonObject, "comment"));
        String recordId = comment.getRecordId();
        if(isNotEmpty(recordId) && isNotEmpty(messageId) && isNotEmpty(senderId)){
            if(ClassroomUserFacade.getInstance()
                    .getUserByIdAndClassroom(senderId, classroomId) != null) {
                messageSubject.getObserver().onNext(new CommentDraft2(messageId, recordId, comment));
            }
            MessageFacade.getInstance().changeUnreadCount(messageId, 1);
        }
    }


    /**
     * Uses the same id gate as handleCommentPush, but recordId is read from the top level and the
     * draft carries the resolved User instead of a parsed comment.
     */
    public void handleReplyPush(JSONObject jsonObject){
        String classroomId = SafeJson.optStringOrEmpty(jsonObject,"classroomId");
        String senderId = SafeJson.optStringOrEmpty(jsonObject,"senderId");
        String messageId = SafeJson.optStringOrEmpty(jsonObject,"id");
        String recordId = SafeJson.optStringOrEmpty(jsonObject,"recordId");
        if(isNotEmpty(recordId) && isNotEmpty(messageId) && isNotEmpty(senderId)){
            User user = ClassroomUserFacade.getInstance()
                    .getUserByIdAndClassroom(senderId, classroomId);
            if(user != null) {
                messageSubject.getObserver().onNext(new CommentDraft2(messageId, recordId, user));
            }
            MessageFacade.getInstance().changeUnreadCount(messageId, 1);
        }
    }

    /**
     * There is no user lookup here: the draft is built from the raw senderId string, and the
     * unread count drops by one instead of rising. For example, a comment push followed by an
     * unlike push with the same id nets zero.
     */
    public void handleUnlikePush(JSONObject jsonObject){
        String classroomId = SafeJson.optStringOrEmpty(jsonObject,"classroomId");
        String senderId = SafeJson.optStringOrEmpty(jsonObject,"senderId");
        String messageId = SafeJson.optStringOrEmpty(jsonObject,"id");
        String recordId = SafeJson.optStringOrEmpty(jsonObject,"recordId");
        if(isNotEmpty(recordId) && isNotEmpty(messageId) && isNotEmpty(senderId)){
            messageSubject.getObserver().onNext(new CommentDraft2(messageId,recordId,senderId));
            MessageFacade.getInstance().changeUnreadCount(messageId, -1);
        }
    }

    /**
     * Holder idiom: the JVM creates the instance once, thread-safely, the first time getInstance
     * touches this class. The public constructor still lets callers build separate facades, each
     * with its own relay.
     */
    private static final class ClassroomMessageHolder{
        public static final ClassroomMessageFacade instance = new ClassroomMessageFacade();
    }

    public static ClassroomMessageFacade getInstance(){
        return ClassroomMessageHolder.instance;
    }

    /**
     * Sends a GET for the unread list, resolves sender and receiver users, then clears the unread
     * marker for the requested classroom. Clearing runs inside the map step after parsing and
     * resolving, so an exception thrown by either of those leaves the unread state untouched.
     */
    public Observable<CommentMsgListResponse> fetchUnreadMessages(String classroomId){
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "growth/views/unread/message/" + getToken2() + "/" + classroomId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.GET;
            }

        }.toObservable()
                .map(t -> {
                    CommentMsgListResponse response = CommentMsgListResponse.parse(t.getDataJsonObject());
                    // The follow-up user fetch uses the classroom id reported in the response,
                    // while clearUnread below uses the caller's id.
                    resolveUsers(response.getClassroomId(),response.getList());
                    MessageFacade.getInstance().clearUnread(classroomId);
                    return response;
                });
    }

    /**
     * Pages through read messages: size is fixed at 10 and the timestamp goes in the query string.
     * For example, classroom c1 and timestamp 0 give a path ending /c1?size=10&timestamp=0. There
     * is no method override, so the packet's default method applies, and unread state is left
     * alone.
     */
    public Observable<CommentMsgListResponse> fetchReadMessages(String classroomId,long timestamp){
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "growth/views/read/message/"+ getToken2() +"/"+ classroomId+"?size=10&timestamp="+timestamp;
            }
        }.toObservable()
                .map(t -> {
                    CommentMsgListResponse response = CommentMsgListResponse.parse(t.getDataJsonObject());
                    resolveUsers(response.getClassroomId(),response.getList());
                    return response;
                });
    }

    /**
     * Attaches User objects to each message's sender and receiver in place. Lookups use each
     * message's own classroom id. Anyone not found gets a bare User holding only the id, and that
     * id is queued for one batch fetch under the classroomId argument. Ids are not de-duplicated:
     * an unknown sender B on two messages plus an unknown receiver C give needQuery [B, B, C].
     * This method does not swap the bare users for fetched ones.
     */
    private void resolveUsers(String classroomId,List<CommentReplyMessage> messages){
        List<String> needQuery = new ArrayList<>();

        for(CommentReplyMessage message : messages){
            // An empty sender id skips the lookup and leaves the message's sender as it was;
            // receivers below follow the same rule.
            if(isNotEmpty(message.getSenderId())) {
                User user = ClassroomUserFacade.getInstance()
                        .getUserByIdAndClassroom(message.getSenderId(), message.getClassroomId());
                if (user != null) {
                    message.setSender(user);
                } else {
                    User queryUser = new User();
                    queryUser.setId(message.getSenderId());
                    message.setSender(queryUser);
                    needQuery.add(message.getSenderId());
                }
            }
            if(isNotEmpty(message.getReceiverId())) {
                User receiver = ClassroomUserFacade.getInstance()
                        .getUserByIdAndClassroom(message.getReceiverId(), message.getClassroomId());
                if (receiver != null) {
                    message.setReceiver(receiver);
                } else {
                    User queryUser = new User();
                    queryUser.setId(message.getReceiverId());
                    message.setReceiver(queryUser);
                    needQuery.add(message.getReceiverId());
                }
            }
        }

        // No request is made when every sender and receiver resolved locally; the fetch call's
        // return value is not used here.
        if(!needQuery.isEmpty()){
            ClassroomFacade.getInstance()
                    .fetchUsersInClassroom(new UsersInClassroomRequest(classroomId, needQuery));
        }
    }

    /**
     * Sends a DELETE; unlike most paths in this class, this one starts with a slash. The success
     * flag is read from the whole response JSON via fromCodeApi, not from its data object.
     */
    public Observable<BooleanResponse> clearMessages(String classroomId){
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "/growth/empty/messages/"+ getToken2() +"/"+ classroomId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.DELETE;
            }
        }.toObservable()
                .map(t -> BooleanResponse.fromCodeApi(t.getJsonObject()));
    }

    public Observable<BooleanResponse> updateActivityOpen(final String activityId, final boolean open){
        return new ServerHttpPacket<HttpResponseData>() {

            // The body is {"open": open}. A JSONException is only logged, and the possibly empty
            // object is still sent.
            @Override
            protected JSONObject getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("open",open);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return jsonObject;
            }

            @Override
            public String getPath() {
                return "/activity/modify/open/"+ getToken2() +"/"+activityId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            // Runs with the parsed response. Only on success, and only when the activity's message
            // is cached and has an activity, it updates the cache and republishes the message as a
            // one-item MessageFilter on MessageFacade's subject.
            @Override
            public void afterParse(HttpResponseData data) {
                BooleanResponse response = BooleanResponse.fromCodeApi(data.getJsonObject());
                if(response.isSuccessful()){
                    MessageCacheTable messageCacheTable = CacheManager.getInstance().getMessageById(activityId);
                    if(messageCacheTable != null){
                        Message message = Message.from(messageCacheTable);
                        if(message.getActivity() != null){
                            message.getActivity().setOpen(open);
                            // Cache row to Message, edit, then a new cache row: the row read above
                            // is not modified in place.
                            MessageCacheTable messageCacheTable1 = MessageCacheMapper.fromMessage(message);

                            CacheManager.getInstance().saveMessage(messageCacheTable1);
                            MessageFacade.getInstance().getMessageSubject().getObserver().onNext(MessageFilter.ofMessages(Collections.singletonList(message)));
                        }
                    }
                }
            }
        }.toObservable()
                .map(t -> BooleanResponse.fromCodeApi(t.getJsonObject()));
    }

    //update扩展时间
    public Observable<BooleanResponse> updateActivityExpireTime(final String activityId, final long expireTime){
        // Sends a PUT with the expiry value as the last path segment, so activity a1 and 5000 give
        // a path ending /a1/5000. afterParse mirrors updateActivityOpen but sets the expire time.
        // The returned BooleanResponse is built by its constructor from the raw JSON, not by
        // fromCodeApi.
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "activity/expiretime/"+ getToken2() +"/"+activityId+"/"+expireTime;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.PUT;
            }

            @Override
            public void afterParse(HttpResponseData data) {
                BooleanResponse response = BooleanResponse.fromCodeApi(data.getJsonObject());
                if(response.isSuccessful()){
                    MessageCacheTable messageCacheTable = CacheManager.getInstance().getMessageById(activityId);
                    if(messageCacheTable != null){
                        Message message = Message.from(messageCacheTable);
                        if(message.getActivity() != null){
                            message.getActivity().setExpireTime(expireTime);
                            MessageCacheTable messageCacheTable1 = MessageCacheMapper.fromMessage(message);

                            CacheManager.getInstance().saveMessage(messageCacheTable1);
                            MessageFacade.getInstance().getMessageSubject().getObserver().onNext(MessageFilter.ofMessages(Collections.singletonList(message)));
                        }
                    }
                }
            }
        }.toObservable().map(t-> new BooleanResponse(t.getJson()));
    }

    /**
     * Sends a POST with no body parameters; the result is read from the full response JSON.
     */
    public Observable<BooleanResponse> batchPraise(String classroomId){
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "growth/batch/praise/" + getToken2() +"/"+ classroomId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.toObservable()
                .map(t -> BooleanResponse.fromCodeApi(t.getJsonObject()));
    }

    //拉取活动模板列表
    public Observable<MessageTemplateResponse> fetchMessageTemplates(){
        // Request details live in ActivityListTemplatePacket; only the response's data object
        // reaches the parser.
        return new ActivityListTemplatePacket().toObservable()
                .map(dataData -> MessageTemplateResponse.parser(dataData.getDataJsonObject()));
    }

    //拉取模板详情
    public Observable<CommonTemplate> fetchCommonTemplate(String templateId){
        // The template id is passed to ActivityChoiceTemplatePacket, and the data object of the
        // response is parsed into a CommonTemplate.
        return new ActivityChoiceTemplatePacket(templateId).toObservable()
                .map(dataData -> CommonTemplateParser.parseCommonTemplate(dataData.getDataJsonObject()));
    }

}
