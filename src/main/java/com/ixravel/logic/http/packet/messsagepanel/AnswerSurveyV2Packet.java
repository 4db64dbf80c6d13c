/*
 * Submits a survey answer in two stages: the answer request is first pushed through a
 * MessageContentUploader, and only after that upload succeeds is the POST to the participate
 * endpoint sent. send() drives this upload-then-request chain and reports
 * HttpRequestPacketException failures to the global error handler. submitAnswer() wraps send(),
 * turns the reply's successful flag into a BooleanResponse and marks the message as participated.
 * Upload progress reaches the submitAnswer subscriber only through the shared progressEmitter
 * field, which submitAnswer sets before it subscribes to send().
 */
package com.ixravel.logic.http.packet.messsagepanel;

import com.ixravel.commons.AppConfig;
import com.ixravel.commons.Callback;
import com.ixravel.commons.SafeJson;
import com.ixravel.core.network.CancellableFuture;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.network.MessageContentUploader;
import com.ixravel.core.network.MessageContentable;
import com.ixravel.core.network.WithProgress;
import com.ixravel.core.observable.Action;
import com.ixravel.core.observable.Observable;
import com.ixravel.core.observable.Subscriber;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.core.packet.HttpRequestPacketException;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.facade.MessageFacade;
import com.ixravel.logic.facade.MiscFacade;
import com.ixravel.logic.http.request.AnswerSurveyRequest;
import com.ixravel.logic.http.response.BooleanResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnswerSurveyV2Packet extends ServerHttpPacket<HttpResponseData> {
  /**
   * The same object is the HTTP body handed to the superclass and the single content uploaded
   * before the request; its message id is the one marked on success.
   */
  private AnswerSurveyRequest answerRequest;
  private String surveyId;

  public AnswerSurveyV2Packet(AnswerSurveyRequest answerRequest, String surveyId) {
    super(answerRequest);
    this.answerRequest = answerRequest;
    this.surveyId = surveyId;
  }

  @Override public String getPath() {
    return "surveyv2/participate/" + getToken2() + "/" + surveyId;
  }

  @Override public HttpRequestClient.Method getMethod() {
    return HttpRequestClient.Method.POST;
  }

  /**
   * Set by submitAnswer to its own emitter and read by the upload progress callback, so it stays
   * null and progress is dropped when send() is used without submitAnswer.
   */
  private Subscriber progressEmitter;

  @Override public Observable<HttpResponseData> send() {
    // Only the answer request itself is uploaded, so uploadContents tracks a single uploader here.
    List<MessageContentable> contentablesList = Collections.singletonList(answerRequest);
    return Observable.<HttpResponseData>create((e, s) -> {
      List<CancellableFuture> futures = uploadContents(contentablesList, isSuccess -> {
        // If the subscriber was disposed while the upload ran, the HTTP request is never sent and
        // nothing is emitted.
        if (s.isDisposed()) {
          return;
        }
        if (isSuccess) {
          // super.send() performs the actual POST; its value, completion and error are forwarded
          // unchanged to this observable's emitter.
          Action subscription = super.send().subscribe(new ValueListener.ValueListenerBase<HttpResponseData>() {
            @Override public void onValue(HttpResponseData responseData) {
              handleResponse(responseData);
            }
            public void handleResponse(HttpResponseData response) {
              e.onNext(response);
            }
            @Override public void onComplete() {
              e.onComplete();
            }
            @Override public void onError(Throwable throwable) {
              e.onError(throwable);
            }
          });
          // Once the request is under way, cancelling disposes its subscription instead of
          // touching the finished upload futures.
          s.setCancellation(SubscriptionReleaseAction.of(subscription));
        } else {
          // A failed upload ends the stream with an HttpRequestPacketException carrying code -1,
          // which the error callback below passes to the error handler.
          e.onError(new HttpRequestPacketException(-1, "上传失败"));
        }
      });
      // Installed right after the uploads start, so cancelling before the upload callback replaces
      // it cancels every upload future.
      s.setCancellation(() -> {
        for (CancellableFuture future : futures) {
          future.cancel();
        }
      });
    }).addErrorCallback(throwable -> {
      // Only HttpRequestPacketException errors are reported, and only when an error handler is
      // registered; every error still reaches the subscriber.
      if (MiscFacade.getInstance().getErrorHandler() != null) {
        if (throwable instanceof HttpRequestPacketException) {
          MiscFacade.getInstance().getErrorHandler()
            .execute((HttpRequestPacketException) throwable);
        }
      }
    }).observeOn();
  }

  public Observable<WithProgress<BooleanResponse>> submitAnswer() {
    return Observable.<WithProgress<BooleanResponse>>create((e, s) -> {
      // Assigned before send() is subscribed so that progress from uploadContents is routed to
      // this emitter.
      progressEmitter = e;
      Action subscription = send().map(responseData -> {
        // The outcome is read from the successful field of the data object; when it is true, the
        // message is marked as participated locally before the result is emitted.
        boolean isSuccessful = SafeJson.optBoolean(responseData.getDataJsonObject(), "successful");
        if (isSuccessful) {
          MessageFacade.getInstance().markParticipate(answerRequest.getMessageId());
        }
        return new BooleanResponse(isSuccessful);
      }).subscribe(new ValueListener<BooleanResponse>() {
        @Override public void onValue(BooleanResponse booleanResponse) {
          handleResponse(booleanResponse);
        }
        public void handleResponse(BooleanResponse response) {
          // The final value carries progress 1.0, unlike upload progress values, which are built
          // from the fraction alone.
          e.onNext(new WithProgress<>(1.0, response));
        }
        @Override public void onError(Throwable throwable) {
          e.onError(throwable);
        }
        @Override public void onComplete() {
          e.onComplete();
        }
      });
      s.setCancellation(SubscriptionUnsubscribeAction.of(subscription));
    }, true);
  }

  /**
   * Starts one MessageContentUploader per item and calls callback with false on a failure, or with
   * true once every started upload has succeeded; the futures are returned so the caller can
   * cancel them. An empty list with a callback reports true at once.
   */
  private List<CancellableFuture> uploadContents(List<? super MessageContentable> contentables,
                                                 Callback<Boolean> callback) {
    List<CancellableFuture> futureList = new ArrayList<>(1);
    if (contentables.isEmpty() && callback != null) {
      callback.execute(true);
      return Collections.emptyList();
    }
    List<MessageContentUploader> uploaders = new ArrayList<>();
    // Copy of the pending items; each is removed just before its upload starts, so the copy is
    // empty only after the loop has started every upload.
    List<? super MessageContentable> messageContentables = new ArrayList<>(contentables);
    for (Object contentable : contentables) {
      MessageContentUploader uploader = new MessageContentUploader();
      uploaders.add(uploader);
      // Removing before upload() matters when an upload completes synchronously: with items X and
      // Y, X finishing inside the loop still finds Y pending here and reports nothing, and Y's
      // completion later finds both lists empty and reports true.
      messageContentables.remove(contentable);
      CancellableFuture future =
        uploader.upload((MessageContentable) contentable, new Callback<Double>() {
          @Override public void execute(Double percent) {
            if (progressEmitter != null) {
              AppConfig.instance.dataStore().post(() -> {
                if (progressEmitter != null) {
                  // Progress values carry only the upload fraction and are flagged as having an
                  // attachment; they are posted through the app data store, and the emitter is
                  // checked again when the task runs.
                  WithProgress<BooleanResponse> responseWithProgress =
                    new WithProgress<>(percent.doubleValue());
                  responseWithProgress.setHasAttachment(true);
                  progressEmitter.onNext(responseWithProgress);
                }
              });
            }
          }
        }, new Callback<Boolean>() {
          @Override public void execute(Boolean isSuccess) {
            synchronized (uploader) {
              if (!isSuccess) {
                callback.execute(false);
                uploaders.clear();
                return;
              }

              // A success removes this uploader, and true is reported only when no uploader is
              // outstanding and no item is still waiting to start.
              uploaders.remove(uploader);
              if (uploaders.isEmpty()) {
                if (messageContentables.isEmpty()) {
                  callback.execute(true);
                }
              }
            }
          }
        });
      futureList.add(future);
    }
    return futureList;
  }
}
