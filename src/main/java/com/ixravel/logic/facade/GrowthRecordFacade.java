/*
 * Talks to the growth-record and growth-activity services: each public call builds a one-off
 * StatusCheckedPacket subclass that supplies the base URL, path, HTTP method and, where needed,
 * JSON params, then sends it and maps the response JSON into model objects through the parsers.
 * Calls that carry attachments first run MessageContentUploader, and only when it reports success
 * do they send the record, comment or activity request, forwarding its results into an
 * Observable.create emitter. Three relays hold state shared by every caller: comment events built
 * from socket payloads, grouped columns, and single records fetched with notifyAll. CacheManager
 * preference101 keeps the first page of history, and preference203 is read back as the column
 * list.
 */
package com.ixravel.logic.facade;

import com.ixravel.commons.AppConfig;
import com.ixravel.commons.JsonString;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.network.CancellableFuture;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.network.MessageContentUploader;
import com.ixravel.core.network.WithProgress;
import com.ixravel.core.observable.Action;
import com.ixravel.core.observable.Observable;
import com.ixravel.core.observable.Relay;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.core.packet.HttpRequestPacketException;
import com.ixravel.core.packet.StatusCheckedPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.core.response.HttpResponseResult;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.exception.UploadException;
import com.ixravel.logic.http.packet.growing.GrowingPacket;
import com.ixravel.logic.http.packet.parser.AudioParser;
import com.ixravel.logic.http.packet.parser.GrowthColumnParser;
import com.ixravel.logic.http.packet.parser.GrowthHotLabelsParser;
import com.ixravel.logic.http.packet.parser.GrowthLabelParser;
import com.ixravel.logic.http.packet.parser.GrowthRecordCommentParser;
import com.ixravel.logic.http.packet.parser.GrowthTagsParser;
import com.ixravel.logic.http.packet.parser.ListParser;
import com.ixravel.logic.http.packet.parser.UserParser;
import com.ixravel.logic.http.request.DeleteReasonRequest;
import com.ixravel.logic.http.request.activity.ReplyNotificationMessageListRequest;
import com.ixravel.logic.http.request.growth.GrowthCommentRequest;
import com.ixravel.logic.http.request.growth.GrowthGetListRequest;
import com.ixravel.logic.http.request.growth.GrowthInsertRequest;
import com.ixravel.logic.http.request.growth.GrowthPraiseRequest;
import com.ixravel.logic.http.request.growth.InsertGrowthActivityRequest;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.http.response.growth.GrowthActivityResponse;
import com.ixravel.logic.http.response.growth.GrowthHistoryResponse;
import com.ixravel.logic.http.response.growth.GrowthHotLabelsResponse;
import com.ixravel.logic.http.response.growth.GrowthReplyNotificationListResponse;
import com.ixravel.logic.http.response.growth.GrowthTagsResponse;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.growth.GrowthActivity;
import com.ixravel.logic.model.growth.GrowthColumn;
import com.ixravel.logic.model.growth.GrowthRecord;
import com.ixravel.logic.model.growth.GrowthRecordComment;
import com.ixravel.logic.present.CommentBundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared object is reached through getInstance, so the three relays below are shared by
 * every caller that subscribes to its streams.
 */
public class GrowthRecordFacade {

    /**
     * Despite its name, this is not the singleton; it carries the CommentBundle events that
     * onReplyMessage, onReplyMessageWithId and onUnreadCount build from socket data.
     */
    private Relay<CommentBundle> instance = new Relay<>();
    /**
     * Receives column groups only from loadColumns, which pushes a non-empty cache, and from
     * refreshColumns, which pushes a non-empty fetch result.
     */
    private Relay<List<List<GrowthColumn>>> columnsSubject = new Relay<>();
    /**
     * Only fetchRecord pushes here, and only when its notifyAll flag is true.
     */
    private Relay<GrowthRecord> recordSubject = new Relay<>();

    /**
     * Holder idiom: the JVM initializes this nested class on the first getInstance call, so the
     * facade is created lazily and exactly once without explicit locking.
     */
    private static final class InstanceHolder{
        public static final GrowthRecordFacade instance = new GrowthRecordFacade();
    }

    public static GrowthRecordFacade getInstance(){
        return InstanceHolder.instance;
    }

    /**
     * Subscribers see the comment, user-message and unread-count bundles built by the socket
     * handlers further down.
     */
    public Observable<CommentBundle> getEvents(){
        return instance.getObservable().observeOn();
    }

    public Observable<List<List<GrowthColumn>>> getColumnsStream() {
        return columnsSubject.getObservable().observeOn();
    }

    public Observable<GrowthRecord> getRecordStream(){
        return recordSubject.getObservable().observeOn();
    }

    /**
     * No getMethod override here, so the packet's default method is used; the user's token2 is
     * part of the path, and the tags are parsed from the response's data object.
     */
    public Observable<GrowthTagsResponse> getGrowthTags() {
        return new StatusCheckedPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "growthRecord/v2/users/" + getToken2() + "/tags";
            }

