/*
 * Builds one HTTP call from a request bean and delivers its result through an Observable. send()
 * first checks the token captured at construction. It then posts the work to the data store, which
 * logs the call, may emit a cached response and starts the request with the observer from
 * createObserver. It also adds a CancelFutureAction for that request's future to the task queue.
 * The observer turns status 400 and above into HttpRequestPacketException and passes other bodies
 * through onRawResponse, parseData and afterParse. Subclasses shape requests through getPath,
 * getBaseUrl, parseResponse and the flag hooks at the end.
 */
package com.ixravel.core.packet;

import com.ixravel.commons.JsonConverter;
import com.ixravel.commons.JsonString;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.commons.AppConfig;
import com.ixravel.core.network.CancellableFuture;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.observable.Observable;
import com.ixravel.core.observable.Subscriber;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.db.entity.HttpCacheTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.MiscFacade;
import com.ixravel.logic.http.request.EmptyRequest;
import com.ixravel.logic.inner.InnerLogicManager;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractHttpPacket<T extends HttpResponseData> {

    /**
     * Shared instance with status -1, used when a status below 400 comes with an empty body or
     * when parseData returns null.
     */
    protected static final HttpRequestPacketException NETWORK_ERROR =
        new HttpRequestPacketException(-1, "网络不给力，请稍后重试");
    /**
     * Request bean whose fields become the JSON parameters; EmptyRequest.instance marks a call
     * without parameters, and subclass constructors may replace it after calling super.
     */
    protected Object request;
    /**
     * Token of the current user read once at construction; both getters return this copy.
     */
    private final String token;
    private HttpRequestClient client;

    /**
     * 带参构造
     *
     * @param request 参数bean，对象的各字段自动转化为参数
     */
    AbstractHttpPacket(Object request, HttpRequestClient client) {
        this.token = Myself.get().getToken();
        this.request = request;
        this.client = client;
    }

    /**
     * 不带参构造，用于无参请求
     */
    AbstractHttpPacket(HttpRequestClient client) {
        this.token = Myself.get().getToken();
        this.request = EmptyRequest.instance;
        this.client = client;
    }

    public HttpRequestClient getClient() {
        return client;
    }

    public String getToken() {
        return this.token;
    }

    public String getToken2() {
        return this.token;
    }

    /**
     * 解析响应数据，并决定使用自定义的响应数据结构还是使用  HttpResponseData
     *
     * @param response 响应内容
     * @return 响应对象
     */
    public T parseResponse(JsonString response) {
        //noinspection unchecked
        return (T) new HttpResponseData(response);
    }

    public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.GET;
    }

    protected String getUrl() {
        return getBaseUrl() + getPath();
    }

    /**
     * Returns null for a null request and for EmptyRequest alike, so send() and getCacheKey()
     * treat both as a call without parameters; otherwise the bean is converted anew on every call.
     */
    protected JSONObject getParams() {
        if (request != null && request.getClass() != EmptyRequest.class) {
            return JsonConverter.toJsonFromBean(request);
        } else {
            return null;
        }
    }

    /**
     * Cache id is the URL itself without parameters, otherwise the decimal hash of the URL
     * followed by the decimal hash of the parameter JSON, e.g. hashes 12 and -5 give "12-5".
     */
    private String getCacheKey() {
        final String url = getUrl();
        final JSONObject params = getParams();
        if (params != null) {
            return url.hashCode() + String.valueOf(params.toString().hashCode());
        } else {
            return url;
        }
    }

    protected void saveCache(String json) {
        final HttpCacheTable httpCache = new HttpCacheTable();
        httpCache.setId(getCacheKey());
        httpCache.setTimestamp(System.currentTimeMillis());
        httpCache.setValue(json);
        CacheManager.getInstance().saveHttpCache(httpCache);
    }

    public Observable<T> send() {
        // Uses the token captured at construction; without one the observable fails at once and no
        // request is made.
        if (requiresToken() && StringUtils.isEmpty(getToken())) {
            return Observable.<T>create((subscriber, taskQueue) -> subscriber.onError(new Exception("request " + getUrl() + " but no token exist")), true);
        } else {
            return Observable.<T>create((subscriber, taskQueue) -> AppConfig.instance.dataStore().post(() -> {
                final JSONObject params = getParams();
                final String url = getUrl();
                if (params == null) {
                    Logger2.logInfo("[http][O] " + url);
                } else {
                    Logger2.logInfo("[http][O] " + url + " " + params.toString());
                }
                // A stored body is parsed, run through afterParse, marked as from cache and
                // emitted before the network call, so a subscriber can get two onNext calls: the
                // cached one and then the fresh one.
                if (isCacheEnabled()) {
                    final HttpCacheTable httpCache = CacheManager.getInstance().getHttpCache(getCacheKey());
                    if (httpCache != null && !StringUtils.isEmpty(httpCache.getValue())) {
                        final T response = parseResponse(new JsonString(httpCache.getValue()));
                        if (response != null) {
                            afterParse(response);
                            response.setFromCache(true);
                            subscriber.onNext(response);
                        }
                    }
                }
                final CancellableFuture future = client.request(url, getMethod(), params, getQuery(), createObserver(url, subscriber));
                taskQueue.add(CancelFutureAction.of(future));
            })).addErrorCallback(throwable -> {
                // Only HttpRequestPacketException errors reach the global handler, and only when
                // this packet does not skip error reporting and a handler is set.
                if (!isErrorReportSkipped() && MiscFacade.getInstance().getErrorHandler() != null) {
                    if(throwable instanceof HttpRequestPacketException)
                        MiscFacade.getInstance().getErrorHandler().execute((HttpRequestPacketException) throwable);
                }

            }).observeOn();
        }
    }

    public Observable<T> toObservable() {
        return send();
    }

    protected HttpRequestClient.RequestObserver createObserver(String url, Subscriber<T> subscriber) {
        return (response, statusCode, requestHeaders, responseHeaders) -> {
            Logger2.logInfo("[http][I] (" + statusCode + ") " + url + " " + response);
            // Rereads the current token rather than the captured one, so a response that arrives
            // after the token was cleared emits nothing, neither onNext nor onError.
            if (requiresToken() && StringUtils.isEmpty(Myself.get().getToken())) {
                Logger2.logInfo("discard response for token not exist" + response);
            } else {
                // A JSON error body yields the server "code" (or -1) and extractMessage's text; a
                // non-JSON body becomes the exception message as is.
                if (statusCode >= 400) {
                    try {
                        final JSONObject obj = new JSONObject(response);
                        final HttpRequestPacketException error = new HttpRequestPacketException(statusCode, SafeJson.optInt(obj, "code", -1), extractMessage(response, obj));
                        subscriber.onError(error);
                        // onError is sent first; a 401 then asks InnerLogicManager to notify a
                        // role change, except for CODE_ACCOUNT_BANNED and CODE_TIME_ERROR.
                        final int code = SafeJson.optInt(obj, "code", -1);
                        if (code != HttpRequestPacketException.CODE_ACCOUNT_BANNED
                                && code != HttpRequestPacketException.CODE_TIME_ERROR) {
                            if (statusCode == 401) {
                                InnerLogicManager.getInstance().notifyRoleChange();
                            }
                        }
                    } catch (JSONException e) {
                        subscriber.onError(new HttpRequestPacketException(statusCode, response));
                    }
                    // Runs for every status of 400 or above, whether or not the body parsed.
                    handleRateLimit(statusCode);
                } else {
                    // Below 400, negative codes included; onRawResponse sees the body before
                    // parsing, so it runs even when parseData then throws.
                    if (!StringUtils.isEmpty(response)) {
                        try {
                            onRawResponse(response, url, requestHeaders, responseHeaders);
                            HttpResponseData data = parseData(response);
                            if (data == null) {
                                subscriber.onError(NETWORK_ERROR);
                            } else {
                                // Only a successful parse is cached, and the raw body is stored
                                // rather than the parsed object.
                                if (isCacheEnabled()) {
                                    saveCache(response);
                                }
                                data.setHeaders(responseHeaders);
                                subscriber.onNext((T) data);
                                subscriber.onComplete();
                            }
                        } catch (JSONException e) {
                            // CodeJsonException keeps the server's code; any other JSONException
                            // gets code -1 through the two-argument constructor.
                            if (e instanceof CodeJsonException) {
                                subscriber.onError(new HttpRequestPacketException(statusCode, ((CodeJsonException) e).getCode(), e.getMessage()));
                            } else {
                                subscriber.onError(new HttpRequestPacketException(statusCode, e.getMessage()));
                            }
                            Logger2.logException(e);
                        }
                    } else {
                        // An empty body, including an empty 200 body, ends with onError.
                        subscriber.onError(NETWORK_ERROR);
                    }
                }
            }
        };
    }

    /**
     * Empty when error reporting is skipped; otherwise "desc" wins over "message", e.g.
     * {"message":"a","desc":"b"} yields "b", and a body with neither yields "".
     */
    private String extractMessage(String response, JSONObject obj) {
        String message = "";
        if (!isErrorReportSkipped()) {
            if (obj.has("message")) {
                message = SafeJson.optString(obj, "message", response);
            }
            if (obj.has("desc")) {
                message = SafeJson.optStringOrEmpty(obj, "desc");
            }
        }
        return message;
    }

    /**
     * Only 429 acts: if more than 24*60*60*1000 = 86,400,000 ms have passed since CacheManager's
     * last rate-limit time, log upload is enabled, otherwise disabled; this method does not update
     * that time.
     */
    private void handleRateLimit(int statusCode) {
        if (statusCode == 429) {
            long time = CacheManager.getInstance().getLastRateLimitTime();
            if ((System.currentTimeMillis() - time) > 24*60*60*1000) {
                AppConfig.instance.urlResolver().enableUploadLog(true);
            } else {
                AppConfig.instance.urlResolver().enableUploadLog(false);
            }
        }
    }

    /**
     * Default parse with no code check; a null result is reported by the observer as
     * NETWORK_ERROR, and subclasses such as ServerHttpPacket override this to reject bodies by
     * throwing JSONException.
     */
    protected T parseData(String response) throws JSONException {
        T data = parseResponse(new JsonString(response));
        afterParse(data);
        return data;
    }

    public void afterParse(T response) {
    }

    protected void onRawResponse(String response, String url, Map<String, List<String>> requestHeaders, Map<String, List<String>> responseHeaders) {
    }

    public abstract String getPath();

    protected String getBaseUrl() {
        return "";
    }

    /**
     * When true, send() refuses to start without a token and the observer drops responses that
     * arrive without one.
     */
    public boolean requiresToken() {
        return true;
    }

    protected JSONObject getQuery() {
        return null;
    }

    protected boolean isErrorReportSkipped() {
        return false;
    }

    /**
     * Turns on both the cache read in send() and saveCache() in the base observer.
     */
    protected boolean isCacheEnabled() {
        return false;
    }

}
