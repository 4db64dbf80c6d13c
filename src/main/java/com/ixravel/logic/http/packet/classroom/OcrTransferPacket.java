/*
 * Uploads an image with form data to an OCR-transfer endpoint and parses the recognized table rows
 * into Contact items. The send path and the response handler are overridden here so the raw image
 * bytes and form file reach HttpRequestClient directly. send checks the token first, then runs the
 * request on the data-store executor and registers its cancel with the task queue. createObserver
 * maps each HTTP result to onError or to onNext followed by onComplete. Failures that are
 * HttpRequestPacketException are also passed to the global error handler when one is set.
 */
package com.ixravel.logic.http.packet.classroom;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.commons.AppConfig;
import com.ixravel.core.network.CancellableFuture;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.observable.Observable;
import com.ixravel.core.observable.Subscriber;
import com.ixravel.core.observable.TaskQueue;
import com.ixravel.core.packet.CodeJsonException;
import com.ixravel.core.packet.HttpRequestPacketException;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.MiscFacade;
import com.ixravel.logic.http.request.OcrListRequest;
import com.ixravel.logic.inner.InnerLogicManager;
import com.ixravel.logic.model.Contact;
import com.ixravel.logic.model.FormDataFile;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转换表格API
 */
public class OcrTransferPacket extends ServerHttpPacket<OcrTransferPacket.ResponseData> {
    private byte[] imageBytes;
    private FormDataFile formDataFile;
    /**
     * The bytes are wrapped in an OcrListRequest for the base class. They are also kept with the
     * form file, because send passes both straight to the HTTP client.
     */
    public OcrTransferPacket(byte[] imageBytes, FormDataFile formDataFile) {
        super(new OcrListRequest(imageBytes));
        this.imageBytes = imageBytes;
        this.formDataFile = formDataFile;
    }

    @Override
    public String getPath() {
        return "image/ocr/transfer/";
    }

    @Override
    public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.POST;
    }

    @Override
    public ResponseData parseResponse(JsonString jsonString) {
        ResponseData responseData = new ResponseData(jsonString);
        return responseData;
    }

    @Override
    public Observable<ResponseData> send() {
        // With no token, it returns an Observable that fails at once and never touches the
        // network.
        if (requiresToken() && StringUtils.isEmpty(getToken2())) {
            return Observable.create((Subscriber<ResponseData> subscriber, TaskQueue taskQueue) ->
                    subscriber.onError(new Exception("request " + getUrl() + " but no token exist"))
            );
        }
        return Observable.<ResponseData>create(
                (Subscriber<ResponseData> subscriber, TaskQueue taskQueue) ->
                        AppConfig.instance.dataStore().execute(() ->
                                {
                                    // Logs only the byte count, never the content, and logs the
                                    // URL alone when there are no bytes.
                                    if (null == imageBytes) {
                                        Logger2.logInfo("[http][O] " + getUrl());
                                    } else {
                                        Logger2.logInfo("[http][O] " + getUrl() + " " +
                                                "image bytes length " + imageBytes.length);
                                    }
                                    CancellableFuture cancellableFuture =
                                            HttpRequestClient.instance.request(getUrl
                                                            (), getMethod(), imageBytes,formDataFile,
                                                    createObserver(getUrl(), subscriber));
                                    // Adding cancel to the task queue lets the pending HTTP call
                                    // be cancelled through that queue.
                                    taskQueue.add(cancellableFuture::cancel);
                                }
                        )
        ).addErrorCallback(error -> {
            // Only HttpRequestPacketException failures go to the global handler. Others, such as
            // the missing-token error, reach subscribers alone.
            if (null != MiscFacade.getInstance().getErrorHandler() && error instanceof
                    HttpRequestPacketException) {
                MiscFacade.getInstance().getErrorHandler().execute((HttpRequestPacketException)
                        error);
            }
        }).observeOn();
    }

    @Override
    protected HttpRequestClient.RequestObserver createObserver(String urlWillBeJudged,
                                                               Subscriber<ResponseData>
                                                            subscriber) {
        // Each response is routed on the HTTP code and the body: responses whose token has since
        // vanished, errors of 400 and above, non-empty success bodies, and empty bodies.
        return (String response, int code, Map<String, List<String>> cookies,
                Map<String, List<String>> headers) -> {
            Logger2.logInfo("[http][I] (" + code + ") " + getUrl() + " " + response);
            // If the token was cleared while the call was in flight, the response is only logged.
            // The subscriber gets no onNext, onError or onComplete.
            if (requiresToken() && StringUtils.isEmpty(Myself.get().getToken())) {
                Logger2.logInfo("discard response for token not exist" + response);
            } else if (code >= 400) {
                try {
                    // The error body is parsed for "code" (default -1) and "message" (default: the
                    // raw body). When error reporting is skipped, the message is empty.
                    JSONObject jsonObject = new JSONObject(response);
                    subscriber.onError(new HttpRequestPacketException(code, SafeJson.optInt
                            (jsonObject, "code", -1), isErrorReportSkipped()
                            ? "" : SafeJson.optString2(jsonObject, "message", response)));

                    int responseCode = SafeJson.optInt(jsonObject, "code", -1);

                    // A 401 triggers notifyRoleChange unless the body code is one of the two
                    // listed values. For example, a 401 with no "code" field (read as -1) does
                    // notify.
                    if (responseCode != 10122 && responseCode != 10121 && code == 401) {
                        InnerLogicManager.getInstance().notifyRoleChange();
                    }
                } catch (JSONException e) {
                    // A non-JSON error body still yields an exception carrying the HTTP code, with
                    // the raw body as its message unless reporting is skipped.
                    subscriber.onError(new HttpRequestPacketException(code,
                            isErrorReportSkipped() ? "" : response));
                }
            } else if (!StringUtils.isEmpty(response)) {
                try {
                    // If parseData returns null, this is a network error. Otherwise, the raw body
                    // may be cached, the headers are attached, and onNext is followed by
                    // onComplete.
                    ResponseData responseData = parseData(response);
                    if (responseData == null) {
                        subscriber.onError(NETWORK_ERROR);
                    } else {
                        if (isCacheEnabled()) {
                            saveCache(response);
                        }
                        responseData.setHeaders(headers);
                        subscriber.onNext(responseData);
                        subscriber.onComplete();
                    }
                } catch (JSONException e) {
                    // A CodeJsonException passes its own code on; any other JSON failure uses -1.
                    subscriber.onError(new HttpRequestPacketException(code,
                            e instanceof CodeJsonException ? ((CodeJsonException) e).getCode() : -1,
                            isErrorReportSkipped() ? "" : e.getMessage()));
                    Logger2.logException(e);
                }
            } else {
                // An empty body with a code below 400 counts as a network error.
                subscriber.onError(NETWORK_ERROR);
            }
        };
    }

    /**
     * Reads the "result" array from the response's data object and converts it into Contact items.
     */
    public class ResponseData extends HttpResponseData {
        private List<Contact> ocrTableItemList;

        ResponseData(JsonString jsonString) {
            super(jsonString);
            ocrTableItemList = Contact.from(SafeJson.optJsonArray(getDataJsonObject(),"result"));
        }

        public List<Contact> getOcrTableItemList() {
            return ocrTableItemList;
        }
    }
}
