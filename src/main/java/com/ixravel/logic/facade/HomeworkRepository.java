/*
 * Homework client logic, reached through the singleton from getInstance, that sends homework
 * requests to the server and keeps the locally cached homework messages in step with the results.
 * Most public methods build an anonymous ServerHttpPacket with its path, HTTP method and body,
 * call send(), and map the response into a model object. Several of them also load the cached
 * Message for a homework id from CacheManager, change its Homework view, save it back through
 * MessageCacheMapper and push it to MessageFacade's message subject so message lists refresh. Six
 * private Relay fields carry homework events, such as socket updates, status, marks and results,
 * to observers through the getters. Methods that carry attachments first run
 * MessageContentUploader and send the server request only after the upload reports success,
 * emitting WithProgress values and moving the cancel hook from the upload to the request.
 */
package com.ixravel.logic.facade;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.network.CancellableFuture;
import com.ixravel.core.network.HttpRequestClient.Method;
import com.ixravel.core.network.MessageContentUploader;
import com.ixravel.core.network.WithProgress;
import com.ixravel.core.observable.Observable;
import com.ixravel.core.observable.Relay;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.core.packet.HttpRequestPacketException;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.core.response.HttpResponseResult;
import com.ixravel.db.entity.MessageCacheTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.exception.UploadException;
import com.ixravel.logic.http.packet.parser.CommonTemplateParser;
import com.ixravel.logic.http.packet.parser.HomeworkCommentParser;
import com.ixravel.logic.http.packet.parser.HomeworkResultCountParser;
import com.ixravel.logic.http.packet.parser.HomeworkResultListParser;
import com.ixravel.logic.http.packet.parser.HomeworkResultParser;
import com.ixravel.logic.http.packet.parser.ListParser;
import com.ixravel.logic.http.packet.parser.UpsetExtraHomeworkResponseParser;
import com.ixravel.logic.http.packet.parser.classroom.MessageCacheMapper;
import com.ixravel.logic.http.request.CommentDeleteRequest;
import com.ixravel.logic.http.request.HomeworkResultCountRequest;
import com.ixravel.logic.http.request.HomeworkResultMarkRequest;
import com.ixravel.logic.http.request.HomeworkResultRequest;
import com.ixravel.logic.http.request.TestPaperHomeworkResultRequest;
import com.ixravel.logic.http.request.UpsetExtraHomeworkRequest;
import com.ixravel.logic.http.request.UsersInClassroomRequest;
import com.ixravel.logic.http.request.message.CommentRequest;
import com.ixravel.logic.http.request.message.HomeworkResultListRequest;
import com.ixravel.logic.http.request.message.HomeworkStatusRequest;
import com.ixravel.logic.http.response.AiSpeechTemplateResponse;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.http.response.ChivoxSignResponse;
import com.ixravel.logic.http.response.HomeworkComment;
import com.ixravel.logic.http.response.HomeworkReceiptResponse;
import com.ixravel.logic.http.response.HomeworkResultCountResponse;
import com.ixravel.logic.http.response.HomeworkResultListResponse;
import com.ixravel.logic.http.response.MessageTemplateResponse;
import com.ixravel.logic.http.response.SingSoundSignResponse;
import com.ixravel.logic.http.response.UpsetExtraHomeworkResponse;
import com.ixravel.logic.model.HanlinTextData;
import com.ixravel.logic.model.Homework;
import com.ixravel.logic.model.HomeworkResult;
import com.ixravel.logic.model.HomeworkResultMark;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.SocketMessageType;
import com.ixravel.logic.model.TestPaper;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.homework.ExtraMessage;
import com.ixravel.logic.model.homework.HomeworkMarkUpdateData;
import com.ixravel.logic.model.homework.HomeworkResultJoinResponse;
import com.ixravel.logic.model.homework.JyyTestPaperUrlRequest;
import com.ixravel.logic.model.homework.SectionConfigResponse;
import com.ixravel.logic.model.punch.CommentMsgListResponse;
import com.ixravel.logic.model.punch.CommentReplyMessage;
import com.ixravel.logic.model.template.CommonTemplate;
import com.ixravel.logic.present.HomeworkSocketEvent;
import com.ixravel.logic.present.MessageFilter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkRepository {

    /**
     * Receives each parsed socket event, but only after handleSocketMessage has found the homework
     * in the message cache and saved the changed counts. Events with an empty id or sender, or for
     * messages that are not cached, never reach this relay.
     */
    private Relay<HomeworkSocketEvent> presentChanges = new Relay<>();

    /**
     * Gets the HomeworkStatusRequest of every status change the server accepted in
     * setHomeworkResultStatus. Both passHomeworkResult and uploadAndSetReviewStatus go through
     * that method, so one subscription sees pass and review changes alike.
     */
    private Relay<HomeworkStatusRequest> statusChanges = new Relay<>();

    /**
     * Fed only by upsetExtraHomework, and only when the request had a non-empty homework id and
     * the server response carried a message.
     */
    private Relay<ExtraMessage> extraMessageChanges = new Relay<>();

    /**
     * Fed from markHomeworkResult after each mark request, with a DELETE mark type sent on as
     * INVALID.
     */
    private Relay<HomeworkMarkUpdateData> markChanges = new Relay<>();

    /**
     * Gets every HomeworkResult parsed from an uploadAiResult response. It receives the result
     * before the caller's own subscriber does.
     */
    private Relay<HomeworkResult> resultChanges = new Relay<>();

    /**
     * Fed only by fetchUserHomeworkResult when its isCached argument is true. The two shorter
     * overloads pass false, so results fetched through them never appear here.
     */
    private Relay<HomeworkResult> userResults = new Relay<>();

    /**
     * Each getter in this group hands out its relay's observable through observeOn(). The relays
     * stay private, so only this class can push values into them.
     */
    public Observable<HomeworkSocketEvent> getPresentChanges() {
        return presentChanges.getObservable().observeOn();
    }

    public Observable<HomeworkStatusRequest> getStatusChanges() {
        return statusChanges.getObservable().observeOn();
    }

    public Observable<ExtraMessage> getExtraMessageChanges() {
        return extraMessageChanges.getObservable().observeOn();
    }

    public Observable<HomeworkMarkUpdateData> getMarkChanges() {
        return markChanges.getObservable().observeOn();
    }

    public Observable<HomeworkResult> getResultChanges() {
        return resultChanges.getObservable().observeOn();
    }

    public Observable<HomeworkResult> getUserResults() {
        return userResults.getObservable().observeOn();
    }

    /**
     * Applies one homework socket push to the local message cache. Ids are checked first. If the
     * message is not cached, its detail is fetched and published as it arrives, with no count
     * change and no presentChanges event. Otherwise the cached row is rebuilt into a Message, the
     * homework counters change by the event's delta, and the result is saved, published to the
     * message subject and finally sent to presentChanges.
     */
    public void handleSocketMessage(JSONObject json) {

        HomeworkSocketEvent event = HomeworkSocketEvent.parse(json);

        // An event with no message id or no sender is dropped before any cache lookup, so it
        // changes nothing and notifies no one.
        if (StringUtils.isEmpty(event.getId()) || StringUtils.isEmpty(event.getSenderId())) {
            return;
        }

        MessageCacheTable messageCacheTable = CacheManager.getInstance().getMessageById(event.getId());
        if (messageCacheTable == null) {
            // For an uncached homework the server copy is published as it arrives. The event's
            // delta is not added because the fetched detail already reflects the server state, and
            // this path returns before presentChanges is reached.
            MessageFacade.getInstance().fetchMessageDetail(event.getId()).addValueCallback(new ValueListener.ValueListenerBase() {
                @Override
                public void onValue(Object data) {
                    publishMessage((Message) data);
                }

                public void publishMessage(Message message) {
                    MessageFacade.getInstance().getMessageSubject().getObserver().onNext(MessageFilter.ofMessage(message));
                }
            });
            return;

        }

        // The timestamp is set on the cache row before Message.from reads it, so the message built
        // from it carries the time this event arrived.
        messageCacheTable.setTimestamp(System.currentTimeMillis());
        Message message = Message.from(messageCacheTable);
        Homework homeworkView = message.getHomeworkView();

        if (homeworkView != null) {
            // Extra-homework events move only the extra counter. Every other type moves the main
            // unread counter, and review or pass events first set the status to Joined with the
            // matching sub status. Example: unread 2, extra 1, a HOMEWORK_REVIEW event with delta
            // 1 gives status Joined, sub status Review, unread 3, and a message total of 3 + 1 =
            // 4.
            if (event.getType() == SocketMessageType.HOMEWORK_EXTRA) {
                homeworkView.setExtraHomeworkUnreadCount(homeworkView.getExtraHomeworkUnreadCount() + event.getDelta());
            } else {
                if (event.getType() == SocketMessageType.HOMEWORK_REVIEW) {
                    homeworkView.setStatus("Joined");
                    homeworkView.setSubStatus("Review");
                } else if (event.getType() == SocketMessageType.HOMEWORK_PASSVIEW) {
                    homeworkView.setStatus("Joined");
                    homeworkView.setSubStatus("Pass");
                }

                homeworkView.setUnReadCount(homeworkView.getUnReadCount() + event.getDelta());
            }
            message.setHomeworkView(homeworkView);
            // The message's total unread count is the sum of both homework counters.
            // markCommentsRead and markExtraRead rely on this when they subtract one part.
            message.setUnreadCount(homeworkView.getUnReadCount() + homeworkView.getExtraHomeworkUnreadCount());
        }

        // The row is saved before the message subject and presentChanges are told, so a listener
        // that reads the cache in response already sees the new counts.
        MessageCacheTable messageCache = MessageCacheMapper.fromMessage(message);
        CacheManager.getInstance().saveMessage(messageCache);
        MessageFacade.getInstance().getMessageSubject().getObserver().onNext(MessageFilter.ofMessage(message));
        presentChanges.getObserver().onNext(event);
    }

    /**
     * Loads a choice-question template. The path carries the current user's token from Myself
     * before the template id, and the packet asks for its cache to be used.
     */
    public Observable<CommonTemplate> fetchChoiceTemplate(final String templateId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                // Example: token "t1" and template id "42" give the path
                // homework/choice/template/t1/42.
                return "homework/choice/template/" + Myself.get().getToken() + "/" + templateId;
            }

            @Override
            protected boolean isCacheEnabled() {
                return true;
            }
        }.send().map(data -> CommonTemplateParser.parseCommonTemplate(data.getDataJsonObject()));
    }

    /**
     * Posts the subject name and parses every message template for it, with the packet cache
     * enabled. If put throws, the stack trace is printed and the JSON object is still sent as the
     * body.
     */
    public Observable<MessageTemplateResponse> fetchMessageTemplates(final String subject) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            protected JSONObject getParams() {
                JSONObject json = new JSONObject();
                try {
                    json.put("subject", subject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return json;
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }

            @Override
            public String getPath() {
                return "homework/template/all";
            }

            @Override
            protected boolean isCacheEnabled() {
                return true;
            }
        }.send().map(data -> {
            return MessageTemplateResponse.parser(data.getDataJsonObject());
        });
    }

    /**
     * Loads the subject and grade configuration. As a side effect of every parse, the subject and
     * section lists are also written to CacheManager, so the stored configuration follows the
     * latest response.
     */
    public Observable<SectionConfigResponse> fetchSectionConfig() {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "homework/jyy/subject-grade-config";
            }
        }.send().map(data -> {
            SectionConfigResponse response = SectionConfigResponse.parser(data.getDataJsonObject());
            CacheManager.getInstance().saveSectionConfigs(response.getSubject(), response.getSection());
            return response;
        });
    }

    /**
     * Saves one AI speech scoring result. The upload type picks both the endpoint and the key that
     * holds the id: EXERCISE posts oralId to the aispeech endpoint, any other type posts resultId
     * to the homework endpoint. The parsed HomeworkResult is pushed to resultChanges and then
     * returned.
     */
    public Observable<HomeworkResult> uploadAiResult(
            final String aiResultId,
            final String aiJSONData,
            final boolean gradeComplete,
            final SingSoundSignResponse.AISingPlatform aiSingPlatform,
            final Homework.UploadAIResultType uploadAIResultType
    ) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public Method getMethod() {
                return Method.POST;
            }

            @Override
            public String getPath() {
                // Example: an EXERCISE upload goes to aispeech/result/save, and every other
                // UploadAIResultType value goes to homework/aispeech/result-save.
                if (uploadAIResultType == Homework.UploadAIResultType.EXERCISE) {
                    return "aispeech/result/save";
                } else {
                    return "homework/aispeech/result-save";
                }
            }

            @Override
            protected JSONObject getParams() {
                try {
                    JSONObject json = new JSONObject();
                    if (uploadAIResultType == Homework.UploadAIResultType.EXERCISE) {
                        // The same id value goes under oralId for exercises and under resultId for
                        // homework results.
                        json.put("oralId", aiResultId);
                    } else {
                        json.put("resultId", aiResultId);
                    }
                    json.put("resultJson", aiJSONData);
                    // Status is 2 when grading finished and 3 when it did not. Example:
                    // gradeComplete false sends status 3 next to the raw result JSON string and
                    // the platform value.
                    json.put("status", gradeComplete ? 2 : 3);
                    json.put("platform", aiSingPlatform.getValue());
                    return json;
                } catch (JSONException e) {
                    // If building the body throws, null is returned as the parameters instead of a
                    // partial object.
                    return null;
                }
            }
        }.send().map(new Observable.Mapper<HttpResponseData, HomeworkResult>() {
            @Override
            public HomeworkResult map(HttpResponseData data) {
                // The result goes to resultChanges inside the map, so observers of that relay are
                // told before this call's own subscriber gets the value.
                HomeworkResult homeworkResult = HomeworkResultParser.parseHomeworkResult(data.getDataJsonObject());
                resultChanges.getObserver().onNext(homeworkResult);
                return homeworkResult;
            }
        });
    }

    /**
     * Loads the list of AI speech templates, with the packet cache enabled. Nothing is written to
     * the local stores.
     */
    public Observable<AiSpeechTemplateResponse> fetchAiSpeechTemplates() {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "homework/template/list";
            }

            @Override
            protected boolean isCacheEnabled() {
                return true;
            }
        }.send().map(data -> AiSpeechTemplateResponse.parser(data.getDataJsonObject()));
    }

    /**
     * Posts the body produced by the request's toJson and returns the url field of the response
     * data, or an empty string when the field is missing.
     */
    public Observable<String> fetchJyyTestPaperUrl(final JyyTestPaperUrlRequest body) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public Method getMethod() {
                return Method.POST;
            }

            @Override
            protected JSONObject getParams() {
                return body.toJson();
            }

            @Override
            public String getPath() {
                return "homework/jyy/url";
            }
        }.send().map(data -> {
            return SafeJson.optString(data.getDataJsonObject(), "url", "");
        });
    }

    /**
     * Deletes the classroom's homework that has not been published. Success is judged only by a
     * response code of 0, and no cached message is touched.
     */
    public Observable<BooleanResponse> deleteUnpublishedHomework(final String classroomId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public Method getMethod() {
                return Method.DELETE;
            }

            @Override
            public String getPath() {
                return "homework/jyy/delete-not-published/" + classroomId;
            }
        }.send().map(data -> {
            boolean result = data.getCode() == 0;
            return new BooleanResponse(result);
        });
    }

    /**
     * Lists unpublished test papers from the testPaper array in the response data.
     */
    public Observable<List<TestPaper>> fetchUnpublishedTestPapers() {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "homework/jyy/not-published";
            }
        }.send().map(data -> {

            JSONArray testPaperJsons = SafeJson.optJsonArray(data.getDataJsonObject(), "testPaper");
            List<TestPaper> testPapers = new ArrayList<>();
            // The array length is read once and each index is fetched through optJsonObject.
            // Entries for which it returns the shared SafeJson.EMPTY_OBJECT instance are skipped,
            // so the list can be shorter than the array.
            int size = testPaperJsons.length();
            for (int i = 0; i < size; ++i) {
                JSONObject json = SafeJson.optJsonObject(testPaperJsons, i);
                // The comparison is by identity with the shared EMPTY_OBJECT, not by content.
                if (json != SafeJson.EMPTY_OBJECT) {
                    testPapers.add(TestPaper.parse(json));
                }
            }
            return testPapers;
        });
    }

    /**
     * Asks whether the current user has homework rights. A response without an auth field counts
     * as false.
     */
    public Observable<BooleanResponse> checkHomeworkAuth() {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "/homework/auth";
            }
        }.send().map(data -> {
            JSONObject json = data.getDataJsonObject();
            return new BooleanResponse(SafeJson.optBoolean(json, "auth", false));
        });
    }

    /**
     * Loads one published homework and writes it into the cached message for the same id. The
     * homework is returned at once, even when the cache update waits for a message fetch.
     */
    public Observable<Homework> fetchHomeworkDetail(final String homeworkId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "homework/publish/detail/" + homeworkId;
            }
        }.send().map(data -> {

            // The parsed homework replaces the whole Homework view of the cached message, and the
            // unread total is reset to its unread plus extra unread counts.
            final Homework homework = Homework.parse(data.getDataJsonObject());

            MessageCacheTable messageCacheTable = CacheManager.getInstance().getMessageById(homeworkId);
            if (messageCacheTable != null) {
                Message message = Message.from(messageCacheTable);
                message.setHomeworkView(homework);
                message.setUnreadCount(homework.getUnReadCount() + homework.getExtraHomeworkUnreadCount());

                MessageCacheTable messageCache = MessageCacheMapper.fromMessage(message);
                CacheManager.getInstance().saveMessage(messageCache);
                // MessageFacade gets the new total as well, so its own unread state matches the
                // saved row.
                MessageFacade.getInstance().setUnreadCount(homeworkId, message.getUnreadCount());
            } else {
                // When the message is not cached yet, its detail is fetched and the same homework
                // view and counts are applied when it arrives. The caller may therefore get the
                // homework before the cache holds it.
                MessageFacade.getInstance().fetchMessageDetail(homeworkId).addValueCallback(new ValueListener.ValueListenerBase() {
                    @Override
                    public void onValue(Object data) {
                        applyMessage((Message) data);
                    }

                    public void applyMessage(Message message) {
                        message.setHomeworkView(homework);
                        message.setUnreadCount(homework.getUnReadCount() + homework.getExtraHomeworkUnreadCount());

                        MessageCacheTable messageCache = MessageCacheMapper.fromMessage(message);
                        CacheManager.getInstance().saveMessage(messageCache);
                        MessageFacade.getInstance().setUnreadCount(homeworkId, message.getUnreadCount());
                    }
                });
            }

            return homework;
        });
    }

    /**
     * Calls fetchUserHomeworkResultCached with justCackedIfExist false, which in turn passes
     * isCached false, so error reports are kept and userResults is not fed.
     */
    public Observable<HomeworkResult> fetchUserHomeworkResultDefault(final String homeworkId, final String userId) {
        return fetchUserHomeworkResultCached(homeworkId, userId,false);
    }

    /**
     * Forwards to fetchUserHomeworkResult with isCached false. The boolean here only decides
     * whether the packet skips its error report.
     */
    public Observable<HomeworkResult> fetchUserHomeworkResultCached(final String homeworkId, final String userId, final boolean justCackedIfExist) {
        return fetchUserHomeworkResult(homeworkId, userId,justCackedIfExist,false);
    }

    /**
     * Loads one user's result for a homework, with the user id as a query parameter.
     * justCackedIfExist only drives isErrorReportSkipped, and isCached alone decides whether the
     * parsed result is also pushed to userResults.
     */
    public Observable<HomeworkResult> fetchUserHomeworkResult(final String homeworkId, final String userId,final boolean justCackedIfExist, final boolean isCached) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "homework/result/user/detail/" + homeworkId + "?userId=" + userId;
            }


            @Override
            protected boolean isErrorReportSkipped() {
                return justCackedIfExist;
            }
        }.send().map(data -> {
            HomeworkResult homeworkResult = HomeworkResultParser.parseHomeworkResult(data.getDataJsonObject());
            if (isCached) {
                userResults.getObserver().onNext(homeworkResult);
            }
            return homeworkResult;
        });
    }

    /**
     * Joins a test-paper homework by posting the request as the packet body. The homework id is
     * read from the request once, before the packet is built, and is used for both the path and
     * the local cache update.
     */
    public Observable<HomeworkResultJoinResponse> joinPaperHomework(
            final TestPaperHomeworkResultRequest request
    ) {
        final String homeworkId = request.getHomeworkId();
        return new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public String getPath() {
                return "homework/result/join/paper/" + homeworkId;
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }
        }.send().map(data -> {
            HomeworkResultJoinResponse response = new HomeworkResultJoinResponse(
                    data.getDataJsonObject());
            // applyJoinResponse checks the id again, so an empty id leaves the cache untouched
            // either way.
            if (StringUtils.isNotEmpty(homeworkId)) {
                applyJoinResponse(homeworkId, response);
            }
            return response;
        });
    }


    /**
     * Uploads the attached content of a homework answer and then posts the join request. Upload
     * progress is emitted as WithProgress values flagged as having an attachment. After the join
     * succeeds, one final value with progress 1.0 and the response is emitted and the cached
     * homework is marked as joined. A failed upload ends the stream with an
     * HttpRequestPacketException of code -1.
     */
    public Observable<WithProgress<HomeworkResultJoinResponse>> uploadHomeworkResultJoin(final HomeworkResultRequest request) {
        final String homeworkId = request.getHomeworkId();
        return Observable.create((emitter, subscription) -> {
            final CancellableFuture uploadFuture = new MessageContentUploader().upload(
                    request,
                    (Double percent) -> {
                        WithProgress<HomeworkResultJoinResponse> progress = new WithProgress<>(
                                percent);
                        progress.setHasAttachment(true);
                        emitter.onNext(progress);
                    },
                    (Boolean success) -> {
                        // When the subscriber cancelled before the upload finished, nothing more
                        // is emitted and the join request is never sent.
                        if (subscription.isCancelled()) {
                            return;
                        }

                        if (success) {
                            final Observable<HomeworkResultJoinResponse> joinRequest = new ServerHttpPacket<HttpResponseResult<HomeworkResultJoinResponse>>(request) {
                                @Override
                                public HttpResponseResult<HomeworkResultJoinResponse> parseResponse(JsonString json) {
                                    HttpResponseResult<HomeworkResultJoinResponse> result = new HttpResponseResult<>();
                                    // This packet parses the raw response itself: the data object
                                    // becomes the value of an HttpResponseResult, which the map
                                    // below unwraps again.
                                    result.setValue(new HomeworkResultJoinResponse(SafeJson.optJsonObject(json.toJsonObject(), "data")));
                                    return result;
                                }

                                @Override
                                public String getPath() {
                                    // Example: homework id "h1" gives the path
                                    // /homework/result/join/h1.
                                    return "/homework/result/join/" + homeworkId;
                                }

                                @Override
                                public Method getMethod() {
                                    return Method.POST;
                                }
                            }.send()
                            .map(HttpResponseResult::getValue)
                            .addValueCallback(new ValueListener.ValueListenerBase() {

                                @Override
                                public void onValue(Object data) {
                                    handleResponse((HomeworkResultJoinResponse) data);
                                }

                                public void handleResponse(HomeworkResultJoinResponse response) {
                                    // The final 1.0 value is emitted before the local cache is
                                    // updated, so the subscriber can see it before the message
                                    // subject publishes the joined state.
                                    emitter.onNext(new WithProgress<>(1.0, response));
                                    if (StringUtils.isNotEmpty(homeworkId)) {
                                        applyJoinResponse(homeworkId,response);
                                    }
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    emitter.onError(throwable);
                                }
                            });

                            // After the upload, cancelling disposes the join request instead of
                            // cancelling the finished upload.
                            subscription.setOnCancel(joinRequest::dispose);
                        } else {
                            // A failed upload sends no join request and ends the stream with code
                            // -1 and a fixed message.
                            emitter.onError(new HttpRequestPacketException(-1, "上传失败"));
                        }

                    });

            // The first cancel hook stops the upload itself.
            subscription.setOnCancel(uploadFuture::cancel);
        });
    }

    /**
     * Uploads the content of a revised answer and then posts it for an existing result. It follows
     * the same steps as uploadHomeworkResultJoin: progress values, the final 1.0 value, a
     * join-style local cache update and the code -1 error on a failed upload. The only difference
     * is a path built from the homework id and the result id.
     */
    public Observable<WithProgress<HomeworkResultJoinResponse>> uploadHomeworkRevision(final HomeworkResultRequest request) {
        final String homeworkId = request.getHomeworkId();
        // Both ids are read from the request once, before the upload starts, and the path is built
        // from these copies.
        final String resultId = request.getResultId();
        return Observable.create((emitter, subscription) -> {
            final CancellableFuture uploadFuture = new MessageContentUploader().upload(
                    request,
                    (Double percent) -> {
                        WithProgress<HomeworkResultJoinResponse> progress = new WithProgress<>(
                                percent);
                        progress.setHasAttachment(true);
                        emitter.onNext(progress);
                    },
                    (Boolean success) -> {
                        // Cancelling before the upload reports back stops the revision request
                        // from being sent at all.
                        if (subscription.isCancelled()) {
                            return;
                        }

                        if (success) {
                            final Observable<HomeworkResultJoinResponse> revisionRequest = new ServerHttpPacket<HttpResponseResult<HomeworkResultJoinResponse>>(request) {
                                @Override
                                public HttpResponseResult<HomeworkResultJoinResponse> parseResponse(JsonString json) {
                                    HttpResponseResult<HomeworkResultJoinResponse> result = new HttpResponseResult<>();
                                    result.setValue(new HomeworkResultJoinResponse(SafeJson.optJsonObject(json.toJsonObject(), "data")));
                                    return result;
                                }

                                @Override
                                public String getPath() {
                                    // Example: homework "h1" and result "r9" give the path
                                    // homework/result/revision/h1/r9.
                                    return "homework/result/revision/" + homeworkId + "/" + resultId;
                                }

                                @Override
                                public Method getMethod() {
                                    return Method.POST;
                                }
                            }.send()
                           .map(HttpResponseResult::getValue)
                           .addValueCallback(new ValueListener.ValueListenerBase() {

                                @Override
                                public void onValue(Object data) {
                                    handleResponse((HomeworkResultJoinResponse) data);
                                }

                                public void handleResponse(HomeworkResultJoinResponse response) {
                                    // The local update reuses applyJoinResponse, so a revision
                                    // also clears the message's unread count and stores the new
                                    // status and sub status.
                                    emitter.onNext(new WithProgress<>(1.0, response));
                                    if (StringUtils.isNotEmpty(homeworkId)) {
                                        applyJoinResponse(homeworkId,response);
                                    }
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    emitter.onError(throwable);
                                }
                            });
                            // From here on, cancelling disposes the revision request rather than
                            // the upload.
                            subscription.setOnCancel(revisionRequest::dispose);
                        } else {
                            emitter.onError(new HttpRequestPacketException(-1, "上传失败"));
                        }

                    });

            subscription.setOnCancel(uploadFuture::cancel);
        });
    }

    /**
     * Uploads the content of an extra-homework entry and then posts it for creation or update. It
     * uses the same progress, cancel and error steps as the join upload, but it does not touch the
     * message cache. A successful response only pushes its message to extraMessageChanges.
     */
    public Observable<WithProgress<UpsetExtraHomeworkResponse>> upsetExtraHomework(final UpsetExtraHomeworkRequest request) {
        final String homeworkId = request.getHomeworkId();
        return Observable.create((emitter, subscription) -> {
            final CancellableFuture uploadFuture = new MessageContentUploader().upload(
                    request,
                    (Double percent) -> {
                        WithProgress<UpsetExtraHomeworkResponse> progress = new WithProgress<>(
                                percent);
                        progress.setHasAttachment(true);
                        emitter.onNext(progress);
                    },
                    (Boolean success) -> {
                        if (subscription.isCancelled()) {
                            return;
                        }
                        if (success) {
                            final Observable<UpsetExtraHomeworkResponse> upsetRequest = new ServerHttpPacket<HttpResponseResult<UpsetExtraHomeworkResponse>>(request) {

                                @Override
                                public HttpResponseResult<UpsetExtraHomeworkResponse> parseResponse(JsonString json) {
                                    HttpResponseResult<UpsetExtraHomeworkResponse> result = new HttpResponseResult<>();
                                    // The data object of the raw response is handed to
                                    // UpsetExtraHomeworkResponseParser, and the result is wrapped
                                    // so the map can unwrap it.
                                    result.setValue(UpsetExtraHomeworkResponseParser.parse(
                                            SafeJson.optJsonObject(json.toJsonObject(), "data"))
                                    );
                                    return result;
                                }

                                @Override
                                public Method getMethod() {
                                    return Method.POST;
                                }

                                @Override
                                public String getPath() {
                                    return "homework/extra-homework/upset";
                                }
                            }.send()
                            .map(HttpResponseResult::getValue)
                            .addValueCallback(new ValueListener.ValueListenerBase() {

                                @Override
                                public void onValue(Object data) {
                                    handleResponse((UpsetExtraHomeworkResponse) data);
                                }

                                public void handleResponse(UpsetExtraHomeworkResponse response) {
                                    emitter.onNext(new WithProgress<>(1.0, response));

                                    // Listeners are told only when the request named a homework
                                    // and the server sent a message back. The 1.0 progress value
                                    // is emitted in either case.
                                    if (StringUtils.isNotEmpty(homeworkId) && response.getMessage() != null) {
                                        extraMessageChanges.getObserver().onNext(response.getMessage());
                                    }
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    emitter.onError(throwable);
                                }
                            });
                            // After the upload, cancelling disposes the upsert request.
                            subscription.setOnCancel(upsetRequest::dispose);
                        } else {
                            emitter.onError(new HttpRequestPacketException(-1, "上传失败"));
                        }

                    });

            // The first cancel hook stops the upload itself.
            subscription.setOnCancel(uploadFuture::cancel);
        });
    }


    /**
     * Deletes an extra-homework entry through the same upsert endpoint, with operateType set to
     * DELETE. The request built here is sent straight as the packet body without
     * MessageContentUploader, and no relay or cache is updated.
     */
    public Observable<BooleanResponse> deleteExtraHomework(final String id, final String homeworkId) {
        final UpsetExtraHomeworkRequest request = new UpsetExtraHomeworkRequest();
        request.setId(id);
        request.setHomeworkId(homeworkId);
        request.setOperateType(UpsetExtraHomeworkRequest.DELETE);
        return new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public Method getMethod() {
                return Method.POST;
            }

            @Override
            public String getPath() {
                return "homework/extra-homework/upset";
            }
        }.send().map(data -> BooleanResponse.fromCodeApi(data.getJsonObject()));
    }

    /**
     * Posts a new end time for a homework to the settings endpoint. setHomeworkOpen and
     * setHomeworkNeedJoin use the same endpoint, each sending the homework id and one setting
     * field. All three check the code in afterParse and, on success, copy the value into the
     * cached homework and republish the message. The value returned to the caller is built again
     * from the same response JSON.
     */
    public Observable<BooleanResponse> setHomeworkEndTime(final String homeworkId, final long endTime) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "homework/setting/" + homeworkId;
            }

            @Override
            protected JSONObject getParams() {
                JSONObject data = new JSONObject();
                try {
                    data.put("homeworkId", homeworkId);
                    // The end time is sent as the long value the caller passed, in the same form
                    // it is later stored in the cached homework.
                    data.put("endTime", endTime);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return data;
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }

            @Override
            public void afterParse(HttpResponseData data) {
                BooleanResponse response = BooleanResponse.fromCodeApi(data.getJsonObject());
                if (response.isSuccessful()) {
                    MessageCacheTable messageCacheTable = CacheManager.getInstance().getMessageById(homeworkId);
                    // A homework that is not in the message cache gets no local update. The server
                    // result is still returned to the caller.
                    if (messageCacheTable == null) {
                        return;
                    }

                    Message message = Message.from(messageCacheTable);
                    Homework homework = message.getHomeworkView();
                    // A cached message without a homework view is neither saved nor republished.
                    if (homework != null) {
                        homework.setEndTime(endTime);

                        MessageCacheTable messageCache = MessageCacheMapper.fromMessage(message);
                        CacheManager.getInstance().saveMessage(messageCache);
                        MessageFacade.getInstance().getMessageSubject().getObserver().onNext(MessageFilter.ofMessage(message));
                    }
                }
            }
        }.send().map(data -> BooleanResponse.fromCodeApi(data.getJsonObject()));
    }


    /**
     * Posts the open flag under isOpen. On success, afterParse sets the cached homework's open
     * state and republishes the message in the same way as setHomeworkEndTime.
     */
    public Observable<BooleanResponse> setHomeworkOpen(final String homeworkId, final boolean open) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "homework/setting/" + homeworkId;
            }

            @Override
            protected JSONObject getParams() {
                JSONObject data = new JSONObject();
                try {
                    data.put("homeworkId", homeworkId);
                    data.put("isOpen", open);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return data;
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }

            @Override
            public void afterParse(HttpResponseData data) {
                BooleanResponse response = BooleanResponse.fromCodeApi(data.getJsonObject());
                if (response.isSuccessful()) {
                    MessageCacheTable messageCacheTable = CacheManager.getInstance().getMessageById(homeworkId);
                    // If the homework is not cached, only the server setting changes.
                    if (messageCacheTable == null) {
                        return;
                    }

                    Message message = Message.from(messageCacheTable);
                    Homework homework = message.getHomeworkView();
                    if (homework != null) {
                        homework.setOpen(open);

                        MessageCacheTable messageCache = MessageCacheMapper.fromMessage(message);
                        CacheManager.getInstance().saveMessage(messageCache);
                        MessageFacade.getInstance().getMessageSubject().getObserver().onNext(MessageFilter.ofMessage(message));
                    }
                }
            }
        }.send().map(data -> BooleanResponse.fromCodeApi(data.getJsonObject()));
    }


    /**
     * Posts the caller's needJoin flag under the key isNeedUpload. On success, the cached
     * homework's needJoin value is updated and the message is republished.
     */
    public Observable<BooleanResponse> setHomeworkNeedJoin(final String homeworkId, final boolean needJoin) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "homework/setting/" + homeworkId;
            }

            @Override
            protected JSONObject getParams() {
                JSONObject data = new JSONObject();
                try {
                    data.put("homeworkId", homeworkId);
                    data.put("isNeedUpload", needJoin);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return data;
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }

            @Override
            public void afterParse(HttpResponseData data) {
                BooleanResponse response = BooleanResponse.fromCodeApi(data.getJsonObject());
                if (response.isSuccessful()) {
                    MessageCacheTable messageCacheTable = CacheManager.getInstance().getMessageById(homeworkId);
                    if (messageCacheTable == null) {
                        return;
                    }

                    Message message = Message.from(messageCacheTable);
                    Homework homework = message.getHomeworkView();
                    if (homework != null) {
                        homework.setNeedJoin(needJoin);

                        MessageCacheTable messageCache = MessageCacheMapper.fromMessage(message);
                        CacheManager.getInstance().saveMessage(messageCache);
                        MessageFacade.getInstance().getMessageSubject().getObserver().onNext(MessageFilter.ofMessage(message));
                    }
                }
            }
        }.send().map(data -> BooleanResponse.fromCodeApi(data.getJsonObject()));
    }

    /**
     * Praises a result or takes the praise back. The result id is sent in both the path and the
     * body, and no local state changes.
     */
    public Observable<BooleanResponse> praiseHomeworkResult(final String homeworkId, final String resultId, final boolean praise) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "homework/praise/" + resultId;
            }

            @Override
            protected JSONObject getParams() {
                JSONObject data = new JSONObject();
                try {
                    data.put("homeworkId", homeworkId);
                    data.put("resultId", resultId);
                    data.put("praise", praise);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return data;
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }
        }.send().map(data -> BooleanResponse.fromCodeApi(data.getJsonObject()));
    }


    /**
     * Uploads the attached content of a comment and then posts the comment. This upload passes no
     * progress callback, so the stream emits a single HomeworkComment or an error. A failed upload
     * ends the stream with UploadException.custom, and a failed comment request passes its own
     * error through.
     */
    public Observable<HomeworkComment> uploadComment(final CommentRequest request) {
        return Observable.create((emitter, env) -> {
            final CancellableFuture uploadFuture = new MessageContentUploader().upload(
                    request,
                    (Boolean success) -> {
                        // Cancelling before the upload reports back stops the comment request from
                        // being sent.
                        if (env.isCancelled()) {
                            return;
                        }

                        if (success) {

                            final Observable<HomeworkComment> commentRequest = requestComment(request).addValueCallback(new ValueListener.ValueListenerBase() {

                                @Override
                                public void onValue(Object data) {
                                    handleComment((HomeworkComment) data);
                                }

                                public void handleComment(HomeworkComment comment) {
                                    emitter.onNext(comment);
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    emitter.onError(throwable);
                                }
                            });
                            // From here on, cancelling disposes the comment request instead of the
                            // finished upload.
                            env.setOnCancel(commentRequest::dispose);

                        } else {
                            emitter.onError(UploadException.custom);
                        }

                    });
            // The first cancel hook stops the upload itself.
            env.setOnCancel(uploadFuture::cancel);
        });
    }

    /**
     * Posts the comment request to the path of its result id. The comment is read from a data
     * object nested inside the response's data object.
     */
    private Observable<HomeworkComment> requestComment(final CommentRequest request) {
        return new ServerHttpPacket<HttpResponseData>(request) {

            @Override
            public String getPath() {
                return "homework/comment/" + ((CommentRequest) request).getResultId();
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }
        }.send().map(new Observable.Mapper<HttpResponseData, HomeworkComment>() {
            @Override
            public HomeworkComment map(HttpResponseData data) {
                // The parser gets the inner data object, not the outer data object that other
                // methods parse directly.
                return HomeworkCommentParser.parseHomeworkComment(
                        SafeJson.optJsonObject(data.getDataJsonObject(), "data"));
            }
        });
    }

    /**
     * Marks a result as high quality. setHighQuality and recallHighQuality differ only in their
     * paths, both send the homework id in the body, and neither updates local state.
     */
    public Observable<BooleanResponse> setHighQuality(final String homeworkId, final String resultId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "homework/result/highquality/" + resultId;
            }

            @Override
            protected JSONObject getParams() {
                JSONObject json = new JSONObject();
                try {
                    json.put("homeworkId", homeworkId);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return json;
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }
        }.send().map(data -> BooleanResponse.fromCodeApi(data.getJsonObject()));
    }

    /**
     * Takes back a high-quality mark on a result. Only the path differs from setHighQuality.
     */
    public Observable<BooleanResponse> recallHighQuality(final String homeworkId, final String resultId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "homework/result/recall/highquality/" + resultId;
            }

            @Override
            protected JSONObject getParams() {
                JSONObject json = new JSONObject();
                try {
                    json.put("homeworkId", homeworkId);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return json;
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }
        }.send().map(data -> BooleanResponse.fromCodeApi(data.getJsonObject()));
    }

    public Observable<HomeworkResultListResponse> fetchHomeworkResultList(final HomeworkResultListRequest request) {
        // The packet sends no body, so its own request field is empty; the path reads this one.
        final HomeworkResultListRequest listRequest = request;
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            public String getPath() {
                // All four values are joined into the URL as they are. Example: homework "h1",
                // page size 20 and timestamp 0 give
                // homework/results/detail/h1?pageSize=20&timeStamp=0&mode= followed by the mode
                // value.
                return "homework/results/detail/" + listRequest.getHomeworkId() + "?pageSize=" + listRequest.getPageSize() + "&timeStamp=" + listRequest.getTimeStamp() + "&mode=" + listRequest.getMode();
            }
        }.send().map(data -> HomeworkResultListParser.parseHomeworkResultList(data.getDataJsonObject()));
    }

    /**
     * Recalls a submitted result. On a successful code, the cached homework's status goes back to
     * UnJoin and the message is republished. The response is returned unchanged in every branch.
     */
    public Observable<BooleanResponse> recallHomeworkResult(final String homeworkId, final String resultId) {
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            public String getPath() {
                return "homework/result/recall/" + resultId;
            }

            @Override
            protected JSONObject getParams() {
                JSONObject json = new JSONObject();
                try {
                    json.put("homeworkId", homeworkId);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return json;
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }
        }.send().map(data -> {
            BooleanResponse response = BooleanResponse.fromCodeApi(data.getJsonObject());

            if (response.isSuccessful()) {
                MessageCacheTable messageCacheTable = CacheManager.getInstance().getMessageById(homeworkId);
                if (messageCacheTable == null) {
                    // With no cached message, the server result is returned without any local
                    // change.
                    return response;
                }

                Message message = Message.from(messageCacheTable);
                Homework homework = message.getHomeworkView();
                if (homework != null) {
                    homework.setStatus("UnJoin");

                    MessageCacheTable messageCache = MessageCacheMapper.fromMessage(message);
                    CacheManager.getInstance().saveMessage(messageCache);
                    MessageFacade.getInstance().getMessageSubject().getObserver().onNext(MessageFilter.ofMessage(message));
                }
            }

            return response;
        });
    }

    /**
     * Deletes a result by id. No cached message or relay is updated, so callers must refresh their
     * own views.
     */
    public Observable<BooleanResponse> deleteHomeworkResult(final String resultId) {
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            public String getPath() {
                return "homework/result/delete/" + resultId;
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }
        }.send().map(data -> BooleanResponse.fromCodeApi(data.getJsonObject()));
    }

    /**
     * Deletes a comment and returns the list of comment ids that the server reports under
     * commentIds. The path is fixed at call time: desc is added as a query parameter only when it
     * is not empty. Example: result "r1", comment "c2", homework "h3" and an empty desc give
     * homework/comment/r1/c2?homeworkId=h3.
     */
    public Observable<List<String>> deleteComments(final CommentDeleteRequest request) {
        final String path = StringUtils.isEmpty(request.getDesc())
                ? "homework/comment/" + request.getResultId() + "/" + request.getCommentId() + "?homeworkId=" + request.getHomeworkId()
                : "homework/comment/" + request.getResultId() + "/" + request.getCommentId() + "?homeworkId=" + request.getHomeworkId() + "&desc=" + request.getDesc();
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            public String getPath() {
                return path;
            }

            @Override
            public Method getMethod() {
                return Method.DELETE;
            }
        }.send().map(data -> ListParser.parseList(SafeJson.optJsonArray(data.getDataJsonObject(), "commentIds")));
    }

    /**
     * Loads the unread comment and reply messages of a homework, fills in their sender and
     * receiver users, and then clears the homework's local unread count. That clearing runs on
     * every parsed response, even when the list is empty.
     */
    public Observable<CommentMsgListResponse> fetchUnreadCommentMessages(final String homeworkId) {
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            public String getPath() {
                return "homework/views/unread/message/" + homeworkId;
            }

        }.send().map(data -> {
            CommentMsgListResponse response = CommentMsgListResponse.parse(data.getDataJsonObject());
            fillCommentUsers(response.getClassroomId(), response.getList());
            // The local unread count is cleared only after users are filled, and before the
            // response reaches the caller.
            markCommentsRead(homeworkId);
            return response;
        });
    }

    /**
     * Asks the server to clear a homework's messages with DELETE. The local cached counts are not
     * changed here.
     */
    public Observable<BooleanResponse> clearMessages(final String homeworkId) {
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            public String getPath() {
                return "homework/empty/messages/" + homeworkId;
            }

            @Override
            public Method getMethod() {
                return Method.DELETE;
            }

        }.send().map(data -> BooleanResponse.fromCodeApi(data.getJsonObject()));
    }

    /**
     * Loads already-read comment messages in pages of 10 that end at the given timestamp, and
     * fills in their users. Unlike the unread fetch, no local count is changed.
     */
    public Observable<CommentMsgListResponse> fetchReadCommentMessages(final String homeworkId, final long timestamp) {
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            public String getPath() {
                return "homework/views/read/message/" + homeworkId + "?size=10&timestamp=" + timestamp;
            }

        }.send().map(data -> {
            CommentMsgListResponse response = CommentMsgListResponse.parse(data.getDataJsonObject());
            fillCommentUsers(response.getClassroomId(), response.getList());
            return response;
        });
    }

    /**
     * Uploads the content attached to a status change and then sets the status to Review. The
     * caller's request object is changed to Review before anything is sent. Progress, cancel and
     * the code -1 upload error work as in the join upload. On success, statusChanges is also told
     * through setHomeworkResultStatus.
     */
    public Observable<WithProgress<BooleanResponse>> uploadAndSetReviewStatus(final HomeworkStatusRequest request) {
        // The status is written into the caller's object, so that object still holds Review after
        // this call returns.
        request.setStatus("Review");
        return Observable.create((emitter, subscription) -> {
            final CancellableFuture uploadFuture = new MessageContentUploader().upload(
                    request,
                    (Double percent) -> {
                        WithProgress<BooleanResponse> progress = new WithProgress<>(
                                percent);
                        progress.setHasAttachment(true);
                        emitter.onNext(progress);
                    },
                    (Boolean success) -> {
                        if (subscription.isCancelled()) {
                            return;
                        }
                        if (success) {
                            final Observable<BooleanResponse> statusRequest = setHomeworkResultStatus(request).addValueCallback(new ValueListener.ValueListenerBase() {

                                @Override
                                public void onValue(Object data) {
                                    handleResponse((BooleanResponse) data);
                                }

                                public void handleResponse(BooleanResponse response) {
                                    emitter.onNext(new WithProgress<>(1.0, response));
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    emitter.onError(throwable);
                                }
                            });
                            // After the upload, cancelling disposes the status request.
                            subscription.setOnCancel(statusRequest::dispose);
                        } else {
                            emitter.onError(new HttpRequestPacketException(-1, "上传失败"));
                        }

                    });

            // The first cancel hook stops the upload itself.
            subscription.setOnCancel(uploadFuture::cancel);
        });
    }

    /**
     * Sets a result to Pass without an upload step. It builds a fresh status request and goes
     * through setHomeworkResultStatus, so listeners on statusChanges learn of the pass on success.
     */
    public Observable<BooleanResponse> passHomeworkResult(final String homeworkId, final String resultId) {
        final HomeworkStatusRequest request = new HomeworkStatusRequest();
        request.setHomeworkId(homeworkId);
        request.setResultId(resultId);
        request.setStatus("Pass");
        return setHomeworkResultStatus(request);
    }

    /**
     * Posts the status request to a path made from the homework and result ids, which are read
     * from the request before the packet is built. This is the shared path for both the pass and
     * review status changes.
     */
    private Observable<BooleanResponse> setHomeworkResultStatus(final HomeworkStatusRequest request) {
        final String homeworkId = request.getHomeworkId();
        final String resultId = request.getResultId();
        return new ServerHttpPacket<HttpResponseData>(request) {

            @Override
            public String getPath() {
                return "homework/result/set-status/" + homeworkId + "/" + resultId;
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }
        }.send().map(data -> {
            // Listeners on statusChanges are notified only when the server accepted the status
            // change.
            BooleanResponse response = BooleanResponse.fromCodeApi(data.getJsonObject());
            if (response.isSuccessful()) {
                statusChanges.getObserver().onNext(request);
            }
            return response;
        });
    }

    /**
     * Posts the count request as the body, with its homework id in the path, and parses the result
     * counts.
     */
    public Observable<HomeworkResultCountResponse> fetchHomeworkResultCount(final HomeworkResultCountRequest request) {
        return new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public String getPath() {
                return "homework/results/count/" + ((HomeworkResultCountRequest) request).getHomeworkId();
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }
        }.send().map(data -> HomeworkResultCountParser.parseHomeworkResultCount(data.getDataJsonObject()));
    }

    /**
     * Loads the extra-homework messages of a homework and fills in their senders from the
     * classroom's user list.
     */
    public Observable<List<ExtraMessage>> fetchExtraMessages(final String homeworkId, final String classroomId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "homework/extra-homework/list/" + homeworkId;
            }
        }.send().map(data -> {
            List<ExtraMessage> messages = new ArrayList<>();
            JSONArray json = SafeJson.optJsonArray(data.getDataJsonObject(), "messages");
            // Every array index becomes an ExtraMessage, with no filter for entries that are not
            // objects, so the list length equals the array length.
            for (int i = 0; i < json.length(); ++i) {
                messages.add(new ExtraMessage(SafeJson.optJsonObject(json, i)));
            }

            fillExtraMessageSenders(classroomId,messages);

            return messages;
        });
    }


    /**
     * Posts a mark for a result to homework/result/mark/. All ids and the score travel in the
     * request body. Its afterParse sends a mark update to markChanges and stores the homework's
     * mark type that the server reports. The caller gets only a BooleanResponse built from the
     * response code.
     */
    public Observable<BooleanResponse> markHomeworkResult(final HomeworkResultMarkRequest request) {
        return new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public Method getMethod() {
                return Method.POST;
            }

            @Override
            public void afterParse(HttpResponseData data) {
                // The type comes from the request the caller sent, not from the response.
                HomeworkResultMark.Type type = HomeworkResultMark.Type.from(((HomeworkResultMarkRequest) request).getType());

                //  如果是删除 就不会msg的markType进行前端显示处理
                type = type == HomeworkResultMark.Type.DELETE ?
                        HomeworkResultMark.Type.INVALID : type;
                //刷新此作业下result的静态标模式
                markChanges
                        .getObserver()
                        .onNext(new HomeworkMarkUpdateData(
                                        ((HomeworkResultMarkRequest) request).getResultId(),
                                        ((HomeworkResultMarkRequest) request).getScore(),
                                        type)
                        );

                //刷新msg内保存的type
                HomeworkResultMark.Type resultType = HomeworkResultMark.Type.from(
                        SafeJson.optStringOrNull(data.getDataJsonObject(), "resultMarkType"));
                // The message here comes from MessageFacade rather than straight from
                // CacheManager. It is saved only when the stored mark type differs from the
                // server's, and it is not republished to the message subject.
                Message message = MessageFacade.getInstance().getMessageById(((HomeworkResultMarkRequest) request).getHomeworkId());
                if (message != null && message.getHomeworkView() != null) {
                    if (message.getHomeworkView().getResultMarkType() != resultType) {
                        message.getHomeworkView().setResultMarkType(resultType);
                        CacheManager.getInstance().saveMessage(MessageCacheMapper.fromMessage(message));
                    }
                }
            }

            @Override
            public String getPath() {
                return "homework/result/mark/";
            }
        }.send().map(data -> BooleanResponse.fromCodeApi(data.getJsonObject()));
    }

    /**
     * Loads the receipt statistics of a homework. No local state changes.
     */
    public Observable<HomeworkReceiptResponse> fetchHomeworkReceipt(final String homeworkId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "homework/result/stat/" + homeworkId;
            }
        }.send().map(data -> HomeworkReceiptResponse.parse(data.getDataJsonObject()));
    }

    /**
     * Asks the server to send revision notices for a homework. Unlike most code checks in this
     * class, fromCodeApi is given the data object rather than the whole response JSON.
     */
    public Observable<BooleanResponse> notifyRevision(final String homeworkId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "homework/revision/notify/" + homeworkId;
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }
        }.send().map(data -> BooleanResponse.fromCodeApi(data.getDataJsonObject()));
    }

    /**
     * Marks the extra-homework messages of a homework as read on the server and clears the local
     * extra unread count.
     */
    public Observable<BooleanResponse> markExtraMessageRead(final String homeworkId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "homework/extra-homework/read/" + homeworkId;
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }
        }.send().map(data -> {
            // markExtraRead runs before the response code is examined, so the local count is
            // cleared whatever BooleanResponse the caller gets.
            markExtraRead(homeworkId);
            return BooleanResponse.fromCodeApi(data.getDataJsonObject());
        });
    }

    /**
     * Reads the stored mark type of a homework through MessageFacade. It returns INVALID when the
     * message, its homework view or the stored type is missing, so the result is never null.
     */
    public HomeworkResultMark.Type getResultMarkType2(String homeworkId) {
        Message message = MessageFacade.getInstance().getMessageById(homeworkId);
        if (message == null ||
                message.getHomeworkView() == null ||
                message.getHomeworkView().getResultMarkType() == null
                ) {
            return HomeworkResultMark.Type.INVALID;
        } else {
            return message.getHomeworkView().getResultMarkType();
        }
    }

    /**
     * Records a successful join or revision in the cached message: the whole message's unread
     * count goes to 0, status and sub status come from the server response, and the current user
     * is stored as the joining user. The send time is then updated, the message is saved and
     * republished, and receipt statistics are reloaded. Homeworks that are not cached are left
     * alone.
     */
    private void applyJoinResponse(String homeworkId, HomeworkResultJoinResponse response) {
        if (StringUtils.isEmpty(homeworkId)) {
            return;
        }

        MessageCacheTable messageCacheTable = CacheManager.getInstance().getMessageById(homeworkId);
        if (messageCacheTable == null) {
            return;
        }

        Message message = Message.from(messageCacheTable);
        // The message unread count is zeroed even when there is no homework view. The view's own
        // unread counters are not changed here.
        message.setUnreadCount(0);
        if (message.getHomeworkView() != null) {
            message.getHomeworkView().setStatus(response.getStatus());
            message.getHomeworkView().setSubStatus(response.getSubStatus());
            message.getHomeworkView().setJoinUserId(Myself.get().getUserId());
            message.getHomeworkView().setJoind(true);
        }
        // The send time is stored under the homework id as the current time. This happens before
        // the message row is saved.
        CacheManager.getInstance().saveSendTime(homeworkId, System.currentTimeMillis());

        MessageCacheTable messageCache = MessageCacheMapper.fromMessage(message);
        CacheManager.getInstance().saveMessage(messageCache);
        MessageFacade.getInstance().getMessageSubject().getObserver().onNext(MessageFilter.ofMessage(message));

        //刷新消息回执状态
        MessageFacade.getInstance().loadReceiptStatistics(message);
    }

    /**
     * Sets the sender of each extra message from the classroom's known users. When a user is not
     * known, a User holding only the id is set instead, and that id is collected for a single
     * fetchUsersInClassroom request. Messages keep that placeholder because the fetch is not
     * awaited. Example: senders A, B, A with only A unknown give the request list [A, A], since
     * repeated ids are not removed.
     */
    private void fillExtraMessageSenders(String classroomId, List<ExtraMessage> messages) {
        List<String> unknownUserIds = new ArrayList<>();
        for (ExtraMessage message : messages) {
            if (StringUtils.isNotEmpty(message.getSenderId())) {
                User sender = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(message.getSenderId(), classroomId);
                if (sender != null) {
                    message.setSender(sender);
                } else {
                    User fallbackSender = new User();
                    fallbackSender.setId(message.getSenderId());
                    message.setSender(fallbackSender);
                    unknownUserIds.add(message.getSenderId());
                }
            }
        }

        // No request is made when every sender was found or when no message had a sender id.
        if (!unknownUserIds.isEmpty()) {
            ClassroomFacade.getInstance().fetchUsersInClassroom(new UsersInClassroomRequest(classroomId, unknownUserIds));
        }
    }

    /**
     * Resolves both the sender and the receiver of each comment message in the same way as
     * fillExtraMessageSenders. Unknown ids from both roles go into one list and one
     * fetchUsersInClassroom call.
     */
    private void fillCommentUsers(String classroomId, List<CommentReplyMessage> messages) {
        List<String> unknownUserIds = new ArrayList<>();
        for (CommentReplyMessage message : messages) {
            if (StringUtils.isNotEmpty(message.getSenderId())) {
                User sender = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(message.getSenderId(), classroomId);
                if (sender != null) {
                    message.setSender(sender);
                } else {
                    User fallbackSender = new User();
                    fallbackSender.setId(message.getSenderId());
                    message.setSender(fallbackSender);
                    unknownUserIds.add(message.getSenderId());
                }
            }

            // The receiver is handled separately from the sender, so a message whose sender and
            // receiver are both unknown adds two ids.
            if (StringUtils.isNotEmpty(message.getReceiverId())) {
                User receiver = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(message.getReceiverId(), classroomId);
                if (receiver != null) {
                    message.setReceiver(receiver);
                } else {
                    User fallbackReceiver = new User();
                    fallbackReceiver.setId(message.getReceiverId());
                    message.setReceiver(fallbackReceiver);
                    unknownUserIds.add(message.getReceiverId());
                }
            }
        }

        if (!unknownUserIds.isEmpty()) {
            ClassroomFacade.getInstance().fetchUsersInClassroom(new UsersInClassroomRequest(classroomId, unknownUserIds));
        }
    }

    /**
     * Subtracts the homework's comment unread count from the message total and sets that count to
     * zero. The extra-homework part stays. Example: total 5 made of homework unread 3 and extra
     * unread 2 becomes total 2 with homework unread 0. A cached message without a homework view is
     * still saved and republished unchanged.
     */
    private void markCommentsRead(String homeworkId) {
        MessageCacheTable messageCacheTable = CacheManager.getInstance().getMessageById(homeworkId);
        if (messageCacheTable == null) {
            return;
        }

        Message message = Message.from(messageCacheTable);
        Homework homework = message.getHomeworkView();
        if (homework != null) {
            message.setUnreadCount(message.getUnreadCount() - homework.getUnReadCount());
            message.getHomeworkView().setUnReadCount(0);
        }

        MessageCacheTable messageCache = MessageCacheMapper.fromMessage(message);
        CacheManager.getInstance().saveMessage(messageCache);
        MessageFacade.getInstance().getMessageSubject().getObserver().onNext(MessageFilter.ofMessage(message));
    }

    /**
     * Does the same as markCommentsRead for the extra counter. Example: total 5 made of unread 3
     * and extra 2 becomes total 3 with extra 0.
     */
    private void markExtraRead(String homeworkId) {
        MessageCacheTable messageCacheTable = CacheManager.getInstance().getMessageById(homeworkId);
        if (messageCacheTable == null) {
            return;
        }

        Message message = Message.from(messageCacheTable);
        Homework homework = message.getHomeworkView();
        if (homework != null) {
            message.setUnreadCount(message.getUnreadCount() - homework.getExtraHomeworkUnreadCount());
            message.getHomeworkView().setExtraHomeworkUnreadCount(0);
        }

        MessageCacheTable messageCache = MessageCacheMapper.fromMessage(message);
        CacheManager.getInstance().saveMessage(messageCache);
        MessageFacade.getInstance().getMessageSubject().getObserver().onNext(MessageFilter.ofMessage(message));
    }

    /**
     * Requests a signed websocket address for an AI speech type. The timestamp is sent in whole
     * seconds, and the type comes from wsType.getInfo(). The url field of the response data is
     * returned, or null when it is missing.
     */
    public Observable<String> fetchWebsocketSign(final WsType wsType) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            protected JSONObject getParams() {
                JSONObject params = new JSONObject();
                try {
                    // Example: 1,700,000,123,456 milliseconds divided by 1000 gives 1,700,000,123
                    // seconds, because the long division drops the rest.
                    params.put("timestamp", System.currentTimeMillis() / 1000);
                    params.put("type", wsType.getInfo());
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return params;
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }

            @Override
            public String getPath() {
                return "aispeech/websocket/sign";
            }
        }.send().map(data -> SafeJson.optStringOrNull(data.getDataJsonObject(), "url"));
    }

    /**
     * Requests a SingSound signature with a timestamp in seconds. expire is added only when the
     * caller passes a value, so null leaves the key out of the body.
     */
    public Observable<SingSoundSignResponse> fetchSingSoundSign(final Integer expire) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            protected JSONObject getParams() {
                JSONObject params = new JSONObject();
                try {
                    params.put("timestamp", System.currentTimeMillis() / 1000);
                    if (expire != null) {
                        params.put("expire", expire);
                    }
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return params;
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }

            @Override
            public String getPath() {
                return "aispeech/singsound/sign";
            }
        }.send().map(data -> SingSoundSignResponse.parse(data.getDataJsonObject()));
    }

    /**
     * Requests a Chivox signature with a POST that sends no parameters.
     */
    public Observable<ChivoxSignResponse> fetchChivoxSign() {
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            public Method getMethod() {
                return Method.POST;
            }

            @Override
            public String getPath() {
                return "aispeech/chivox/sign";
            }
        }.send().map(data -> ChivoxSignResponse.parse(data.getDataJsonObject()));
    }

    /**
     * Asks which AI speech platform the classroom should use and maps the platform string, or null
     * when the field is missing, through AISingPlatform.from.
     */
    public Observable<SingSoundSignResponse.AISingPlatform> fetchAiSpeechPlatform(final String classroomId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            protected JSONObject getParams() {
                JSONObject params = new JSONObject();
                try {
                    params.put("classroomId", classroomId);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return params;
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }

            @Override
            public String getPath() {
                return "aispeech/abtest/get-platform";
            }
        }.send().map(data -> SingSoundSignResponse.AISingPlatform.from(SafeJson.optStringOrNull(data.getDataJsonObject(), "platform")));
    }

    /**
     * Loads a Hanlin text by id and parses only the textData object inside the response data.
     */
    public Observable<HanlinTextData> fetchHanlinText(final String textId) {
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            public String getPath() {
                return "hanlinacademy/context/detail/v2/" + textId;
            }
        }.send().map(data -> HanlinTextData.parse(SafeJson.optJsonObject(data.getDataJsonObject(), "textData")));
    }

    /**
     * Calls the same detail endpoint as fetchHomeworkDetail but parses only the hanlinAcademy
     * section. The message cache and MessageFacade are not touched.
     */
    public Observable<Homework.HanlinAcademyView> fetchHanlinAcademyView(final String homeworkId) {
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            public String getPath() {
                return "homework/publish/detail/" + homeworkId;
            }
        }.send().map(data -> Homework.parseHanlinAcademyView(SafeJson.optJsonObject(data.getDataJsonObject(), "hanlinAcademy")));
    }

    /**
     * Holder for the single repository. The JVM creates it when getInstance first reads the field,
     * and class initialization runs once even with concurrent callers.
     */
    private static final class InstanceHolder {
        public static final HomeworkRepository instance = new HomeworkRepository();
    }

    /**
     * Every caller gets the same instance, so all callers share the relays above.
     */
    public static HomeworkRepository getInstance() {
        return InstanceHolder.instance;
    }

}
