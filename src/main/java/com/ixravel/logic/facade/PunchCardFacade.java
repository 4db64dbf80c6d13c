/*
 * Wraps the punch-card server endpoints for the client. Almost every public method builds an HTTP
 * packet from a path (often containing getToken2()), optional JSON body and method, sends it, and
 * maps the HttpResponseData into a model through a parser. User references in parsed results are
 * resolved against cached classroom users from ClassroomUserFacade, and any ids not found are
 * batched into one ClassroomFacade.fetchUsersInClassroom call. Submissions carrying attachments
 * first upload through MessageContentUploader, then post, then emit, with each stage registering
 * its own cancel action. Three relays hold shared event streams: push handlers feed punch events,
 * fetchMembers feeds members, and loadResultCached feeds results, while several mutations also
 * rewrite the local message cache and MessageFacade unread counts.
 */
package com.ixravel.logic.facade;

import com.ixravel.commons.JsonConverter;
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
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.packet.StatusCheckedPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.core.response.HttpResponseResult;
import com.ixravel.db.entity.ClassroomCacheTable;
import com.ixravel.db.entity.MessageCacheTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.exception.UploadException;
import com.ixravel.logic.http.packet.classroom.ClassroomMembersPacket;
import com.ixravel.logic.http.packet.parser.ListParser;
import com.ixravel.logic.http.packet.parser.CommentDataParser;
import com.ixravel.logic.http.packet.parser.FamilyPunchedResponseParser;
import com.ixravel.logic.http.packet.parser.PunchCardParser;
import com.ixravel.logic.http.packet.parser.PunchPersonalDetailParser;
import com.ixravel.logic.http.packet.parser.PunchResultParser;
import com.ixravel.logic.http.packet.parser.PunchStatisticsParser;
import com.ixravel.logic.http.packet.parser.PunchTaskShareInfoParser;
import com.ixravel.logic.http.packet.parser.SurveyPunchResponseParser;
import com.ixravel.logic.http.packet.parser.classroom.MessageCacheMapper;
import com.ixravel.logic.http.packet.punchcard.PunchCircleResultViewsPacket;
import com.ixravel.logic.http.packet.punchcard.PunchFamilyDetailPacket;
import com.ixravel.logic.http.packet.punchcard.PunchPersonalResultPacket;
import com.ixravel.logic.http.packet.punchcard.PunchUnreadCountPacket;
import com.ixravel.logic.http.packet.punchcard.TodayPunchedUsersPacket;
import com.ixravel.logic.http.request.PunchCommentRequest;
import com.ixravel.logic.http.request.PunchResultRequest;
import com.ixravel.logic.http.request.UsersInClassroomRequest;
import com.ixravel.logic.http.request.punch.PunchPersonalResultRequest;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.http.response.MessageTemplateResponse;
import com.ixravel.logic.http.response.SurveyPunchResponse;
import com.ixravel.logic.model.FamilyPunchedResponse;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.PunchCard;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.punch.CommentData;
import com.ixravel.logic.model.punch.CommentMsgListResponse;
import com.ixravel.logic.model.punch.CommentReplyMessage;
import com.ixravel.logic.model.punch.OngoingPunchInfo;
import com.ixravel.logic.model.punch.ParticipatesPunchResponse;
import com.ixravel.logic.model.punch.PunchCardTodayUser;
import com.ixravel.logic.model.punch.PunchCardUnReadCount;
import com.ixravel.logic.model.punch.PunchPersonalDetail;
import com.ixravel.logic.model.punch.PunchResult;
import com.ixravel.logic.model.punch.PunchResultComment;
import com.ixravel.logic.model.punch.PunchResultListResponse;
import com.ixravel.logic.model.punch.PunchStatistics;
import com.ixravel.logic.model.punch.PunchTaskResponse;
import com.ixravel.logic.model.punch.PunchTaskShareInfo;
import com.ixravel.logic.present.MessageFilter;
import com.ixravel.logic.present.PunchCommentDraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PunchCardFacade {
    /**
     * Receives PunchCommentDraft events from handlePraisePush, handleCommentPush and
     * handleRevokePush. Subscribers reach it through observePunchEvents; nothing else in this
     * class writes to it.
     */
    private Relay<PunchCommentDraft> punchEventCache = new Relay<>();
    /**
     * Written only by fetchMembers, after classroom members missing from the local cache come back
     * from the server. The published list holds the cached users first and the fetched ones
     * appended after them.
     */
    private Relay<List<User>> membersCache = new Relay<>();
    /**
     * Written only by loadResultCached, and only when its cache flag is true. Plain loadResult
     * calls never touch it.
     */
    private Relay<PunchResult> resultCache = new Relay<>();

    /**
     * Lazy holder: the JVM initializes InstanceHolder, and so builds the single PunchCardFacade,
     * on the first call here, not when PunchCardFacade itself is loaded.
     */
    public static PunchCardFacade getInstance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        public static final PunchCardFacade instance = new PunchCardFacade();
    }

    /**
     * Values arrive here only as a side effect of loadTodayUsers, and only when some punched user
     * ids were missing from the classroom cache. Callers of loadTodayUsers who want the completed
     * list must subscribe here as well.
     */
    public Observable<List<User>> observeMembers() {
        return membersCache.getObservable().observeOn();
    }

    /**
     * Emits one PunchCommentDraft per accepted praise, comment or revoke push. A praise or comment
     * push whose sender is not in the classroom cache produces no event, although its unread count
     * still changes.
     */
    public Observable<PunchCommentDraft> observePunchEvents() {
        return punchEventCache.getObservable().observeOn();
    }

    /**
     * Emits only results loaded through loadResultCached with cache set to true, and after user
     * names have been filled in.
     */
    public Observable<PunchResult> observeResult() {
        return resultCache.getObservable().observeOn();
    }

    /**
     * No getMethod override, so the packet's default method is used. Unlike the teacher variant,
     * the response is parsed from the top-level JSON object rather than its data object.
     */
    public Observable<PunchTaskResponse> loadParentTaskDetail(final String cardId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "punchcard/parent/detail/" + getToken2() + "/" + cardId;
            }
        }.send().map(new Observable.Mapper<HttpResponseData, PunchTaskResponse>() {
            @Override
            public PunchTaskResponse map(HttpResponseData responseData) {
                // Parsed from getJsonObject(), so the task fields are expected at the root of the
                // response. Changing this to getDataJsonObject() would break parsing for this
                // endpoint.
                PunchTaskResponse response = PunchTaskResponse.parse(responseData.getJsonObject());
                // Parse may yield null. In that case the unread count is left untouched and the
                // null passes through to subscribers as the mapped value.
                if (response != null) {
                    // The unread count is stored under the card id, the same key other callers of
                    // setUnreadCount use for this card.
                    MessageFacade.getInstance().setUnreadCount(cardId, response.getUnreadCount());
                }
                return response;
            }
        });
    }

    /**
     * Teacher counterpart of loadParentTaskDetail. It uses the v2 path and reads the task from the
     * response's data object instead of the root.
     */
    public Observable<PunchTaskResponse> loadTeacherTaskDetail(final String cardId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "punchcard/teacher/detail/v2/" + getToken2() + "/" + cardId;
            }
        }.send().map(new Observable.Mapper<HttpResponseData, PunchTaskResponse>() {
            @Override
            public PunchTaskResponse map(HttpResponseData responseData) {
                PunchTaskResponse response = PunchTaskResponse.parse(responseData.getDataJsonObject());
                if (response != null) {
                    MessageFacade.getInstance().setUnreadCount(cardId, response.getUnreadCount());
                }
                return response;
            }
        });
    }

    /**
     * Sends through the dedicated PunchUnreadCountPacket. On a successful parse it mirrors the
     * count into MessageFacade under the circle id, so badge state stays in step with what the
     * caller receives.
     */
    public Observable<PunchCardUnReadCount> loadUnreadCount(final String circleId) {
        return new PunchUnreadCountPacket(circleId).send().map(new Observable.Mapper<HttpResponseData, PunchCardUnReadCount>() {
            @Override
            public PunchCardUnReadCount map(HttpResponseData responseData) {
                PunchCardUnReadCount count = PunchCardUnReadCount.get(responseData.getDataJsonObject());
                if (count != null) {
                    MessageFacade.getInstance().setUnreadCount(circleId, count.getCount());
                }
                return count;
            }
        });
    }

    /**
     * Posts timestamp and size in the JSON body, then passes every returned result view through
     * fillResultUsers. Names that are still unresolved are requested in the background, so the
     * list emitted here can still contain users with empty display names.
     */
    public Observable<PunchResultListResponse> loadResultList(final String cardId, final long timestamp, final int size, final String classroomId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            protected JSONObject getParams() {
                JSONObject object = new JSONObject();
                // The catch only logs, and the request is still sent with whichever keys were put
                // before the failure. The same pattern appears in every getParams override below.
                try {
                    object.put("timestamp", timestamp);
                    object.put("size", size);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return object;
            }

            @Override
            public String getPath() {
                return "punchcard/results/" + getToken2() + "/" + cardId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.send().map(new Observable.Mapper<HttpResponseData, PunchResultListResponse>() {
            @Override
            public PunchResultListResponse map(HttpResponseData responseData) {
                PunchResultListResponse response = PunchResultListResponse.parse(responseData.getDataJsonObject());
                // response is used without a null check, so this mapper relies on
                // PunchResultListResponse.parse always returning an object.
                List<PunchResult> results = response.getResultViews();
                // fillResultUsers returns a new list holding the same, mutated items, or the input
                // itself when empty. Writing it back keeps the response consistent with the
                // resolved senders.
                results = fillResultUsers(results, classroomId);
                response.setResultViews(results);
                return response;
            }
        });
    }

    /**
     * Same mapping as loadResultList, but the request comes from PunchCircleResultViewsPacket,
     * which is built from the circle id, timestamp and size.
     */
    public Observable<PunchResultListResponse> loadResultListPaged(final String circleId, final long timestamp, final int size, final String classroomId) {
        return new PunchCircleResultViewsPacket(circleId, timestamp, size).send()
                .map(new Observable.Mapper<HttpResponseData, PunchResultListResponse>() {
                    @Override
                    public PunchResultListResponse map(HttpResponseData responseData) {
                        PunchResultListResponse response = PunchResultListResponse.parse(responseData.getDataJsonObject());
                        List<PunchResult> results = response.getResultViews();
                        results = fillResultUsers(results, classroomId);
                        response.setResultViews(results);
                        return response;
                    }
                });
    }

    /**
     * Posts cardPunchId, isNotify and content for the given card. Success or failure comes from
     * BooleanResponse.fromCodeApi on the top-level response object.
     */
    public Observable<BooleanResponse> shieldPunch(final String cardId, final String cardPunchId, final boolean notify, final String content) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            protected JSONObject getParams() {
                JSONObject object = new JSONObject();
                try {
                    object.put("cardPunchId", cardPunchId);
                    object.put("isNotify", notify);
                    object.put("content", content);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return object;
            }

            @Override
            public String getPath() {
                return "punchcard/shield/" + getToken2() + "/" + cardId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.send().map(new Observable.Mapper<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse map(HttpResponseData responseData) {
                return BooleanResponse.fromCodeApi(responseData.getJsonObject());
            }
        });
    }

    /**
     * Two-stage submit. MessageContentUploader first uploads the request's attachments. Each
     * progress callback emits a WithProgress carrying only the progress value and hasAttachment
     * set to true. When the upload completes successfully, the punch result is posted, and the
     * server's ParticipatesPunchResponse is emitted with progress 1.0. If the upload reports
     * failure, an HttpRequestPacketException with code -1 is emitted instead. The one
     * PunchResultRequest built here serves as both the upload source and the post body.
     */
    public Observable<com.ixravel.core.network.WithProgress<ParticipatesPunchResponse>> joinPunch(PunchResult result, final String punchId, final String messageId, final boolean isReplenish) {
        final PunchResultRequest request = new PunchResultRequest(result);
        return Observable.create((emitter, cancelContext) -> {
            // Progress emissions carry no response value. Subscribers must wait for the final
            // emission at progress 1.0 to get the server result.
            final CancellableFuture cancellableFuture = new MessageContentUploader().upload(request, progress -> {
                com.ixravel.core.network.WithProgress<ParticipatesPunchResponse> response = new com.ixravel.core.network.WithProgress<>(progress.doubleValue());
                response.setHasAttachment(true);
                emitter.onNext(response);
            }, uploaded -> {
                // Stops a post from going out after the subscriber has cancelled but the upload
                // has still finished. Without this check, a cancelled join could still be recorded
                // on the server.
                if (cancelContext.isCancelled()) {
                    return;
                }
                if (uploaded) {
                    // Attachments are uploaded; now submit the punch result itself
                    Action action = new ServerHttpPacket(request) {
                        @Override
                        public HttpResponseData parseResponse(JsonString resultString) {
                            return toResult(resultString);
                        }

                        @Override
                        public String getPath() {
                            // Replenish joins leave getToken2() out of the path. With punchId
                            // "p1", a regular join posts to "punchcard/join/<getToken2()>/p1" and
                            // a replenish join to "punchcard/replenish/join/p1".
                            return isReplenish ? "punchcard/replenish/join/" + punchId : "punchcard/join/" + getToken2() + "/" + punchId;
                        }

                        @Override
                        public HttpRequestClient.Method getMethod() {
                            return HttpRequestClient.Method.POST;
                        }

                        public HttpResponseResult<ParticipatesPunchResponse> toResult(JsonString result) {
                            HttpResponseResult<ParticipatesPunchResponse> response = new HttpResponseResult<>();
                            // Only the response's data object reaches ParticipatesPunchResponse.
                            // Any other top-level fields are dropped at this point.
                            ParticipatesPunchResponse punchResponse = new ParticipatesPunchResponse(SafeJson.optJsonObject(result.toJsonObject(), "data"));
                            response.setValue(punchResponse);
                            return response;
                        }
                    }.send().map(new Observable.Mapper<HttpResponseResult<ParticipatesPunchResponse>, ParticipatesPunchResponse>() {
                        @Override
                        public ParticipatesPunchResponse map(HttpResponseResult<ParticipatesPunchResponse> response) {
                            return response.getValue();
                        }
                    }).subscribe(new ValueListener.ValueListenerBase<ParticipatesPunchResponse>() {
                        @Override
                        public void onValue(ParticipatesPunchResponse response) {
                            handleResponse(response);
                        }

                        public void handleResponse(ParticipatesPunchResponse participatesPunchResponse) {
                            // The final emission pairs progress 1.0 with the server response. It
                            // is sent before the local message state is updated.
                            emitter.onNext(new WithProgress(1.0d, participatesPunchResponse));
                            // Without a message id, nothing is changed locally. The caller then
                            // gets the response but the cached message keeps its old participation
                            // state.
                            if (StringUtils.isNotEmpty(messageId)) {
                                PunchCardFacade.this.updateLocalPunchState(messageId, isReplenish);
                            }
                        }

                        @Override
                        public void onError(Throwable th) {
                            emitter.onError(th);
                        }
                    });
                    // The post's cancel action is registered only once the upload has succeeded,
                    // so cancelling before then stops just the upload.
                    cancelContext.addCancelAction(action::cancel);
                    return;
                }
                // Reached when the uploader reports failure. No post is attempted, and the error
                // carries code -1.
                emitter.onError(new HttpRequestPacketException(-1, "上传图片失败"));
            });
            // Registered after upload() returns, so cancelling the subscription cancels the upload
            // future through this action.
            cancelContext.addCancelAction(cancellableFuture::cancel);
        });
    }

    /**
     * Same two-stage upload-then-post flow as joinPunch. It differs in three ways: it uses survey
     * endpoints, it parses the response with SurveyPunchResponseParser, and it uses its own
     * upload-failure message.
     */
    public Observable<com.ixravel.core.network.WithProgress<SurveyPunchResponse>> joinSurveyPunch(PunchResult result, final String punchId, final String messageId, final boolean isReplenish) {
        final PunchResultRequest request = new PunchResultRequest(result);
        return Observable.create((emitter, cancelContext) -> {
            final CancellableFuture cancellableFuture = new MessageContentUploader().upload(request, progress -> {
                com.ixravel.core.network.WithProgress<SurveyPunchResponse> response = new com.ixravel.core.network.WithProgress<>(progress.doubleValue());
                response.setHasAttachment(true);
                emitter.onNext(response);
            }, uploaded -> {
                // Same cancellation guard as in joinPunch, so a cancelled survey submit never
                // reaches the post.
                if (cancelContext.isCancelled()) {
                    return;
                }
                if (uploaded) {
                    Action action = new ServerHttpPacket(request) {
                        @Override
                        public HttpResponseData parseResponse(JsonString resultString) {
                            return toResult(resultString);
                        }

                        @Override
                        public String getPath() {
                            // Neither survey path includes getToken2(). With punchId "p1", a
                            // regular join goes to "punchcard/survey-join/p1" and a replenish join
                            // to "punchcard/survey/replenish/join/p1".
                            StringBuilder sb;
                            String str;
                            if (isReplenish) {
                                sb = new StringBuilder();
                                str = "punchcard/survey/replenish/join/";
                            } else {
                                sb = new StringBuilder();
                                str = "punchcard/survey-join/";
                            }
                            sb.append(str);
                            sb.append(punchId);
                            return sb.toString();
                        }

                        @Override
                        public HttpRequestClient.Method getMethod() {
                            return HttpRequestClient.Method.POST;
                        }

                        public HttpResponseResult<SurveyPunchResponse> toResult(JsonString result) {
                            HttpResponseResult<SurveyPunchResponse> response = new HttpResponseResult<>();
                            // As in joinPunch, only the data object is parsed. Here it goes
                            // through SurveyPunchResponseParser rather than a constructor.
                            SurveyPunchResponse punchResponse = SurveyPunchResponseParser.parse(SafeJson.optJsonObject(result.toJsonObject(), "data"));
                            response.setValue(punchResponse);
                            return response;
                        }
                    }.send().map(new Observable.Mapper<HttpResponseResult<SurveyPunchResponse>, SurveyPunchResponse>() {
                        @Override
                        public SurveyPunchResponse map(HttpResponseResult<SurveyPunchResponse> response) {
                            return response.getValue();
                        }
                    }).subscribe(new ValueListener.ValueListenerBase<SurveyPunchResponse>() {
                        @Override
                        public void onValue(SurveyPunchResponse response) {
                            handleResponse(response);
                        }

                        public void handleResponse(SurveyPunchResponse surveyPunchResponse) {
                            // Final emission at progress 1.0. As in joinPunch, the local state
                            // update follows only when a message id was given.
                            emitter.onNext(new WithProgress(1.0d, surveyPunchResponse));
                            if (StringUtils.isNotEmpty(messageId)) {
                                PunchCardFacade.this.updateLocalPunchState(messageId, isReplenish);
                            }
                        }

                        @Override
                        public void onError(Throwable th) {
                            emitter.onError(th);
                        }
                    });
                    cancelContext.addCancelAction(action::cancel);
                } else {
                    // The uploader reported failure, so no survey post is sent and the error is
                    // emitted with code -1.
                    emitter.onError(new HttpRequestPacketException(-1, "上传失败"));
                }
            });
            cancelContext.addCancelAction(cancellableFuture::cancel);
        });
    }

    // Replenished punches reload the cached message; regular punches mark it as participated now
    private void updateLocalPunchState(String messageId, boolean isReplenish) {
        if (isReplenish) {
            // If the message is not in the local cache, a replenish leaves local state unchanged;
            // loadReceiptStatistics runs only for a cached message.
            MessageCacheTable table = CacheManager.getInstance().getMessageById(messageId);
            if (table != null) {
                MessageFacade.getInstance().loadReceiptStatistics(Message.from(table));
            }
            return;
        }
        // The participation time recorded locally is the device clock when the server response is
        // handled, not a time supplied by the server.
        long timestamp = System.currentTimeMillis();
        MessageFacade.getInstance().markParticipated(messageId, timestamp);
    }

    /**
     * GET with isReplenish in the query string and no getToken2() in the path. For example, card
     * "c1" gives "punchcard/is-today-punched/c1?isReplenish=true".
     */
    public Observable<FamilyPunchedResponse> isTodayPunched(final String cardId, final boolean isReplenish) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "punchcard/is-today-punched/" + cardId + "?isReplenish=" + isReplenish;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.GET;
            }
        }.send().map(new Observable.Mapper<HttpResponseData, FamilyPunchedResponse>() {
            @Override
            public FamilyPunchedResponse map(HttpResponseData responseData) {
                return FamilyPunchedResponseParser.parseFamilyPunched(responseData.getDataJsonObject());
            }
        });
    }

    /**
     * GET that puts the classroom id in the path and cardPunchId in the query. The outcome is read
     * with BooleanResponse.fromCodeApi.
     */
    public Observable<BooleanResponse> recallPunch(final String classroomId, final String cardPunchId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "punchcard/parent/recall/" + getToken2() + "/" + classroomId + "?cardPunchId=" + cardPunchId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.GET;
            }
        }.send().map(new Observable.Mapper<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse map(HttpResponseData responseData) {
                return BooleanResponse.fromCodeApi(responseData.getJsonObject());
            }
        });
    }

    /**
     * Posts resultId, cardPunchId and the isPraise flag to a path that holds only getToken2(), so
     * the result is identified by the body alone.
     */
    public Observable<BooleanResponse> praisePunchResult(final String resultId, final String cardPunchId, final boolean isPraise) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            protected JSONObject getParams() {
                JSONObject object = new JSONObject();
                try {
                    object.put("resultId", resultId);
                    object.put("cardPunchId", cardPunchId);
                    object.put("isPraise", isPraise);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return object;
            }

            @Override
            public String getPath() {
                return "punchcard/praise/" + getToken2();
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.send().map(new Observable.Mapper<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse map(HttpResponseData responseData) {
                return BooleanResponse.fromCodeApi(responseData.getJsonObject());
            }
        });
    }

    /**
     * Uploads the comment's attachments, then posts the comment through postComment and emits the
     * single CommentData with senders filled in. An upload failure emits UploadException.custom
     * and sends no post.
     */
    public Observable<CommentData> submitComment(final PunchCommentRequest request, final String classroomId) {
        return Observable.create((emitter, cancelContext) -> {
            final CancellableFuture future = new MessageContentUploader().upload(request, uploaded -> {
                // Guards against posting a comment after the subscriber has cancelled while the
                // upload was still finishing.
                if (cancelContext.isCancelled()) {
                    return;
                }
                if (uploaded) {
                    Action action = postComment(request, classroomId).subscribe(new ValueListener.ValueListenerBase<CommentData>() {
                        @Override
                        public void onValue(CommentData data) {
                            handleComment(data);
                        }

                        public void handleComment(CommentData commentData) {
                            emitter.onNext(commentData);
                        }

                        @Override
                        public void onError(Throwable th) {
                            emitter.onError(th);
                        }
                    });
                    // The post's cancel action joins the upload's on the same cancel context, so
                    // one cancellation stops whichever stage is running.
                    cancelContext.addCancelAction(action::cancel);
                    return;
                }
                // The upload reported failure. The shared UploadException.custom instance is
                // emitted rather than a new exception.
                emitter.onError(UploadException.custom);
            });
            cancelContext.addCancelAction(future::cancel);
        });
    }

    /**
     * Batch counterpart of submitComment. It uploads, then posts through postBatchComments, and
     * emits the whole returned list in one onNext.
     */
    public Observable<List<CommentData>> submitCommentList(final PunchCommentRequest request, final String classroomId) {
        return Observable.create((emitter, cancelContext) -> {
            final CancellableFuture future = new MessageContentUploader().upload(request, uploaded -> {
                // Same cancellation guard as submitComment, so the batch post is never sent for a
                // cancelled subscription.
                if (cancelContext.isCancelled()) {
                    return;
                }
                if (uploaded) {
                    Action action = postBatchComments(request, classroomId).subscribe(new ValueListener.ValueListenerBase<List<CommentData>>() {
                        @Override
                        public void onValue(List<CommentData> datas) {
                            handleComments(datas);
                        }

                        public void handleComments(List<CommentData> dataList) {
                            emitter.onNext(dataList);
                        }

                        @Override
                        public void onError(Throwable th) {
                            emitter.onError(th);
                        }
                    });
                    cancelContext.addCancelAction(action::cancel);
                    return;
                }
                // Batch upload failure is reported with the same UploadException.custom as the
                // single-comment path.
                emitter.onError(UploadException.custom);
            });
            cancelContext.addCancelAction(future::cancel);
        });
    }

    /**
     * Uses StatusCheckedPacket rather than ServerHttpPacket and posts the request itself as the
     * body. The returned comment goes through fillCommentSenders as a one-element list; that
     * method mutates the same CommentData in place, so the value returned is the parsed object
     * with any cached sender and reply user set.
     */
    private Observable<CommentData> postComment(final PunchCommentRequest request, final String classroomId) {
        return new StatusCheckedPacket<HttpResponseData>(request) {
            @Override
            public String getPath() {
                return "punchcard/comment/" + getToken2();
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.send().map(new Observable.Mapper<HttpResponseData, CommentData>() {
            @Override
            public CommentData map(HttpResponseData data) {
                CommentData commentData = CommentDataParser.parseCommentData(data.getDataJsonObject());
                // Missing users are fetched in the background and are not written back into this
                // CommentData.
                List<CommentData> list = PunchCardFacade.this.fillCommentSenders(Collections.singletonList(commentData), classroomId);
                return list.isEmpty() ? commentData : list.get(0);
            }
        });
    }

    /**
     * Posts to a path without getToken2() and with a trailing slash. It reads the comments from
     * the top-level data array and resolves their senders in one fillCommentSenders pass.
     */
    private Observable<List<CommentData>> postBatchComments(final PunchCommentRequest request, final String classroomId) {
        return new StatusCheckedPacket<HttpResponseData>(request) {
            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public String getPath() {
                return "punchcard/batch/comment/";
            }
        }.send().map(new Observable.Mapper<HttpResponseData, List<CommentData>>() {
            @Override
            public List<CommentData> map(HttpResponseData responseData) {
                // fillCommentSenders returns the parsed list unchanged when it is empty. Otherwise
                // it returns a new list of the same items, and it issues at most one fetch for all
                // unresolved ids.
                return PunchCardFacade.this.fillCommentSenders(CommentDataParser.parseCommentDataList(SafeJson.optJsonArray(responseData.getJsonObject(), "data")), classroomId);
            }
        });
    }

    /**
     * Convenience entry that never publishes to the result relay.
     */
    public Observable<PunchResult> loadResult(String resultId, String cardPunchId, String classroomId) {
        return loadResultCached(resultId, cardPunchId, classroomId, false);
    }

    /**
     * Loads one result by id, parsing the top-level result field rather than data. It resolves the
     * sender, praise users and comment users, then, if cache is true, publishes the finished
     * result to resultCache before returning it to the caller.
     */
    public Observable<PunchResult> loadResultCached(final String resultId, final String cardPunchId, final String classroomId, final boolean cache) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "punchcard/result/" + getToken2() + "/" + resultId + "?cardPunchId=" + cardPunchId;
            }
        }.send().map(new Observable.Mapper<HttpResponseData, PunchResult>() {
            @Override
            public PunchResult map(HttpResponseData responseData) {
                PunchResult result = PunchResultParser.parse(SafeJson.optJsonObject(responseData.getJsonObject(), "result"));
                // The one-element list makes fillResultUsers resolve users for this single result.
                // The returned list is non-empty, so result becomes the same, now mutated, object.
                List<PunchResult> results = PunchCardFacade.this.fillResultUsers(Collections.singletonList(result), classroomId);
                if (!results.isEmpty()) {
                    result = results.get(0);
                }
                // Publishing here means every observeResult subscriber sees the refreshed result,
                // not just the caller of this method.
                if (cache) {
                    resultCache.getObserver().onNext(result);
                }
                return result;
            }
        });
    }

    /**
     * Posts the comment id with its cardPunchId. It returns the string list found under the
     * response's top-level commentIds array, which can hold more ids than the single one sent.
     */
    public Observable<List<String>> removeComments(final String commentId, final String cardPunchId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            protected JSONObject getParams() {
                JSONObject object = new JSONObject();
                try {
                    object.put("commentId", commentId);
                    object.put("cardPunchId", cardPunchId);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return object;
            }

            @Override
            public String getPath() {
                return "punchcard/remove/comment/" + getToken2();
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.send().map(new Observable.Mapper<HttpResponseData, List<String>>() {
            @Override
            public List<String> map(HttpResponseData responseData) {
                return ListParser.toStringList(SafeJson.optJsonArray(responseData.getJsonObject(), "commentIds"));
            }
        });
    }

    /**
     * POST with no body and no getToken2() in the path. Success is read with fromCodeApi.
     */
    public Observable<BooleanResponse> closeBanner() {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public String getPath() {
                return "punchcard/banner/close";
            }
        }.send().map(new Observable.Mapper<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse map(HttpResponseData responseData) {
                return BooleanResponse.fromCodeApi(responseData.getJsonObject());
            }
        });
    }

    /**
     * The only request in this class that overrides isCacheEnabled to true, so the packet's
     * caching applies to the template list.
     */
    public Observable<MessageTemplateResponse> loadTemplates() {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "punchcard/list/templet/" + getToken2();
            }

            @Override
            protected boolean isCacheEnabled() {
                return true;
            }
        }.send().map(new Observable.Mapper<HttpResponseData, MessageTemplateResponse>() {
            @Override
            public MessageTemplateResponse map(HttpResponseData responseData) {
                // The template response is parsed from the root object, not from data.
                return MessageTemplateResponse.parser(responseData.getJsonObject());
            }
        });
    }

    /**
     * Fetches the card chosen from a template and parses it from the data object with
     * PunchCardParser.
     */
    public Observable<PunchCard> loadTemplateChoice(final String cardId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "punchcard/choice/templet/" + getToken2() + "/" + cardId;
            }
        }.send().map(new Observable.Mapper<HttpResponseData, PunchCard>() {
            @Override
            public PunchCard map(HttpResponseData responseData) {
                return PunchCardParser.parse(responseData.getDataJsonObject());
            }
        });
    }

    /**
     * Circle-wide statistics from the v2 endpoint. It shares PunchStatisticsParser with the
     * day-level and current-day loaders.
     */
    public Observable<PunchStatistics> loadStatisticsV2(final String circleId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "punchcard/circle/statistics/v2/" + getToken2() + "/" + circleId;
            }
        }.send().map(new Observable.Mapper<HttpResponseData, PunchStatistics>() {
            @Override
            public PunchStatistics map(HttpResponseData responseData) {
                return PunchStatisticsParser.parse(responseData.getDataJsonObject());
            }
        });
    }

    /**
     * Same parser as loadStatisticsV2, but keyed by card id on the day statistics endpoint.
     */
    public Observable<PunchStatistics> loadDayStatistics(final String cardId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "punchcard/day/statistics/v2/" + getToken2() + "/" + cardId;
            }
        }.send().map(new Observable.Mapper<HttpResponseData, PunchStatistics>() {
            @Override
            public PunchStatistics map(HttpResponseData responseData) {
                return PunchStatisticsParser.parse(responseData.getDataJsonObject());
            }
        });
    }

    /**
     * Share info for a task. The two prize-share loaders below parse their responses with the same
     * PunchTaskShareInfoParser.
     */
    public Observable<PunchTaskShareInfo> loadTaskShareInfo(final String cardId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "punchcard/task/share/info/" + getToken2() + "/" + cardId;
            }
        }.send().map(new Observable.Mapper<HttpResponseData, PunchTaskShareInfo>() {
            @Override
            public PunchTaskShareInfo map(HttpResponseData httpResponseData) {
                return PunchTaskShareInfoParser.parse(httpResponseData.getDataJsonObject());
            }
        });
    }

    /**
     * The teacher prize share uses a v2 path, whereas the parent variant below does not.
     */
    public Observable<PunchTaskShareInfo> loadTeacherPrizeShare(final String cardId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "punchcard/result/teacher/share/prize/v2/" + getToken2() + "/" + cardId;
            }
        }.send().map(new Observable.Mapper<HttpResponseData, PunchTaskShareInfo>() {
            @Override
            public PunchTaskShareInfo map(HttpResponseData responseData) {
                return PunchTaskShareInfoParser.parse(responseData.getDataJsonObject());
            }
        });
    }

    /**
     * Parent prize share, parsed identically to the teacher variant from the data object.
     */
    public Observable<PunchTaskShareInfo> loadParentPrizeShare(final String cardId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "punchcard/result/parent/share/prize/" + getToken2() + "/" + cardId;
            }
        }.send().map(new Observable.Mapper<HttpResponseData, PunchTaskShareInfo>() {
            @Override
            public PunchTaskShareInfo map(HttpResponseData responseData) {
                return PunchTaskShareInfoParser.parse(responseData.getDataJsonObject());
            }
        });
    }

    /**
     * Posts the receiver ids as a JSON array together with the caller-supplied type, which is sent
     * unchanged.
     */
    public Observable<BooleanResponse> sendVoiceOrSmsNotice(final String cardId, List<String> receiverIds, final int type) {
        // filterMyUserId acts on the caller's own list object before the request is built.
        // receiverIds2 is that same list, so the body is serialized from its contents at the time
        // getParams runs.
        Myself.get().filterMyUserId(receiverIds);
        final List<String> receiverIds2 = receiverIds;
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            protected JSONObject getParams() {
                JSONObject object = new JSONObject();
                try {
                    object.put("receiverIds", JsonConverter.toJsonArray(receiverIds2));
                    object.put("type", type);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return object;
            }

            @Override
            public String getPath() {
                return "punchcard/circle/notice/voice/or/sms/" + getToken2() + "/" + cardId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.send().map(new Observable.Mapper<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse map(HttpResponseData responseData) {
                return BooleanResponse.fromCodeApi(responseData.getJsonObject());
            }
        });
    }

    /**
     * Day-level counterpart of sendVoiceOrSmsNotice. It has the same filtering of the caller's
     * list and the same body, but a different path.
     */
    public Observable<BooleanResponse> sendDayVoiceOrSmsNotice(final String cardId, List<String> receiverIds, final int type) {
        // As in the circle variant, the caller's list passes through filterMyUserId, and the
        // request body is built from that same list.
        Myself.get().filterMyUserId(receiverIds);
        final List<String> receiverIds2 = receiverIds;
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            protected JSONObject getParams() {
                JSONObject object = new JSONObject();
                try {
                    object.put("receiverIds", JsonConverter.toJsonArray(receiverIds2));
                    object.put("type", type);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return object;
            }

            @Override
            public String getPath() {
                return "punchcard/day/notice/voice/or/sms/" + getToken2() + "/" + cardId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.send().map(new Observable.Mapper<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse map(HttpResponseData responseData) {
                return BooleanResponse.fromCodeApi(responseData.getJsonObject());
            }
        });
    }

    /**
     * Sent through PunchFamilyDetailPacket and parsed from the top-level object rather than data.
     */
    public Observable<PunchPersonalDetail> loadPersonalDetail(final String punchCardId, final String memberId) {
        return new PunchFamilyDetailPacket(punchCardId, memberId).send().map(new Observable.Mapper<HttpResponseData, PunchPersonalDetail>() {
            @Override
            public PunchPersonalDetail map(HttpResponseData responseData) {
                return PunchPersonalDetailParser.parse(responseData.getJsonObject());
            }
        });
    }

    /**
     * Sent through PunchPersonalResultPacket, and the returned result views get the same user
     * resolution as loadResultList.
     */
    public Observable<PunchResultListResponse> loadPersonalResults(PunchPersonalResultRequest personalResultRequest, final String classroomId) {
        return new PunchPersonalResultPacket(personalResultRequest).send().map(new Observable.Mapper<HttpResponseData, PunchResultListResponse>() {
            @Override
            public PunchResultListResponse map(HttpResponseData responseData) {
                PunchResultListResponse response = PunchResultListResponse.parse(responseData.getDataJsonObject());
                List<PunchResult> results = response.getResultViews();
                results = fillResultUsers(results, classroomId);
                response.setResultViews(results);
                return response;
            }
        });
    }

    /**
     * Page size is fixed at 10 in the query, and there is no getToken2() in the path. For example,
     * "pc1" and "m1" with timestamp 0 give "punchcard/family/results/pc1/m1?size=10&timestamp=0".
     */
    public Observable<PunchResultListResponse> loadFamilyResults(final String punchCardId, final String memberId, final long timestamp, final String classroomId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "punchcard/family/results/" + punchCardId + "/" + memberId + "?size=10&timestamp=" + timestamp;
            }
        }.send().map(new Observable.Mapper<HttpResponseData, PunchResultListResponse>() {
            @Override
            public PunchResultListResponse map(HttpResponseData responseData) {
                PunchResultListResponse response = PunchResultListResponse.parse(responseData.getDataJsonObject());
                List<PunchResult> results = response.getResultViews();
                results = fillResultUsers(results, classroomId);
                response.setResultViews(results);
                return response;
            }
        });
    }

    /**
     * Day-scoped variant of loadFamilyResults, with the same fixed page size of 10 and the same
     * user resolution.
     */
    public Observable<PunchResultListResponse> loadFamilyDayResults(final String punchCardId, final String memberId, final long timestamp, final String classroomId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "punchcard/family/day/results/" + punchCardId + "/" + memberId + "?size=10&timestamp=" + timestamp;
            }
        }.send().map(new Observable.Mapper<HttpResponseData, PunchResultListResponse>() {
            @Override
            public PunchResultListResponse map(HttpResponseData responseData) {
                PunchResultListResponse response = PunchResultListResponse.parse(responseData.getDataJsonObject());
                List<PunchResult> results = response.getResultViews();
                results = fillResultUsers(results, classroomId);
                response.setResultViews(results);
                return response;
            }
        });
    }

    /**
     * Posts the new open flag. If the server reports success, it updates the cached message for
     * this card id and republishes it.
     */
    public Observable<BooleanResponse> modifyOpen(final String cardId, final boolean open) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            protected JSONObject getParams() {
                JSONObject object = new JSONObject();
                try {
                    object.put("open", open);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return object;
            }

            @Override
            public String getPath() {
                return "punchcard/modify/open/" + getToken2() + "/" + cardId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            // Runs on the parsed response, separately from the map below, and re-derives success
            // with fromCodeApi on the same JSON.
            @Override
            public void afterParse(HttpResponseData httpResponseData) {
                // The local cache is changed only after a successful server response, so a failed
                // request leaves the cached card untouched.
                if (BooleanResponse.fromCodeApi(httpResponseData.getJsonObject()).isSuccessful()) {
                    // The card id is used as the message id in the cache. If no cached message
                    // exists, nothing local changes.
                    MessageCacheTable table = CacheManager.getInstance().getMessageById(cardId);
                    if (table != null) {
                        Message message = Message.from(table);
                        message.getPunchcard().setOpen(open);
                        MessageCacheTable table2 = MessageCacheMapper.fromMessage(message);
                        CacheManager.getInstance().saveMessage(table2);
                        // Emitting the single updated message through the message subject lets
                        // message lists refresh without reloading everything.
                        MessageFacade.getInstance().getMessageSubject().getObserver().onNext(MessageFilter.ofMessages(Collections.singletonList(message)));
                    }
                }
            }
        }.send().map(new Observable.Mapper<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse map(HttpResponseData responseData) {
                return BooleanResponse.fromCodeApi(responseData.getJsonObject());
            }
        });
    }

    /**
     * Posts remindTime exactly as given, with no parsing or validation here. On success it mirrors
     * the value into the cached message the same way modifyOpen does.
     */
    public Observable<BooleanResponse> modifyRemindTime(final String cardId, final String remindTime) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            protected JSONObject getParams() {
                JSONObject object = new JSONObject();
                try {
                    object.put("remindTime", remindTime);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return object;
            }

            @Override
            public String getPath() {
                return "punchcard/modify/remind/" + getToken2() + "/" + cardId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public void afterParse(HttpResponseData httpResponseData) {
                // Same success gate as modifyOpen. Only a successful response rewrites the cached
                // punch card and republishes the message.
                if (BooleanResponse.fromCodeApi(httpResponseData.getJsonObject()).isSuccessful()) {
                    MessageCacheTable table = CacheManager.getInstance().getMessageById(cardId);
                    if (table != null) {
                        Message message = Message.from(table);
                        message.getPunchcard().setRemindTime(remindTime);
                        MessageCacheTable table2 = MessageCacheMapper.fromMessage(message);
                        CacheManager.getInstance().saveMessage(table2);
                        MessageFacade.getInstance().getMessageSubject().getObserver().onNext(MessageFilter.ofMessages(Collections.singletonList(message)));
                    }
                }
            }
        }.send().map(new Observable.Mapper<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse map(HttpResponseData responseData) {
                return BooleanResponse.fromCodeApi(responseData.getJsonObject());
            }
        });
    }

    /**
     * Loads the unread reply messages for a circle. It resolves their users against the classroom
     * id that the response itself carries, then clears the circle's unread count.
     */
    public Observable<CommentMsgListResponse> loadUnreadMessages(final String circleId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "punchcard/views/unread/message/" + getToken2() + "/" + circleId;
            }
        }.send().map(new Observable.Mapper<HttpResponseData, CommentMsgListResponse>() {
            @Override
            public CommentMsgListResponse map(HttpResponseData responseData) {
                CommentMsgListResponse response = CommentMsgListResponse.parse(responseData.getDataJsonObject());
                fillCommentUsers(response.getClassroomId(), response.getList());
                // Runs inside map, so the unread count is cleared only after a response has been
                // parsed and its users filled, never when the request fails.
                MessageFacade.getInstance().clearUnread(circleId);
                return response;
            }
        });
    }

    // Fills senders and receivers from the classroom cache; unknown users get a placeholder and are fetched
    private void fillCommentUsers(String classroomId, List<CommentReplyMessage> commentList) {
        // Ids are collected without de-duplication. A user missing from the cache in two messages
        // appears twice in the fetch request.
        List<String> loadUserIds = new ArrayList<>();
        for (CommentReplyMessage message : commentList) {
            if (StringUtils.isNotEmpty(message.getSenderId())) {
                User user3 = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(message.getSenderId(), classroomId);
                if (user3 != null) {
                    message.setSender(user3);
                } else {
                    // The placeholder carries only the id. Fetched users are not written back into
                    // these messages by this method.
                    User loadUser = new User();
                    loadUser.setId(message.getSenderId());
                    message.setSender(loadUser);
                    loadUserIds.add(message.getSenderId());
                }
            }
            if (StringUtils.isNotEmpty(message.getReceiverId())) {
                User user4 = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(message.getReceiverId(), classroomId);
                if (user4 != null) {
                    message.setReceiver(user4);
                } else {
                    User loadUser2 = new User();
                    loadUser2.setId(message.getReceiverId());
                    message.setReceiver(loadUser2);
                    loadUserIds.add(message.getReceiverId());
                }
            }
        }
        // The fetch's outcome is not observed here, so the messages returned to the caller still
        // hold the placeholders.
        if (!loadUserIds.isEmpty()) {
            UsersInClassroomRequest usersInClassroomRequest = new UsersInClassroomRequest(classroomId, loadUserIds);
            ClassroomFacade.getInstance().fetchUsersInClassroom(usersInClassroomRequest);
        }
    }

    /**
     * Loads a page of already-read messages, 10 per request, starting from timestamp. Unlike
     * loadUnreadMessages, it leaves the unread count alone.
     */
    public Observable<CommentMsgListResponse> loadReadMessages(final String circleId, final long timestamp) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "punchcard/views/read/message/" + getToken2() + "/" + circleId + "?size=10&timestamp=" + timestamp;
            }
        }.send().map(new Observable.Mapper<HttpResponseData, CommentMsgListResponse>() {
            @Override
            public CommentMsgListResponse map(HttpResponseData responseData) {
                CommentMsgListResponse response = CommentMsgListResponse.parse(responseData.getDataJsonObject());
                fillCommentUsers(response.getClassroomId(), response.getList());
                return response;
            }
        });
    }

    /**
     * Uses DELETE, the only request in this class with that method, to empty a circle's messages.
     */
    public Observable<BooleanResponse> clearMessages(final String circleId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "punchcard/empty/messages/" + getToken2() + "/" + circleId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.DELETE;
            }
        }.send().map(new Observable.Mapper<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse map(HttpResponseData responseData) {
                return BooleanResponse.fromCodeApi(responseData.getJsonObject());
            }
        });
    }

    /**
     * Statistics for the current day in a circle, parsed with the same parser as the other
     * statistics loaders.
     */
    public Observable<PunchStatistics> loadCurrentDayStatistics(final String circleId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "punchcard/view/current-day/statistics/" + getToken2() + "/" + circleId;
            }
        }.send().map(new Observable.Mapper<HttpResponseData, PunchStatistics>() {
            @Override
            public PunchStatistics map(HttpResponseData data) {
                return PunchStatisticsParser.parse(data.getDataJsonObject());
            }
        });
    }

    /**
     * Posts the classroom ids as a JSON array, then fills each returned item's classroom name from
     * the local classroom cache. Items whose classroom is not cached keep whatever name the parser
     * produced.
     */
    public Observable<List<OngoingPunchInfo>> loadOngoingPunches(final List<String> classroomIds) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            protected JSONObject getParams() {
                JSONObject object = new JSONObject();
                try {
                    object.put("classroomIds", JsonConverter.toJsonArray(classroomIds));
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return object;
            }

            @Override
            public String getPath() {
                return "punchcard/view/classroom-going/" + getToken2();
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.send().map(new Observable.Mapper<HttpResponseData, List<OngoingPunchInfo>>() {
            @Override
            public List<OngoingPunchInfo> map(HttpResponseData data) {
                List<OngoingPunchInfo> punchInfos = OngoingPunchInfo.parseList(data.getDataJsonObject());
                // A null or empty list is returned as is, without touching the cache.
                if (punchInfos != null && !punchInfos.isEmpty()) {
                    // One entry is collected per punch, so a classroom with several ongoing
                    // punches appears several times in the cache lookup.
                    List<String> classroomIdList = new ArrayList<>();
                    for (OngoingPunchInfo ongoingPunchInfo : punchInfos) {
                        classroomIdList.add(ongoingPunchInfo.getClassroomId());
                    }
                    // Classroom names come from the local cache
                    List<ClassroomCacheTable> classroomCacheTables = CacheManager.getInstance().getClassroomsById(classroomIdList);
                    // When none of the classrooms are cached, the list is returned without setting
                    // any names.
                    if (classroomCacheTables.isEmpty()) {
                        return punchInfos;
                    }
                    // Nested scan over punches and cached rooms: each punch gets the name of every
                    // room whose id matches, so the last match wins.
                    for (OngoingPunchInfo ongoingPunchInfo2 : punchInfos) {
                        for (ClassroomCacheTable classroomCacheTable : classroomCacheTables) {
                            if (ongoingPunchInfo2.getClassroomId().equals(classroomCacheTable.getRoomId())) {
                                ongoingPunchInfo2.setClassroomName(classroomCacheTable.getName());
                            }
                        }
                    }
                }
                return punchInfos;
            }
        });
    }

    /**
     * A single POST for the card, with no body and no local state change. The result is read with
     * fromCodeApi.
     */
    public Observable<BooleanResponse> batchPraise(final String cardId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "punchcard/batch/praise/" + getToken2() + "/" + cardId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.send().map(new Observable.Mapper<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse map(HttpResponseData responseData) {
                return BooleanResponse.fromCodeApi(responseData.getJsonObject());
            }
        });
    }

    /**
     * Handles a praise push. It needs non-empty resultId, id and senderId, while classroomId may
     * be empty and is passed to the lookup as is. For example, a payload with resultId "r", id "m"
     * and senderId "s" where "s" is not cached emits no event but still raises m's unread count by
     * 1.
     */
    public void handlePraisePush(JSONObject payload) {
        String resultId = SafeJson.optStringOrEmpty(payload, "resultId");
        String messageId = SafeJson.optStringOrEmpty(payload, "id");
        String senderId = SafeJson.optStringOrEmpty(payload, "senderId");
        String classroomId = SafeJson.optStringOrEmpty(payload, "classroomId");
        if (StringUtils.isNotEmpty(resultId) && StringUtils.isNotEmpty(messageId) && StringUtils.isNotEmpty(senderId)) {
            User user = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(senderId, classroomId);
            if (user != null) {
                // The draft carries the resolved User, so subscribers never see a praise event for
                // an unknown sender.
                punchEventCache.getObserver().onNext(new PunchCommentDraft(messageId, resultId, user));
            }
            // Runs whether or not the sender was found in the cache.
            MessageFacade.getInstance().changeUnreadCount(messageId, 1);
        }
    }

    /**
     * Handles a comment push. The result id comes from the nested comment object, not from the
     * payload root, so a push without a comment resultId is ignored entirely.
     */
    public void handleCommentPush(JSONObject payload) {
        User receiver;
        String messageId = SafeJson.optStringOrEmpty(payload, "id");
        String senderId = SafeJson.optStringOrEmpty(payload, "senderId");
        String classroomId = SafeJson.optStringOrEmpty(payload, "classroomId");
        String receiverId = SafeJson.optStringOrEmpty(payload, "receiverId");
        PunchResultComment comment = PunchResultComment.parse(SafeJson.optJsonObject(payload, "comment"));
        String resultId = comment.getResultId();
        if (StringUtils.isNotEmpty(resultId) && StringUtils.isNotEmpty(messageId) && StringUtils.isNotEmpty(senderId)) {
            User user = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(senderId, classroomId);
            // The receiver is looked up only when an id is given. Otherwise it stays null, which
            // marks a top-level comment rather than a reply.
            if (StringUtils.isNotEmpty(receiverId)) {
                receiver = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(receiverId, classroomId);
            } else {
                receiver = null;
            }
            if (user != null) {
                // A receiver id that is set but not cached also yields a null receiver, the same
                // as a comment with no receiver.
                punchEventCache.getObserver().onNext(new PunchCommentDraft(messageId, resultId, new CommentData(comment, user, receiver)));
            }
            // The unread count rises by 1 even when no event was emitted because the sender was
            // not cached.
            MessageFacade.getInstance().changeUnreadCount(messageId, 1);
        }
    }

    /**
     * Handles a revoke push. No user lookup is done: the draft carries only the sender id string,
     * and the unread count goes down by 1.
     */
    public void handleRevokePush(JSONObject payload) {
        String resultId = SafeJson.optStringOrEmpty(payload, "resultId");
        String messageId = SafeJson.optStringOrEmpty(payload, "id");
        String senderId = SafeJson.optStringOrEmpty(payload, "senderId");
        if (StringUtils.isNotEmpty(resultId) && StringUtils.isNotEmpty(messageId) && StringUtils.isNotEmpty(senderId)) {
            punchEventCache.getObserver().onNext(new PunchCommentDraft(messageId, resultId, senderId));
            MessageFacade.getInstance().changeUnreadCount(messageId, -1);
        }
    }

    /**
     * Parses today's punched users, then resolves them against the classroom cache. Users still
     * missing are published later through observeMembers, not through this returned value.
     */
    public Observable<PunchCardTodayUser> loadTodayUsers(final String punchCardId, final String classroomId) {
        return new TodayPunchedUsersPacket(punchCardId).send().map(new Observable.Mapper<HttpResponseData, PunchCardTodayUser>() {
            @Override
            public PunchCardTodayUser map(HttpResponseData responseData) {
                PunchCardTodayUser user = PunchCardTodayUser.parse(responseData.getDataJsonObject());
                fillPunchedUsers(user, classroomId);
                return user;
            }
        });
    }

    /**
     * Posts the end of forwarding for the card. On success it sets forwardEnd to true in the
     * cached message and republishes it, the same pattern as modifyOpen.
     */
    public Observable<BooleanResponse> forwardEnd(final String cardId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "punchcard/forward-end/" + cardId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public void afterParse(HttpResponseData httpResponseData) {
                // Only a successful response marks the cached card as ended.
                if (BooleanResponse.fromCodeApi(httpResponseData.getJsonObject()).isSuccessful()) {
                    MessageCacheTable table = CacheManager.getInstance().getMessageById(cardId);
                    if (table != null) {
                        Message message = Message.from(table);
                        message.getPunchcard().setForwardEnd(true);
                        MessageCacheTable table2 = MessageCacheMapper.fromMessage(message);
                        CacheManager.getInstance().saveMessage(table2);
                        MessageFacade.getInstance().getMessageSubject().getObserver().onNext(MessageFilter.ofMessages(Collections.singletonList(message)));
                    }
                }
            }
        }.send().map(new Observable.Mapper<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse map(HttpResponseData responseData) {
                return BooleanResponse.fromCodeApi(responseData.getJsonObject());
            }
        });
    }

    /**
     * Unlike the other boolean endpoints, this one builds the BooleanResponse from the isShow flag
     * in data rather than with fromCodeApi.
     */
    public Observable<BooleanResponse> loadReplenishShow(final String cardId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "punchcard/replenish/show/" + cardId;
            }
        }.send().map(new Observable.Mapper<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse map(HttpResponseData responseData) {
                return new BooleanResponse(SafeJson.optBoolean(responseData.getDataJsonObject(), "isShow"));
            }
        });
    }

    /**
     * Splits the punched ids into cached users and missing ids, and stores only the cached users
     * on todayUser. For ids [a, b, c] where a and c are cached, the list becomes [a, c] and b is
     * fetched; the members relay later receives [a, c, fetched b].
     */
    private void fillPunchedUsers(PunchCardTodayUser todayUser, String classroomId) {
        List<String> punchedIds = todayUser.getPunchedUserIds();
        // With no punched ids, the punched list is left unset and no fetch happens.
        if (punchedIds != null && !punchedIds.isEmpty()) {
            List<User> users = new ArrayList<>();
            List<String> loadIds = new ArrayList<>();
            for (String strId : punchedIds) {
                User user = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(strId, classroomId);
                if (user != null) {
                    users.add(user);
                } else {
                    loadIds.add(strId);
                }
            }
            todayUser.setPunchedUserList(users);
            if (!loadIds.isEmpty()) {
                // The same users list is handed to fetchMembers, which appends the fetched users
                // to it once the response arrives.
                fetchMembers(users, loadIds, classroomId);
            }
        }
    }

    // Loads the missing members and publishes the completed list through the members relay
    private void fetchMembers(final List<User> localUsers, List<String> ids, String classroomId) {
        // Repeats the caller's non-empty check, so an empty id list never produces a request.
        if (!ids.isEmpty()) {
            UsersInClassroomRequest request = new UsersInClassroomRequest(classroomId, ids);
            new ClassroomMembersPacket(request).send().subscribe(new ValueListener.ValueListenerBase<ClassroomMembersPacket.ResponseData>() {
                @Override
                public void onValue(ClassroomMembersPacket.ResponseData value) {
                    handleMembers(value);
                }

                public void handleMembers(ClassroomMembersPacket.ResponseData responseData) {
                    // A null response publishes nothing. An empty user list still republishes the
                    // cached users unchanged.
                    if (responseData != null) {
                        List<User> users = responseData.getUsers();
                        if (!users.isEmpty()) {
                            // Appends to the list passed in by the caller, so fetched users come
                            // after the cached ones in the published list.
                            localUsers.addAll(users);
                        }
                        membersCache.getObserver().onNext(localUsers);
                    }
                }
            });
        }
    }

    // Replaces users without a display name by cached classroom users; ids still unknown are fetched
    private List<PunchResult> fillResultUsers(List<PunchResult> rawList, String classroomId) {
        // An empty input is returned as is, with no lookups and no fetch.
        if (rawList.isEmpty()) {
            return rawList;
        }
        List<PunchResult> list = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        for (PunchResult rawItem : rawList) {
            // Only senders with an empty display name are looked up. Named senders are kept
            // exactly as parsed.
            if (rawItem.getSender().getDisplayName().isEmpty()) {
                User user = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(rawItem.getSender().getId(), classroomId);
                if (user != null) {
                    rawItem.setSender(user);
                } else if (!userIds.contains(rawItem.getSender().getId())) {
                    userIds.add(rawItem.getSender().getId());
                }
            }
            // The praise list is rebuilt in its original order. Cached users replace unnamed
            // entries, and unresolved ones keep their raw object.
            if (rawItem.getPraiseListUser() != null && !rawItem.getPraiseListUser().isEmpty()) {
                List<User> users = new ArrayList<>();
                for (User praiseUser : rawItem.getPraiseListUser()) {
                    if (praiseUser.getDisplayName().isEmpty()) {
                        User user2 = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(praiseUser.getId(), classroomId);
                        if (user2 != null) {
                            users.add(user2);
                        } else {
                            users.add(praiseUser);
                            if (!userIds.contains(praiseUser.getId())) {
                                userIds.add(praiseUser.getId());
                            }
                        }
                    } else {
                        users.add(praiseUser);
                    }
                }
                rawItem.setPraiseListUser(users);
            }
            // Comment senders and reply targets are replaced in place on each CommentData, and
            // null users are skipped.
            if (rawItem.getCommentList() != null && !rawItem.getCommentList().isEmpty()) {
                for (CommentData commentData : rawItem.getCommentList()) {
                    if (commentData.getSender() != null && commentData.getSender().getDisplayName().isEmpty()) {
                        User user3 = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(commentData.getSender().getId(), classroomId);
                        if (user3 != null) {
                            commentData.setSender(user3);
                        } else if (!userIds.contains(commentData.getSender().getId())) {
                            userIds.add(commentData.getSender().getId());
                        }
                    }
                    if (commentData.getBeReplyUser() != null && commentData.getBeReplyUser().getDisplayName().isEmpty()) {
                        User user4 = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(commentData.getBeReplyUser().getId(), classroomId);
                        if (user4 != null) {
                            commentData.setBeReplyUser(user4);
                        } else if (!userIds.contains(commentData.getBeReplyUser().getId())) {
                            userIds.add(commentData.getBeReplyUser().getId());
                        }
                    }
                }
            }
            list.add(rawItem);
        }
        // One batched fetch covers every missing id across the whole page. It is not awaited, so
        // the returned items still hold the unresolved users.
        if (!userIds.isEmpty()) {
            UsersInClassroomRequest request = new UsersInClassroomRequest(classroomId, userIds);
            ClassroomFacade.getInstance().fetchUsersInClassroom(request);
        }
        return list;
    }

    /**
     * Comment-only form of fillResultUsers. It resolves senders and reply users with de-duplicated
     * missing ids and a single background fetch, and returns the original list when that list is
     * empty.
     */
    private List<CommentData> fillCommentSenders(List<CommentData> rawList, String classroomId) {
        if (rawList.isEmpty()) {
            return rawList;
        }
        List<CommentData> list = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        for (CommentData commentData : rawList) {
            // A null sender is skipped, and a sender with a display name is kept as parsed.
            if (commentData.getSender() != null && commentData.getSender().getDisplayName().isEmpty()) {
                User user = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(commentData.getSender().getId(), classroomId);
                if (user != null) {
                    commentData.setSender(user);
                } else if (!userIds.contains(commentData.getSender().getId())) {
                    userIds.add(commentData.getSender().getId());
                }
            }
            // The reply target is handled exactly like the sender. Its missing id joins the same
            // de-duplicated fetch list.
            if (commentData.getBeReplyUser() != null && commentData.getBeReplyUser().getDisplayName().isEmpty()) {
                User user2 = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(commentData.getBeReplyUser().getId(), classroomId);
                if (user2 != null) {
                    commentData.setBeReplyUser(user2);
                } else if (!userIds.contains(commentData.getBeReplyUser().getId())) {
                    userIds.add(commentData.getBeReplyUser().getId());
                }
            }
            list.add(commentData);
        }
        // The fetch is started but not awaited, so unresolved users remain in the list returned
        // here.
        if (!userIds.isEmpty()) {
            UsersInClassroomRequest request = new UsersInClassroomRequest(classroomId, userIds);
            ClassroomFacade.getInstance().fetchUsersInClassroom(request);
        }
        return list;
    }
}