            @Override
            protected String getBaseUrl() {
                return getServerConfig().getGrowthServiceUrlRoot();
            }
        }.send().map(data -> GrowthTagsParser.parseGrowthTags(data.getDataJsonObject()));
    }

    /**
     * Unlike getGrowthTags, this parser receives the whole response object rather than its data
     * object, so the parser itself must locate the payload.
     */
    public Observable<GrowthHotLabelsResponse> getHotLabels() {
        return new StatusCheckedPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "growthRecord/v1/users/tags/hot/" + getToken2();
            }

            @Override
            protected String getBaseUrl() {
                return getServerConfig().getGrowthServiceUrlRoot();
            }
        }.send().map(data -> GrowthHotLabelsParser.parseGrowthHotLabels(data.getJsonObject()));
    }

    /**
     * Falls back to an empty response when nothing is cached; otherwise rebuilds the response from
     * the raw first-page body stored by getGrowthRecords or getActivityRecords.
     */
    public GrowthHistoryResponse getCachedHistory(){
        String body = CacheManager.getInstance().getPreference101();
        if (StringUtils.isEmpty(body)) {
            return new GrowthHistoryResponse();
        } else {
            JsonString data = new JsonString(body);
            return new GrowthHistoryResponse(data);
        }
    }

    /**
     * Posts the request body to a path ending in the request model's toString. The raw response is
     * cached only for a first-page request, and the parsed unread count is pushed to MessageFacade
     * under the request's activity id before the result reaches the caller.
     */
    public Observable<GrowthHistoryResponse> getGrowthRecords(GrowthGetListRequest request) {
        return new StatusCheckedPacket<HttpResponseData>(request) {
            @Override
            public String getPath() {
                return "growthRecord/v3/records/" + ((GrowthGetListRequest) request).getModel().toString();
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            protected String getBaseUrl() {
                return getServerConfig().getGrowthServiceUrlRoot();
            }

            @Override
            public void afterParse(HttpResponseData responseData) {
                // A createTime of zero or less marks a request with no paging cursor; createTime 0
                // overwrites the cache, while a request carrying createTime 1500 to load older
                // items leaves the cached first page unchanged.
                if (((GrowthGetListRequest) request).getCreateTime() <= 0) {
                    CacheManager.getInstance().setPreference101(responseData.getJsonObject().toString());
                }
            }
        }.send().map(data -> {
            GrowthHistoryResponse result = new GrowthHistoryResponse(data.getJson());
            //拉取了最新的未读数，缓存下
            MessageFacade.getInstance().setUnreadCount(request.getActivityId(),result.getUnreadCount());
            return result;
        });
    }


    /**
     * Writes the same preference101 key as getGrowthRecords, so getCachedHistory returns whichever
     * first page was loaded last; unlike getGrowthRecords, it does not update the unread count.
     */
    public Observable<GrowthHistoryResponse> getActivityRecords(GrowthGetListRequest request) {
        return new StatusCheckedPacket<HttpResponseData>(request) {

            @Override
            public String getPath() {
                return "growthRecord/activity/members/records/" + getToken2();
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            protected String getBaseUrl() {
                return getServerConfig().getGrowthServiceUrlRoot();
            }

            @Override
            public void afterParse(HttpResponseData responseData) {
                // Same first-page rule as getGrowthRecords: only a request whose createTime is
                // zero or less replaces the cached body.
                if (((GrowthGetListRequest) request).getCreateTime() <= 0) {
                    CacheManager.getInstance().setPreference101(responseData.getJsonObject().toString());
                }
            }
        }.send().map(data -> new GrowthHistoryResponse(data.getJson()));
    }

    /**
     * The request object supplies the body; the result only reflects the status fields of the
     * response, read by BooleanResponse.fromStatusApi.
     */
    public Observable<BooleanResponse> praiseRecord(final GrowthPraiseRequest request) {
        return new StatusCheckedPacket<HttpResponseData>(request) {
            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            protected String getBaseUrl() {
                return getServerConfig().getGrowthServiceUrlRoot();
            }

            @Override
            public String getPath() {
                return "growthRecord/v1/praise";
            }
        }.send().map(data -> BooleanResponse.fromStatusApi(data.getJson()));
    }

    /**
     * Posts the delete-reason request to the growth service and reduces the reply to a status
     * boolean.
     */
    public Observable<BooleanResponse> deleteParentRecord(final DeleteReasonRequest request) {
        return new StatusCheckedPacket<HttpResponseData>(request) {
            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            protected String getBaseUrl() {
                return getServerConfig().getGrowthServiceUrlRoot();
            }

            @Override
            public String getPath() {
                return "growthRecord/v1/deleteParentRecord";
            }
        }.send().map(data -> BooleanResponse.fromStatusApi(data.getJson()));
    }

    /**
     * Runs in two stages. The uploader sends the request's attachments and calls back with a
     * success flag; only on success is the insert posted to the activity service, and its value,
     * completion and error are forwarded to the emitter. The insert's cancel action is added to
     * the disposable, so disposing the subscriber cancels the second request.
     */
    public Observable<GrowthActivity> insertActivity(final InsertGrowthActivityRequest request) {
        return Observable.create((emitter, disposable) -> new MessageContentUploader().upload(request, attachmentUploaded -> {
            if (attachmentUploaded) {
                Action action = new StatusCheckedPacket<HttpResponseData>(request) {
                    @Override
                    protected String getBaseUrl() {
                        return getActivityUrl();
                    }

                    @Override
                    public String getPath() {
                        return "v1/activity/insert";
                    }

                    @Override
                    public HttpRequestClient.Method getMethod() {
                        return HttpRequestClient.Method.POST;
                    }
                }.send().map(data -> new GrowthActivity(data.getDataJsonObject())).subscribe(new ValueListener.ValueListenerBase<GrowthActivity>() {
                    @Override
                    public void onValue(GrowthActivity value) {
                        handleActivity(value);
                    }

                    public void handleActivity(GrowthActivity growthActivity) {
                        emitter.onNext(growthActivity);
                    }

                    @Override
                    public void onComplete() {
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        emitter.onError(e);
                    }
                });
                // Registered after subscribe returns, so a dispose after this point cancels the
                // in-flight insert packet.
                disposable.add(action::cancel);
            } else {
                // An unsuccessful attachment upload ends the stream with code -1 and no insert
                // request is sent.
                emitter.onError(new HttpRequestPacketException(-1, "上传图片失败"));
            }
        }));
    }

    /**
     * Queries one activity for the current user. createTime is added only when positive, so
     * passing 0 sends the query without it; a JSONException is logged and the params built so far
     * are still sent.
     */
    public Observable<GrowthActivityResponse> findActivity(int activityId,long createTime) {
        return new StatusCheckedPacket<HttpResponseData>() {
            @Override
            protected String getBaseUrl() {
                return getActivityUrl();
            }

            @Override
            public String getPath() {
                return "v1/activity/find";
            }

            @Override
            protected JSONObject getParams() {
                JSONObject params = new JSONObject();
                try {
                    if (createTime > 0) {
                        params.put("createTime", createTime);
                    }
                    params.put("activityId", activityId);
                    params.put("userId", Myself.get().getUserId());
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return params;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

        }.send().map(data -> new GrowthActivityResponse(data.getJson()));
    }

    /**
     * Posts the expiry time and record id with the current user's id to the activity service's
     * vote endpoint.
     */
    public Observable<BooleanResponse> insertVote(long recordId ,long expireTime){
        return new StatusCheckedPacket<HttpResponseData>(){

            @Override
            protected String getBaseUrl() {
                return getActivityUrl();
            }

            @Override
            public String getPath() {
                return "v1/vote/insert";
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            protected JSONObject getParams() {
                JSONObject params = new JSONObject();
                try {
                    params.put("expireTime" ,expireTime);
                    params.put("recordId" ,recordId);
                    params.put("userId" , Myself.get().getUserId());
                } catch (JSONException ex) {
                    Logger2.logStackTrace(ex);
                }
                return params;
            }
        }.send().map(data -> BooleanResponse.fromStatusApi(data.getJson()));
    }

    /**
     * The current user is sent as createBy alongside the record and activity ids.
     */
    public Observable<BooleanResponse> deleteActivity(long recordId, long activityId) {
        return new StatusCheckedPacket<HttpResponseData>() {
            @Override
            protected String getBaseUrl() {
                return getActivityUrl();
            }

            @Override
            public String getPath() {
                return "v1/activity/delete";
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            protected JSONObject getParams() {
                JSONObject params = new JSONObject();
                try {
                    params.put("createBy", Myself.get().getUserId());
                    params.put("recordId", recordId);
                    params.put("activityId", activityId);
                } catch (JSONException ex) {
                    Logger2.logStackTrace(ex);
                }
                return params;
            }
        }.send().map(data -> BooleanResponse.fromStatusApi(data.getJson()));
    }

    /**
     * Builds the comment body from the current user, record id and content. targetId is sent only
     * when non-empty and commentedId only when positive, so passing "" and 0 sends just createBy,
     * recordId and content; the created comment is parsed from the response's data object.
     */
    public Observable<GrowthActivity.Comment> insertComment(long recordId, String content, String targetId, long commentedId){
        return new StatusCheckedPacket<HttpResponseData>(){
            @Override
            protected String getBaseUrl() {
                return getActivityUrl();
            }

            @Override
            public String getPath() {
                return "v1/comment/insert";
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            protected JSONObject getParams() {
                JSONObject params = new JSONObject();
                try {
                    params.put("createBy" ,Myself.get().getUserId());
                    params.put("recordId" ,recordId);
                    params.put("content" ,content);
                    if (!StringUtils.isEmpty(targetId)) {
                        params.put("targetId" ,targetId);
                    }
                    if (commentedId > 0) {
                        params.put("commentedId" ,commentedId);
                    }
                } catch (JSONException ex) {
                    Logger2.logStackTrace(ex);
                }
                return params;
            }
        }.send().map(data -> new GrowthActivity.Comment(data.getDataJsonObject()));
    }

    /**
     * Fetches a single activity entry for the current user by record id and parses it from the
     * data object.
     */
    public Observable<GrowthActivity> findActivityOne(long recordId){
        return new StatusCheckedPacket<HttpResponseData>(){
            @Override
            protected String getBaseUrl() {
                return getActivityUrl();
            }

            @Override
            public String getPath() {
                return "v1/activity/findOne";
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            protected JSONObject getParams() {
                JSONObject params = new JSONObject();
                try {
                    params.put("userId" ,Myself.get().getUserId());
                    params.put("recordId" ,recordId);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return params;
            }
        }.send().map(data -> new GrowthActivity(data.getDataJsonObject()));
    }

    /**
     * Emits a stream of progress values: each upload percentage arrives as a WithProgress flagged
     * with hasAttachment, then after a successful upload the insert is posted and its record
     * arrives as the final value at 1.0. When messageId is non-empty, MessageFacade marks that
     * message as participated in after the record is received.
     */
    public Observable<WithProgress<GrowthRecord>> uploadRecord(GrowthInsertRequest request ,final String messageId) {
        return Observable.create((emitter, disposable) -> new MessageContentUploader().upload(request, percent -> {
            WithProgress<GrowthRecord> progress = new WithProgress<>(percent);
            progress.setHasAttachment(true);
            emitter.onNext(progress);
        }, attachmentUploaded -> {
            // If the subscriber was disposed while attachments uploaded, the callback stops here
            // and the insert request is never sent.
            if (disposable.isDisposed()) {
                return;
            }
            if (attachmentUploaded) {
                new StatusCheckedPacket<HttpResponseResult<GrowthRecord>>(request) {
                    @Override
                    public String getPath() {
                        return "growthRecord/v1/insertGrowthRecord";
                    }

                    @Override
                    public HttpRequestClient.Method getMethod() {
                        return HttpRequestClient.Method.POST;
                    }

                    @Override
                    protected String getBaseUrl() {
                        return getServerConfig().getGrowthServiceUrlRoot();
                    }

                    @Override
                    public HttpResponseResult<GrowthRecord> parseResponse(JsonString jsonString) {
                        return toResult(jsonString);
                    }

                    public HttpResponseResult<GrowthRecord> toResult(JsonString jsonString) {
                        HttpResponseResult<GrowthRecord> data = new HttpResponseResult<>();
                        GrowthRecord growthRecord = new GrowthRecord(SafeJson.optJsonObject(jsonString.toJsonObject(), "data"));
                        data.setValue(growthRecord);
                        return data;
                    }
                }.send().map(HttpResponseResult::getValue).subscribe(new ValueListener.ValueListenerBase<GrowthRecord>() {
                    @Override
                    public void onValue(GrowthRecord growthRecord) {
                        handleRecord(growthRecord);
                    }

                    public void handleRecord(GrowthRecord growthRecord) {
                        // Progress 1.0 marks the finished record; earlier emissions carry only
                        // upload percentages and no record.
                        emitter.onNext(new WithProgress<>(1.0, growthRecord));
                        if (StringUtils.isNotEmpty(messageId)) {
                            MessageFacade.getInstance().markParticipate(messageId);
                        }
                    }

                    @Override
                    public void onComplete() {
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        emitter.onError(e);
                    }
                });
            } else {
                emitter.onError(new HttpRequestPacketException(-1, "上传图片失败"));
            }
        }));
    }

    /**
     * Same two-stage flow as uploadRecord, but without progress. Both the upload future and, once
     * started, the comment request's cancel action are added to the disposable, so disposing at
     * either stage stops the work in flight.
     */
    public Observable<GrowthRecordComment> uploadComment(GrowthCommentRequest request) {
        return Observable.create((emitter, disposable) -> {
            // The uploader returns a CancellableFuture here; it is registered with the disposable
            // below, after upload has started.
            CancellableFuture future = new MessageContentUploader().upload(request, attachmentUploaded -> {
                if (disposable.isDisposed()) {
                    return;
                }
                if (attachmentUploaded) {
                    Action action = requestComment(request).subscribe(new ValueListener.ValueListenerBase<GrowthRecordComment>() {
                        @Override
                        public void onValue(GrowthRecordComment growthRecordComments) {
                            handleComment(growthRecordComments);
                        }

                        public void handleComment(GrowthRecordComment comment) {
                            emitter.onNext(comment);
                        }

                        @Override
                        public void onError(Throwable e) {
                            emitter.onError(e);
                        }
                    });
                    disposable.add(action::cancel);
                } else {
                    // A failed attachment upload ends the stream with the shared
                    // UploadException.custom and no comment request is sent.
                    emitter.onError(UploadException.custom);
                }
            });
            disposable.add(future::cancel);
        });
    }

    /**
     * Parses the growthRecordComment object inside data. Audio is read from that comment object,
     * but sender and receiver are read from data itself, and each is set only when its key is
     * present; without a data key the mapper returns null.
     */
    private Observable<GrowthRecordComment> requestComment(GrowthCommentRequest request) {
        return new StatusCheckedPacket<HttpResponseData>(request) {
                @Override
                public HttpRequestClient.Method getMethod() {
                    return HttpRequestClient.Method.POST;
                }

                @Override
                protected String getBaseUrl() {
                    return getServerConfig().getGrowthServiceUrlRoot();
                }

                @Override
                public String getPath() {
                    return "growthRecord/v1/comment";
                }
            }.send().map(data -> {
                JSONObject json = data.getJsonObject();
                if (json.has("data")) {
                    JSONObject dataObject = SafeJson.optJsonObject(json, "data");
                    JSONObject commObject = SafeJson.optJsonObject(dataObject, "growthRecordComment");
                    GrowthRecordComment comment = GrowthRecordCommentParser.parseGrowthRecordComment(commObject);
                    if (SafeJson.hasKey(commObject, "audio")) {
                        comment.setAudio(AudioParser.parseAudio(SafeJson.optJsonObject(commObject, "audio")));
                    }

                    if (SafeJson.hasKey(dataObject, "sender")) {
                        comment.setSender(UserParser.parse(SafeJson.optJsonObject(dataObject, "sender")));
                    }
                    if (SafeJson.hasKey(dataObject, "receiver")) {
                        comment.setReceiver(UserParser.parse(SafeJson.optJsonObject(dataObject, "receiver")));
                    }
                    return comment;
                } else {
                    return null;
                }
            });
    }

    /**
     * Batch counterpart of uploadComment: the same upload-then-request flow and cancellation, but
     * the request goes to the batch endpoint and a list of comments is emitted.
     */
    public Observable<List<GrowthRecordComment>> uploadComments(GrowthCommentRequest request) {
        return Observable.create((emitter, disposable) -> {
            CancellableFuture future = new MessageContentUploader().upload(request, attachmentUploaded -> {
                if (disposable.isDisposed()) {
                    return;
                }
                if (attachmentUploaded) {
                    Action action = requestComments(request).subscribe(new ValueListener.ValueListenerBase<List<GrowthRecordComment>>() {
                        @Override
                        public void onValue(List<GrowthRecordComment> comments) {
                            handleComments(comments);
                        }

                        public void handleComments(List<GrowthRecordComment> comments) {
                            emitter.onNext(comments);
                        }

                        @Override
                        public void onError(Throwable e) {
                            emitter.onError(e);
                        }
                    });
                    disposable.add(action::cancel);
                } else {
                    emitter.onError(UploadException.custom);
                }
            });
            disposable.add(future::cancel);
        });
    }

    /**
     * Reads the list from the data object's key spelled exactly "commnts"; without that key the
     * mapper returns null. Each element is parsed like requestComment, except that sender and
     * receiver are read from the element itself rather than from a shared data object.
     */
    private Observable<List<GrowthRecordComment>> requestComments(GrowthCommentRequest request) {
            return new StatusCheckedPacket<HttpResponseData>(request) {
                @Override
                public HttpRequestClient.Method getMethod() {
                    return HttpRequestClient.Method.POST;
                }

                @Override
                protected String getBaseUrl() {
                    return getServerConfig().getGrowthServiceUrlRoot();
                }

                @Override
                public String getPath() {
                    return "growthRecord/batch/comment";
                }
            }.send().map(data -> {
                JSONObject dataJson = data.getDataJsonObject();
                if (dataJson.has("commnts")) {
                    return ListParser.parse(SafeJson.optJsonArray(dataJson, "commnts"), data1 -> {
                        JSONObject object = SafeJson.optJsonObject(data1, "growthRecordComment");
                        GrowthRecordComment growthRecord = GrowthRecordCommentParser.parseGrowthRecordComment(object);
                        if (SafeJson.hasKey(object, "audio")) {
                            growthRecord.setAudio(AudioParser.parseAudio(SafeJson.optJsonObject(object, "audio")));
                        }
                        if (SafeJson.hasKey(data1, "sender")) {
                            growthRecord.setSender(UserParser.parse(SafeJson.optJsonObject(data1, "sender")));
                        }
                        if (SafeJson.hasKey(data1, "receiver")) {
                            growthRecord.setReceiver(UserParser.parse(SafeJson.optJsonObject(data1, "receiver")));
                        }
                        return growthRecord;
                    });
                } else {
                    return null;
                }
            });
    }

    /**
     * Sends an HTTP DELETE with the record id appended to the path as given.
     */
    public Observable<BooleanResponse> deleteRecord(final String recordId) {
        return new StatusCheckedPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "growthRecord/v1/deleteRecord/" + recordId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.DELETE;
            }

            @Override
            protected String getBaseUrl() {
                return getServerConfig().getGrowthServiceUrlRoot();
            }
        }.send().map(data -> BooleanResponse.fromStatusApi(data.getJson()));
    }

    /**
     * The label is concatenated raw onto the path after token2; the boolean comes from the
     * response status, not from a body field.
     */
    public Observable<BooleanResponse> checkTagUsage(final String label) {
        return new StatusCheckedPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "growthRecord/v1/users/tags/" + getToken2() + "/" + label;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.GET;
            }

            @Override
            protected String getBaseUrl() {
                return getServerConfig().getGrowthServiceUrlRoot();
            }
        }.send().map(data -> BooleanResponse.fromStatusApi(data.getJson()));
    }

    /**
     * Plain fetch that does not push the result to the record stream.
     */
    public Observable<GrowthRecord> getRecord(String userId ,String recordId ,String activityId){
        return fetchRecord(userId, recordId,activityId,false);
    }
    /**
     * Posts userId and recordId, plus activityId when non-empty, and builds the record from the
     * response's data object through the overridden parseResponse.
     */
    public Observable<GrowthRecord> fetchRecord(String userId, String recordId ,String activityId, boolean notifyAll) {
        return new StatusCheckedPacket<HttpResponseResult<GrowthRecord>>() {
                @Override
                public String getPath() {
                    return "growthRecord/v1/oneRecord";
                }

                @Override
                public HttpResponseResult<GrowthRecord> parseResponse(JsonString jsonString) {
                    return toResult(jsonString);
                }

                @Override
                public HttpRequestClient.Method getMethod() {
                    return HttpRequestClient.Method.POST;
                }

                @Override
                protected JSONObject getParams() {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("userId", userId);
                        params.put("recordId", recordId);
                        if (StringUtils.isNotEmpty(activityId)) {
                            params.put("activityId" ,activityId);
                        }
                    } catch (JSONException ex) {
                        Logger2.logStackTrace(ex);
                    }
                    return params;
                }

                @Override
                protected String getBaseUrl() {
                    return getServerConfig().getGrowthServiceUrlRoot();
                }

                public HttpResponseResult<GrowthRecord> toResult(JsonString jsonString) {
                    HttpResponseResult<GrowthRecord> data = new HttpResponseResult<>();
                    GrowthRecord growthRecord = new GrowthRecord(SafeJson.optJsonObject(jsonString.toJsonObject(), "data"));
                    data.setValue(growthRecord);
                    return data;
                }
            }.send().map(result -> {
                GrowthRecord growthRecord = result.getValue();
                // With notifyAll set, every getRecordStream subscriber also receives the fetched
                // record, in addition to the caller.
                if(notifyAll){
                    recordSubject.getObserver().onNext(growthRecord);
                }
                return growthRecord;
            });
    }

    /**
     * Fire-and-forget fetch whose result goes only to the column relay; it does not write the
     * column cache.
     */
    public void refreshColumns(){
        fetchColumns().subscribe(new ValueListener.ValueListenerBase<List<List<GrowthColumn>>>() {
            @Override
            public void onValue(List<List<GrowthColumn>> lists) {
                handleColumns(lists);
            }

            public void handleColumns(List<List<GrowthColumn>> columns) {
                // Null or empty results are dropped, so subscribers keep the last columns they
                // received instead of being cleared.
                if (columns != null && !columns.isEmpty()) {
                    columnsSubject.getObserver().onNext(columns);
                }
            }
        });
    }


    /**
     * Handles a socket reply payload: the comment comes from message.growthRecordReplyMessage, the
     * sender from message.user, and the receiver from message.receiver. Payloads without either
     * key produce no event.
     */
    public void onReplyMessage(JSONObject socketData) {
        if (socketData.has("message")) {
            JSONObject msg = SafeJson.optJsonObject(socketData, "message");
            if (msg.has("growthRecordReplyMessage")) {
                JSONObject growthRecordReplyMessage = SafeJson.optJsonObject(msg, "growthRecordReplyMessage");
                JSONObject sender = SafeJson.optJsonObject(msg, "user");
                JSONObject to = SafeJson.optJsonObject(msg, "receiver");

                GrowthRecordComment comment = GrowthRecordComment.from(growthRecordReplyMessage);
                comment.setSender(parseUser(sender));

                // The receiver is set only when that object exists and has at least one field;
                // otherwise the comment keeps no receiver.
                if (to != null && to.length() > 0) {
                    comment.setReceiver(parseUser(to));
                }
                instance.getObserver().onNext(new CommentBundle(comment));
            }
        }
    }

    /**
     * Lighter variant of onReplyMessage: only the sender and the reply's record id are emitted,
     * and the record id is empty when missing.
     */
    public void onReplyMessageWithId(JSONObject socketData) {
        if (socketData.has("message")) {
            JSONObject msg = SafeJson.optJsonObject(socketData, "message");
            if (msg.has("growthRecordReplyMessage")) {
                JSONObject growthRecordReplyMessage = SafeJson.optJsonObject(msg, "growthRecordReplyMessage");
                JSONObject sender = SafeJson.optJsonObject(msg, "user");
                String recordId = SafeJson.optStringOrEmpty(growthRecordReplyMessage, "recordId");
                CommentBundle.UserMessage userMsg = new CommentBundle.UserMessage(parseUser(sender), recordId);
                instance.getObserver().onNext(new CommentBundle(userMsg));
            }
        }
    }

    /**
     * The socket payload's message field holds the count itself; a missing or non-integer value
     * yields 0, which is still emitted.
     */
    public void onUnreadCount(JSONObject socketData) {
        int count = SafeJson.optIntOrZero(socketData,"message");
        instance.getObserver().onNext(new CommentBundle(count));
    }

    /**
     * Socket user objects may carry their id as userId instead of the field UserParser reads, so
     * an empty parsed id is filled from userId, or left empty if that is missing too.
     */
    private User parseUser(JSONObject json) {
        User user = UserParser.parse(json);
        if (StringUtils.isEmpty(user.getId())) {
            user.setId(SafeJson.optStringOrEmpty(json, "userId"));
        }
        return user;
    }

    /**
     * Posts the current user's id, plus activityId when non-empty, and parses the response's data
     * object; when the response has no data key the mapper returns null.
     */
    public Observable<GrowthReplyNotificationListResponse> listReplyNotifications(final String activityId) {
        return new StatusCheckedPacket<HttpResponseData>() {
                @Override
                protected JSONObject getParams() {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("userId", Myself.get().getUserId());
                        if(!StringUtils.isEmpty(activityId)){
                            params.put("activityId" ,activityId);
                        }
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
                protected String getBaseUrl() {
                    return getServerConfig().getGrowthServiceUrlRoot();
                }

                @Override
                public String getPath() {
                    return "growthRecord/v2/replyMessageRecords";
                }

            }.send().map((data) -> {
                JSONObject json = unwrapData(data.getJsonObject());
                if (json != null) {
                    return new GrowthReplyNotificationListResponse(json);
                }
                return null;
            });
    }

    /**
     * Same response handling as listReplyNotifications, but the paging request object supplies the
     * body.
     */
    public Observable<GrowthReplyNotificationListResponse> moreReplyNotifications(final ReplyNotificationMessageListRequest req) {
        return new StatusCheckedPacket<HttpResponseData>(req) {
                @Override
                public HttpRequestClient.Method getMethod() {
                    return HttpRequestClient.Method.POST;
                }

                @Override
                protected String getBaseUrl() {
                    return getServerConfig().getGrowthServiceUrlRoot();
                }

                @Override
                public String getPath() {
                    return "growthRecord/v1/moreReplyMessageRecords";
                }

            }.send().map((data) -> {
                JSONObject json = unwrapData(data.getJsonObject());
                if (json != null) {
                    return new GrowthReplyNotificationListResponse(json);
                }
                return null;
            });
    }

    /**
     * Returns the data object if the key exists, otherwise null; callers map null straight through
     * as their result.
     */
    private JSONObject unwrapData(JSONObject json) {
        if (json.has("data")) {
            return SafeJson.optJsonObject(json, "data");
        }
        return null;
    }

    /**
     * recordId is left out of the body when empty, so the request then carries an empty JSON
     * object; the data array is parsed by GrowthRecordComment.parseList.
     */
    public Observable<List<GrowthRecordComment>> getRecordComments(final String recordId) {
        return new StatusCheckedPacket<HttpResponseData>() {

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            protected JSONObject getParams() {
                JSONObject params = new JSONObject();
                try {
                    if (!StringUtils.isEmpty(recordId)) {
                        params.put("recordId", recordId);
                    }
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return params;
            }

            @Override
            protected String getBaseUrl() {
                return getServerConfig().getGrowthServiceUrlRoot();
            }

            @Override
            public String getPath() {
                return "growthRecord/v1/comments";
            }
        }.send().map(data -> {
            JSONArray array = SafeJson.optJsonArray(data.getJsonObject(), "data");
            return GrowthRecordComment.parseList(array);
        });
    }

    /**
     * Mirrors listReplyNotifications' parameters, the current user and an optional activityId, but
     * only reports the response status.
     */
    public Observable<BooleanResponse> clearReplyNotifications(final String activityId) {
        return new StatusCheckedPacket<HttpResponseData>() {

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            protected JSONObject getParams() {
                JSONObject params = new JSONObject();
                try {
                    params.put("userId", Myself.get().getUserId());
                    if (!StringUtils.isEmpty(activityId)) {
                        params.put("activityId" ,activityId);
                    }
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return params;
            }

            @Override
            protected String getBaseUrl() {
                return getServerConfig().getGrowthServiceUrlRoot();
            }

            @Override
            public String getPath() {
                return "growthRecord/v1/clearReplyMessageRecords";
            }

        }.send().map(data -> BooleanResponse.fromStatusApi(data.getJson()));
    }

    /**
     * No method override, so the packet's default method is used with userId and recordId in the
     * path. Returns false when the data object has no delete key or its value is not a boolean.
     */
    public Observable<Boolean> checkDeletePermission(String recordId ,final String userId) {
        return new StatusCheckedPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "growthRecord/v1/permissions/" + userId + "/" + recordId;
            }

            @Override
            protected String getBaseUrl() {
                return getServerConfig().getGrowthServiceUrlRoot();
            }
        }.send().map(data -> {
            JSONObject json = data.getDataJsonObject();
                if (!SafeJson.hasKey(json, "delete")) {
                    return false;
                } else {
                    return json.optBoolean("delete", false);
                }
        });
    }

    /**
     * Activity endpoints take their base URL from AppConfig's server config, while growth-record
     * endpoints use the packet's getServerConfig.
     */
    private String getActivityUrl() {
        return AppConfig.instance.serverConfig().getGrowthActivityUrl();
    }

    /**
     * Sends an HTTP DELETE with the comment id appended to the path as given.
     */
    public Observable<BooleanResponse> deleteComment(final String commentId) {
        return new StatusCheckedPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "growthRecord/v1/deleteComment/" + commentId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.DELETE;
            }

            @Override
            protected String getBaseUrl() {
                return getServerConfig().getGrowthServiceUrlRoot();
            }
        }.send().map(data -> BooleanResponse.fromStatusApi(data.getJson()));
    }

    /**
     * Adds a tag under the user's token2 path. The name is omitted when empty, while leaf is
     * always true; the created label is parsed from the data object.
     */
    public Observable<GrowthTagsResponse.GrowthLabel> addTag(final String tag){
        return new StatusCheckedPacket<HttpResponseData>(){

            @Override
            public String getPath() {
                return "growthRecord/v1/users/tags/" + getToken2();
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            protected JSONObject getParams() {
                JSONObject params = new JSONObject();
                try {
                    if (!StringUtils.isEmpty(tag)) {
                        params.put("name", tag);
                    }
                    params.put("leaf" , true);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return params;
            }

            @Override
            protected String getBaseUrl() {
                return getServerConfig().getGrowthServiceUrlRoot();
            }

        }.send().map(data -> GrowthLabelParser.parseGrowthLabel(data.getDataJsonObject()));
    }


    /**
     * All four ids go into the path: the record, class_hxid, the record owner's userId, and
     * finally the current user's id.
     */
    public Observable<BooleanResponse> teacherDeleteRecord(final String recordId ,final String class_hxid,final String userId){
        return new StatusCheckedPacket<HttpResponseData>(){

            @Override
            public String getPath() {
                return "growthRecord/v1/teacherDeleteRecord/" + recordId + "/" + class_hxid + "/" + userId + "/" + Myself.get().getUserId();
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.DELETE;
            }

            @Override
            protected String getBaseUrl() {
                return getServerConfig().getGrowthServiceUrlRoot();
            }
        }.send().map(data -> BooleanResponse.fromStatusApi(data.getJson()));
    }


    /**
     * Pushes the cached columns, when non-empty, to the relay before any network call, then
     * returns the fetch Observable. The fetched result goes only to this caller's subscriber and
     * is not pushed to the relay, unlike refreshColumns.
     */
    public Observable<List<List<GrowthColumn>>> loadColumns() {
        List<List<GrowthColumn>> cached = getCachedColumns();
        if (!cached.isEmpty()) {
            columnsSubject.getObserver().onNext(cached);
        }
        return fetchColumns();
    }

    /**
     * GrowingPacket supplies the endpoint; the data array is grouped into one inner list per group
     * id.
     */
    private Observable<List<List<GrowthColumn>>> fetchColumns() {
        return new GrowingPacket().send().map(data ->
            GrowthColumnParser.groupByGroupId(data.getDataJsonArray()));
    }

    /**
     * Reads the raw response body stored under preference203 and groups its data array the same
     * way fetchColumns does; an empty cache yields a new empty list rather than null.
     */
    public List<List<GrowthColumn>> getCachedColumns(){
        String responseBody = CacheManager.getInstance().getPreference203();
        if (StringUtils.isNotEmpty(responseBody)) {
            JsonString jsonString = new JsonString(responseBody);
            JSONArray data = SafeJson.optJsonArray(jsonString.toJsonObject(), "data");
            return GrowthColumnParser.groupByGroupId(data);
        } else {
            return new ArrayList<>();
        }
    }
}
