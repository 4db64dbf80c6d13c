/*
 * Exposes the oral-calculation server endpoints as Observables. Each method builds an anonymous
 * ServerHttpPacket that supplies a path, an optional HTTP method and optional JSON params, sends
 * it, and maps the HttpResponseData into a response model. Three Relays hold the shared state:
 * recognition results from recognizePicture, ResultView updates from joinExercise, and partial
 * Message updates from notifyJoined, which callers receive through the observe methods. Some calls
 * also write to the local cache through CacheManager: the grade config, receipts attached to
 * homepage messages, and exercise details merged into stored messages. The facade is a lazily
 * created singleton reached through getInstance or get.
 */
package com.ixravel.logic.facade;

import com.google.gson.JsonArray;
import com.ixravel.commons.JsonConverter;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.network.CancellableFuture;
import com.ixravel.core.network.FileUploaderable;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.network.MessageContentUploader;
import com.ixravel.core.network.WithProgress;
import com.ixravel.core.observable.Action;
import com.ixravel.core.observable.Observable;
import com.ixravel.core.observable.Relay;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.core.packet.HttpRequestPacketException;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.db.entity.MessageCacheTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.http.packet.messsagepanel.GetMessagesReceiptStatisticsPacket;
import com.ixravel.logic.http.packet.parser.OralParser;
import com.ixravel.logic.http.packet.parser.WrongQuestionsListParser;
import com.ixravel.logic.http.packet.parser.classroom.MessageCacheMapper;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.http.response.ExerciseDetailResponse;
import com.ixravel.logic.http.response.ExerciseWrongQuestionsResponse;
import com.ixravel.logic.http.response.OralCalculationPeriodDetailResponse;
import com.ixravel.logic.http.response.OralCalculationRecognitionResponse;
import com.ixravel.logic.http.response.OralCheckResponse;
import com.ixravel.logic.http.response.OralHomepageResponse;
import com.ixravel.logic.http.response.OralQuestionBankResponse;
import com.ixravel.logic.http.response.OralWeekPracticeResponse;
import com.ixravel.logic.http.response.ResultInfoResponse;
import com.ixravel.logic.http.response.UserResultDetailResponse;
import com.ixravel.logic.http.response.oralCalculation.WrongQuestionsListResponse;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.Video;
import com.ixravel.logic.model.oralcalculation.AnalyzeResult;
import com.ixravel.logic.model.oralcalculation.OralCalculation;
import com.ixravel.logic.model.oralcalculation.OralGradeResponse;
import com.ixravel.logic.model.oralcalculation.ResultView;
import com.ixravel.logic.model.oralcalculation.WrongQuestion;
import com.ixravel.logic.present.MessageFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OralCalculationFacade {

    /**
     * Gets one ResultView each time a joinExercise response is parsed; observeResult exposes it to
     * listeners.
     */
    private Relay<ResultView> resultSubject;
    /**
     * Carries the partial Message objects built by notifyJoined, which hold only an id and a
     * submit count.
     */
    private Relay<Message> messageSubject;
    /**
     * Gets every recognition response that recognizePicture produces, in addition to the caller's
     * own stream.
     */
    private Relay<OralCalculationRecognitionResponse> recognitionSubject;

    /**
     * Private, so the only instance is the one built by OralCalculationFacadeHolder; all three
     * relays exist before any request can publish to them.
     */
    private OralCalculationFacade() {
        resultSubject = new Relay<ResultView>();
        messageSubject = new Relay<Message>();
        recognitionSubject = new Relay<OralCalculationRecognitionResponse>();
    }

    /**
     * Hands out the relay's observable side; values are pushed through getObserver inside this
     * class.
     */
    public Observable<OralCalculationRecognitionResponse> observeRecognition() {
        return recognitionSubject.getObservable();
    }

    public Observable<ResultView> observeResult() {
        return resultSubject.getObservable();
    }

    public Observable<Message> observeMessage() {
        return messageSubject.getObservable();
    }

    /**
     * Reports a template click with a PUT to a path ending in the template id, with no body
     * params. The result is read from the whole JSON object, not from its data field.
     */
    public Observable<BooleanResponse> clickTemplate(final String templateId) {
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            public String getPath() {
                return "oralcalculation/period/template-click/" + templateId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.PUT;
            }

        }.send().map(data -> {
            return BooleanResponse.fromCodeApi(data.getJsonObject());
        });
    }

    /**
     * Returns the grade, term and press configuration, going to the server only when the cache
     * reports it expired.
     */
    public Observable<OralGradeResponse> loadGradePressConfig() {
        if (CacheManager.getInstance().isOralGradeExpired()) {
            return new ServerHttpPacket<HttpResponseData>() {

                @Override
                public String getPath() {
                    return "oralcalculation/grade-press-config";
                }

            }.send().map(data -> {
                // Parses the data object, then stores grades, terms and presses, so later calls
                // are served from the cache until it expires again.
                OralGradeResponse response = new OralGradeResponse(data.getDataJsonObject());
                CacheManager.getInstance().saveOralGrade(response.getGrades(),
                        response.getTerms(),
                        response.getPresses());
                return response;
            });


        } else {
            // Cache still fresh: emit the stored config once and complete, with no network
            // request.
            return Observable.create((subscriber, emitter) -> {
                subscriber.onNext(CacheManager.getInstance().getOralGrade());
                subscriber.onComplete();
            }, true);

        }
    }

    /**
     * Loads one homepage page of exercise messages, ten per page, sending lastTime as the query
     * value of that name.
     */
    public Observable<OralHomepageResponse> loadHomepage(final long lastTime) {
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            public String getPath() {
                return "oralcalculation/exercise/list?pageSize=10&lastTime=" + lastTime;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.GET;
            }

        }.send().map(data -> {
            // The list is parsed from the data field. attachReceipts then requests receipts for
            // entries whose receipt has expired, and updates those Message objects in place when
            // values arrive.
            OralHomepageResponse response = OralParser.parseOralHomepage(SafeJson.optJsonObject(data.getJsonObject(), "data"));
            attachReceipts(response.getList());
            return response;
        });
    }

    /**
     * Fetches week-practice templates for a material and grade, sent as a POST JSON body.
     */
    public Observable<OralWeekPracticeResponse> loadTemplates(final String material,
                                                              final String grade) {
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            protected JSONObject getParams() {
                JSONObject jb = new JSONObject();

                try {
                    jb.put("material", material);
                    jb.put("grade", grade);

                } catch (JSONException e) {
                    // A JSONException is only logged, so the request still goes out with whatever
                    // keys were put before the failure.
                    Logger2.logStackTrace(e);
                }

                return jb;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public String getPath() {
                return "oralcalculation/period/templates";
            }

        }.send().map(data -> {
            return OralParser.parseOralWeekPractice(SafeJson.optJsonObject(data.getJsonObject(), "data"));
        });
    }

    /**
     * Pages the check history twenty entries at a time, sending timestamp as the query value.
     */
    public Observable<OralCheckResponse> loadCheckHistory(final long timestamp) {
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            public String getPath() {
                return "oralcalculation/check-history-list?pageSize=20&timestamp=" + timestamp;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.GET;
            }

        }.send().map(data -> {
            return OralCheckResponse.parse(SafeJson.optJsonObject(data.getJsonObject(), "data"));
        });
    }

    /**
     * Lists the question bank filtered by grade, term and press. Each value is placed directly
     * into the query string.
     */
    public Observable<OralQuestionBankResponse> loadQuestionBank(final String grade,
                                                                 final String term,
                                                                 final String press) {
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            public String getPath() {
                return "oralcalculation/question-bank-list?grade=" + grade + "&term=" + term + "&press=" + press;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.GET;
            }

        }.send().map(data -> {
            return OralQuestionBankResponse.parse(SafeJson.optJsonObject(data.getJsonObject(), "data"));
        });
    }

    /**
     * Deletes check-history entries by id. The ids are copied in order into a JSON array under
     * historyIds, so an empty list sends an empty array. Unlike clickTemplate, the result is built
     * from the data object.
     */
    public Observable<BooleanResponse> deleteCheckHistory(final List<String> historyIds) {
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            protected JSONObject getParams() {
                JSONObject jb = new JSONObject();
                JSONArray array = new JSONArray();
                for (int i = 0; i < historyIds.size(); i++) {
                    array.put(historyIds.get(i));
                }
                try {
                    jb.put("historyIds", array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return jb;
            }

            @Override
            public String getPath() {
                return "oralcalculation/delete-check-history";
            }

        }.send().map(data -> BooleanResponse.fromCodeApi(data.getDataJsonObject()));
    }

    /**
     * Collects the ids of messages whose receipt has expired and requests their receipt statistics
     * in one packet. Nothing is sent when no receipt has expired.
     */
    void attachReceipts(final List<Message> messages) {
        List<String> messageIds = new ArrayList<>();
        for (Message message : messages) {
            // Messages with a receipt that is still valid are skipped, so only stale receipts are
            // fetched again.
            if (!message.isReceiptExpired()) {
                continue;
            }
            messageIds.add(message.getId());
        }
        if (!messageIds.isEmpty()) {
            // Ids of messages that actually received a receipt; filled in handleReceipts and read
            // in onComplete.
            final List<String> receiptAttached = new ArrayList<>();
            (new GetMessagesReceiptStatisticsPacket(messageIds)).send()
                    .subscribe(new ValueListener.ValueListenerBase() {
                        @Override
                        public void onValue(Object data) {
                            // Each emitted value is cast to the packet's ResponseData and applied
                            // to the message list.
                            handleReceipts(
                                    (GetMessagesReceiptStatisticsPacket.ResponseData) data);
                        }

                        @Override
                        public void onComplete() {
                            // A MessageFilter with the updated ids is pushed to MessageFacade's
                            // message subject only when at least one message got a receipt.
                            if (!receiptAttached.isEmpty()) {
                                MessageFilter messageFilter =
                                        new MessageFilter(receiptAttached);
                                MessageFacade.getInstance()
                                        .getMessageSubject()
                                        .getObserver()
                                        .onNext(messageFilter);
                            }
                        }

                        // Walks the whole message list, not just the expired ones, and sets a
                        // receipt on every message that the response has one for. It then persists
                        // the list.
                        public void handleReceipts(GetMessagesReceiptStatisticsPacket.ResponseData data) {

                            for (Message message : messages) {
                                if (data.getReceipt(message.getId()) != null) {
                                    message.setReceipt(
                                            data.getReceipt(message.getId()));
                                    receiptAttached.add(message.getId());
                                }
                            }
                            // Runs after each response value, so cached rows are updated once per
                            // value.
                            cacheReceipts(messages);
                        }
                    });

        }
    }

    /**
     * Writes each message's receipt, serialised to JSON by JsonConverter, into its cached row,
     * then saves all loaded rows in one transaction. Messages without a cached row are ignored.
     * Rows whose matching message has no receipt are saved unchanged.
     */
    public void cacheReceipts(List<Message> messages) {
        List<String> ids = new ArrayList<>(messages.size());
        for (Message message : messages) {
            ids.add(message.getId());
        }
        // Returns only rows that already exist for these ids; an empty result skips the save
        // entirely.
        List<MessageCacheTable> cachePool = CacheManager.getInstance().getMessagesByIds(ids);
        if (!cachePool.isEmpty()) {
            for (MessageCacheTable table : cachePool) {
                for (Message message : messages) {
                    // The inner loop stops at the first message with a matching id and a non-null
                    // receipt. With duplicate ids, a later duplicate is used if an earlier one has
                    // no receipt.
                    if (StringUtils.equals(table.getId(), message.getId()) && message.getReceipt() != null) {
                        table.setReceipt(JsonConverter.toJsonFromBean(message.getReceipt()).toString());
                        break;
                    }
                }
            }
            // The whole pool is saved, including rows that did not change.
            CacheManager.getInstance().saveMessagesInTx((Collection) cachePool);
        }
    }

    /*
     * 分析题目
     * */
    public Observable<AnalyzeResult> analyzeQuestion(final String question) {
        // Posts the question for analysis under the key wrongs. The value wraps it as q_0 with a
        // fixed position of [4].
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            protected JSONObject getParams() {
                JSONObject jb = new JSONObject();
                try {
                    // The value is a string, not a nested JSONObject, so the server receives the
                    // inner object as escaped text. JSONObject.quote adds the quotes and escapes,
                    // so 3+4=8 is embedded as "3+4=8".
                    jb.put("wrongs", String.format("{\"q_0\":{\"question\":%s,\"position\":[4]}}", JSONObject.quote(question)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jb;
            }

            @Override
            public String getPath() {
                return "oralcalculation/analyze-question";
            }

        }.send().map(data -> AnalyzeResult.parse(data.getDataJsonObject()));
    }

    /**
     * Loads one result's detail using the packet's default method, and parses the result field of
     * the data object.
     */
    public Observable<ResultView> loadResultDetail(final String resultId) {
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            public String getPath() {
                return "oralcalculation/result/detail/" + resultId;
            }

        }.send().map(data -> ResultView.parse(SafeJson.optJsonObject(data.getDataJsonObject(), "result")));
    }

    /**
     * Returns the parsed exercise detail, and also merges its OralCalculation into the locally
     * cached message with the same id.
     */
    public Observable<ExerciseDetailResponse> loadExerciseDetail(final String exerciseId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "oralcalculation/exercise/detail/" + exerciseId;
            }

        }.send().map(data -> {
            ExerciseDetailResponse response = ExerciseDetailResponse.parse(data.getDataJsonObject());
            // 更新本地记录
            final OralCalculation calculation = response.getExerciseDetailView();
            // The exercise id is also used as the message id for the cache lookup.
            MessageCacheTable table = CacheManager.getInstance().getMessageById(exerciseId);
            // The message is cached: rebuild it from the row, replace its calculation, map it back
            // to a row and save it.
            if (table != null) {
                Message message = Message.from(table);
                message.setOralCalculation(calculation);
                MessageCacheTable tbl = MessageCacheMapper.fromMessage(message);
                CacheManager.getInstance().saveMessage(tbl);
            } else {
                // The message is not cached: fetch it from the server, then save it with the new
                // calculation when it arrives.
                MessageFacade.getInstance().fetchMessageDetail(exerciseId)
                        .subscribe(new ValueListener.ValueListenerBase() {

                            @Override
                            public void onValue(Object data) {
                                handleMessage((Message) data);
                            }

                            public void handleMessage(Message message) {
                                message.setOralCalculation(calculation);
                                MessageCacheTable tbl = MessageCacheMapper.fromMessage(message);
                                CacheManager.getInstance().saveMessage(tbl);
                            }

                        });
            }
            return response;
        });
    }

    /**
     * Loads summary info for a result, parsed from the data object.
     */
    public Observable<ResultInfoResponse> loadResultInfo(final String resultId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "oralcalculation/result/info/" + resultId;
            }

        }.send().map(data -> {
            return ResultInfoResponse.parse(data.getDataJsonObject());
        });

    }

    /**
     * Loads the result detail for one user, whose id is the last path segment.
     */
    public Observable<UserResultDetailResponse> loadUserResultDetail(final String userId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "oralcalculation/user/result-detail/" + userId;
            }

        }.send().map(data -> UserResultDetailResponse.parse(data.getDataJsonObject()));
    }

    /**
     * Uploads a local image, then submits it for recognition. The stream first emits upload
     * progress values, then a WithProgress at 1.0 carrying the response, then completes. Upload
     * failure and submit errors reach the subscriber as onError.
     */
    public Observable<WithProgress<OralCalculationRecognitionResponse>> recognizePicture(
            final String imageOriginal,
            final String exerciseId) {

        // Shared between getImages and the success callback: getImages sets the original, and the
        // callback reads image.getOriginal() after the upload and passes it to submitPicture as
        // imageUrl.
        final Image image = new Image();
        return Observable.create((subscriber, emitter) -> {
            final CancellableFuture future = (new MessageContentUploader())
                    .upload(new FileUploaderable() {

                                @Override
                                public List<Image> getImages() {
                                    image.setOriginal(imageOriginal);
                                    return Collections.singletonList(image);
                                }

                                @Override
                                public List<MessageAttachment> getAttachments() {
                                    // Only the single image is uploaded; the attachment, audio and
                                    // video lists are null.
                                    return null;
                                }

                                @Override
                                public List<Audio> getAudios() {
                                    return null;
                                }

                                @Override
                                public List<Video> getVideos() {
                                    return null;
                                }

                            }, progress -> subscriber.onNext(new WithProgress<>(progress.doubleValue())),
                            success -> {
                                // Stop here if the subscriber disposed while the upload was
                                // running.
                                if (emitter.isDisposed()) return;
                                if (success) {
                                    // The upload succeeded: chain the recognition request and
                                    // forward its value, error and completion to this subscriber.
                                    Action subscription = submitPicture(image.getOriginal(),
                                            exerciseId)
                                            .subscribe(new ValueListener.ValueListenerBase() {

                                                @Override
                                                public void onValue(Object data) {
                                                    handleResponse(
                                                            (OralCalculationRecognitionResponse) data);
                                                }

                                                public void handleResponse(OralCalculationRecognitionResponse response) {
                                                    subscriber.onNext(new WithProgress<>(1.0,
                                                            response));
                                                    // Also published on recognitionSubject, so
                                                    // observeRecognition listeners see every result.
                                                    recognitionSubject.getObserver().onNext(response);
                                                }

                                                @Override
                                                public void onError(Throwable error) {
                                                    subscriber.onError(error);
                                                }

                                                @Override
                                                public void onComplete() {
                                                    subscriber.onComplete();
                                                }
                                            });
                                    // Points the emitter's cancellation at the submit subscription
                                    // for the request stage.
                                    emitter.setCancellable(SubscriptionCanceller.create(subscription));

                                } else {
                                    // A failed upload is reported as an HttpRequestPacketException
                                    // with code -1.
                                    subscriber.onError(
                                            new HttpRequestPacketException(-1, "图片上传失败"));
                                }
                            });
            // Disposing the Observable cancels the upload future through FutureCanceller.
            emitter.setCancellable(FutureCanceller.create(future));
        });
    }

    /**
     * Posts the image URL for recognition. exerciseId is added only when it is non-null and
     * non-empty, so requests without an exercise omit the key.
     */
    private Observable<OralCalculationRecognitionResponse> submitPicture(final String imageUrl,
                                                                         final String exerciseId) {
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            protected JSONObject getParams() {
                JSONObject params = new JSONObject();
                try {
                    params.put("imageUrl", imageUrl);

                    if (exerciseId != null && !exerciseId.isEmpty()) {
                        params.put("exerciseId", exerciseId);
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
            public String getPath() {
                return "oralcalculation/submit-pic";
            }

        }.send()
                .map(data -> {
                    return OralCalculationRecognitionResponse.parse(data.getDataJsonObject());
                });
    }

    /**
     * Submits an answer for an exercise. From the parsed result it sends three updates in order:
     * the ResultView on resultSubject, the participation mark in MessageFacade, then a Message
     * update through notifyJoined.
     */
    public Observable<ResultView> joinExercise(final String exerciseId, final String talImageId) {
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            protected JSONObject getParams() {
                JSONObject params = new JSONObject();
                try {
                    params.put("exerciseId", exerciseId);
                    params.put("talImageId", talImageId);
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
                return "oralcalculation/exercise/join";
            }

        }.send().map(data -> {
            // 答题后通知新的结果
            ResultView view = ResultView.parse(
                    SafeJson.optJsonObject(data.getDataJsonObject(), "result"));
            resultSubject.getObserver().onNext(view);
            // 标记成已参加
            MessageFacade.getInstance().markParticipate(exerciseId);
            // 通知消息更新
            notifyJoined(exerciseId, view);
            return view;
        });
    }

    /**
     * Builds a Message with only an id and an OralCalculation whose submit count is the number of
     * join items. For example, three join items give a submit count of 3. Listeners get this
     * partial object, not a full cached message.
     */
    private void notifyJoined(String messageId, ResultView view) {
        Message message = new Message();
        message.setId(messageId);
        OralCalculation calculation = new OralCalculation();
        message.setOralCalculation(calculation);
        // 提交数取参与答题的条目数
        calculation.setSubmitCount(view.getJoinItems().size());
        messageSubject.getObserver().onNext(message);
    }

    /**
     * Loads the wrong questions for one exercise, with the exercise id as the last path segment.
     */
    public Observable<ExerciseWrongQuestionsResponse> loadWrongQuestions(final String exerciseId) {
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            public String getPath() {
                return "oralcalculation/exercise/wrong-questions/" + exerciseId;
            }

        }.send().map(data -> {
            return ExerciseWrongQuestionsResponse.parse(data.getDataJsonObject());
        });
    }

    /**
     * Sends page and pageSize unchanged as query values; no bounds are checked here.
     */
    public Observable<WrongQuestionsListResponse> loadWrongQuestionList(final int page,
                                                                        final int pageSize) {
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            public String getPath() {
                return "oralcalculation/wrong-question-list?page=" + page + "&pageSize=" + pageSize;
            }

        }.send().map(jb -> WrongQuestionsListParser.parseWrongQuestionsList(jb.getDataJsonObject()));
    }

    /**
     * Deletes wrong questions by range. Ids are sent only for the SEVERAL range. Returns the
     * server's cnt value, or 0 when optIntOrZero finds none.
     */
    public Observable<Integer> deleteWrongQuestions(final WrongQuestion.DeleteRange range,
                                                    final List<String> wrongIds) {
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            protected JSONObject getParams() {
                JSONObject jb = new JSONObject();

                try {
                    jb.put("range", range.range);
                    // range.range is compared by calling equals on it, so that string must be
                    // non-null.
                    if (range.range.equals(WrongQuestion.DeleteRange.SEVERAL.range)) {
                        JsonArray array = new JsonArray();
                        // A null wrongIds list produces an empty array rather than a missing key.
                        if (wrongIds != null) {
                            for (int i = 0; i < wrongIds.size(); i++) {
                                array.add(wrongIds.get(i));
                            }
                        }
                        jb.put("wrongIds", array);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return jb;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public String getPath() {
                return "oralcalculation/delete-wrong";
            }

        }.send().map(jb -> SafeJson.optIntOrZero(jb.getDataJsonObject(), "cnt"));
    }

    /**
     * Praises all students of an exercise with a PUT; the result is read from the whole JSON
     * object.
     */
    public Observable<BooleanResponse> praiseBatch(final String exerciseId) {
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            public String getPath() {
                return "oralcalculation/praise/batch/" + exerciseId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.PUT;
            }

        }.send().map(data -> BooleanResponse.fromCodeApi(data.getJsonObject()));
    }


    /**
     * Praises one student, with the exercise and student ids as the last two path segments.
     */
    public Observable<BooleanResponse> praiseSingle(final String exerciseId, final String studentId) {
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            public String getPath() {
                return "oralcalculation/praise/single/" + exerciseId + "/" + studentId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.PUT;
            }

        }.send().map(data -> BooleanResponse.fromCodeApi(data.getJsonObject()));
    }

    /**
     * 加载周期详情
     */
    public Observable<OralCalculationPeriodDetailResponse> loadPeriodCalendar(final String period) {
        // The period is appended as the final path segment, and parsing uses the data object.
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "oralcalculation/period/calendar/" + period;
            }

        }.send().map(data -> {
            return OralCalculationPeriodDetailResponse.parse(data.getDataJsonObject());
        });
    }

    /** Same as getInstance. */
    public static OralCalculationFacade get() {
        return getInstance();
    }

    /**
     * Returns the single shared instance, creating it on first use.
     */
    public static OralCalculationFacade getInstance() {
        return OralCalculationFacadeHolder.instance;
    }

    /**
     * Holder idiom: the JVM initialises this class, and so builds the facade, only on the first
     * getInstance call, and only once.
     */
    private static final class OralCalculationFacadeHolder {
        public static final OralCalculationFacade instance = new OralCalculationFacade();
    }

}
