/*
 * Sends user feedback in two stages and lists past feedback. uploadFeedback first uploads the
 * advice through MessageContentUploader, streaming each progress fraction to the subscriber. Only
 * when that upload reports success does it post the advice to feedback/{token}; the server's
 * BooleanResponse then arrives as a final WithProgress at 1. Both the upload future and the later
 * request are registered on the emitter as cancel tasks. fetchFeedbackList posts a page number and
 * wraps the response's data object.
 */
package com.ixravel.logic.facade;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.Logger2;
import com.ixravel.core.network.CancellableFuture;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.network.MessageContentUploader;
import com.ixravel.core.network.WithProgress;
import com.ixravel.core.observable.Action;
import com.ixravel.core.observable.Observable;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.core.packet.HttpRequestPacketException;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.core.response.HttpResponseResult;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.http.response.FeedbackAdviceResponse;
import com.ixravel.logic.model.FeedbackAdvice;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFacade {

    public static FeedbackFacade getInstance(){
        return FeedbackFacadeHolder.instance;
    }

    /**
     * Emits progress updates with hasAttachment set, then one WithProgress at 1 holding the
     * result, or an error if either stage fails.
     */
    public Observable<WithProgress<BooleanResponse>> uploadFeedback(final FeedbackAdvice advice){
        return Observable.create((subscriber, emitter) -> {
            CancellableFuture uploadFuture = new MessageContentUploader()
                    .upload(advice, onProgress -> {
                                WithProgress<BooleanResponse> withProgress
                                        = new WithProgress<>(onProgress.doubleValue());
                                withProgress.setHasAttachment(true);
                                subscriber.onNext(withProgress);
                            },
                            onProgressSuccess -> {
                                // If the subscription was cancelled during the upload, the post
                                // step is skipped, so no request is built or sent.
                                if(emitter.isCancelled()){
                                    return;
                                }
                                if(onProgressSuccess) {

                                    // The raw-typed packet takes the advice as its constructor
                                    // argument. parseResponse is overridden so the body becomes an
                                    // HttpResponseResult wrapping a BooleanResponse, which the map
                                    // below unwraps.
                                    Action request = new ServerHttpPacket(advice) {
                                        @Override
                                        public HttpResponseData parseResponse(JsonString json) {
                                            return toBooleanResult(json);
                                        }

                                        @Override
                                        public String getPath() {
                                            return "feedback/" + getToken2();
                                        }

                                        @Override
                                        public HttpRequestClient.Method getMethod() {
                                            return HttpRequestClient.Method.POST;
                                        }

                                        public HttpResponseResult<BooleanResponse> toBooleanResult(JsonString json) {
                                            HttpResponseResult<BooleanResponse> result = new HttpResponseResult<>();
                                            result.setValue(BooleanResponse.fromCodeApi(json.toJsonObject()));
                                            return result;
                                        }
                                    }.toObservable()
                                            .map((Observable.Mapper<HttpResponseResult<BooleanResponse>, Object>) HttpResponseResult::getValue)
                                            .subscribe(new ValueListener.ValueListenerBase() {
                                                @Override
                                                public void onValue(Object o) {
                                                    // The cast holds because toBooleanResult always
                                                    // stores a BooleanResponse as the value.
                                                    onResponse((BooleanResponse) o);
                                                }

                                                public void onResponse(BooleanResponse result){
                                                    //进度100%标记为完成
                                                    subscriber.onNext(new WithProgress<BooleanResponse>(1,result));
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    // Failures of the post end the outer stream with the
                                                    // same error.
                                                    subscriber.onError(e);
                                                }
                                            });
                                    // Registered once the post has been subscribed, so a later
                                    // cancel stops it through the Action that subscribe returned.
                                    emitter.addCancelTask(request::run);
                                } else {
                                    // An upload failure becomes an HttpRequestPacketException with
                                    // code -1, and no post is attempted.
                                    subscriber.onError(new HttpRequestPacketException(-1,"上传图片失败"));
                                }
                            });

            // Registered after upload() returns, so cancelling the outer subscription stops the
            // upload whether or not the post has begun.
            emitter.addCancelTask(uploadFuture::cancel);
        });
    }

    /**
     * Sends the page as the "page" key in a POST body; a JSONException while building it is only
     * logged. The response's data object feeds FeedbackAdviceResponse.
     */
    public Observable<FeedbackAdviceResponse> fetchFeedbackList(final int page){
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            protected JSONObject getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("page",page);

                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return jsonObject;
            }

            @Override
            public String getPath() {
                return "feedback/list/" + getToken2();
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.toObservable()
                .map(dataData -> new FeedbackAdviceResponse(dataData.getDataJsonObject()));
    }



    /**
     * Holder idiom: the instance is created once, on the first getInstance call.
     */
    private static final class FeedbackFacadeHolder {
        public static final FeedbackFacade instance = new FeedbackFacade();
    }
}
