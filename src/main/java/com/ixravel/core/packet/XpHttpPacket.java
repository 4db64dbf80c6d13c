/*
 * Packets sent through HttpRequestClient.XP_INSTANCE to the configured service URL root.
 * JsonParamPacket takes its body and query as JSON strings. Its own observer hands every response,
 * failed statuses included, to the subscriber as a ResponseData carrying the HTTP code, so onError
 * is never called from it.
 */
package com.ixravel.core.packet;

import com.ixravel.commons.Logger2;
import com.ixravel.commons.StringUtils;
import com.ixravel.commons.AppConfig;
import com.ixravel.core.observable.Subscriber;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.network.HttpServerConfig;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.core.response.ResponseData;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class XpHttpPacket<T extends HttpResponseData>  extends AbstractHttpPacket<T> {

    public XpHttpPacket() {
        super(HttpRequestClient.XP_INSTANCE);
    }

    @Override
    protected String getBaseUrl() {
        return getServerConfig().getServiceUrlRoot();
    }

    protected HttpServerConfig getServerConfig() {
        return AppConfig.instance.serverConfig();
    }

    public static abstract class JsonParamPacket extends XpHttpPacket<ResponseData> {

        /**
         * Parsed anew on each getParams call; empty or invalid text falls back to the base result,
         * which is null because the no-argument super constructor uses EmptyRequest.
         */
        private String bodyJson;
        private String extraJson;

        public JsonParamPacket(String bodyJson, String extraJson) {
            this.bodyJson = bodyJson;
            this.extraJson = extraJson;
        }

        public JsonParamPacket(String bodyJson, String extraJson, long timeOut) {
            this.bodyJson = bodyJson;
            this.extraJson = extraJson;
            // Only a positive timeout is applied, and it is set on the client object
            // HttpRequestClient.XP_INSTANCE itself rather than on this request alone.
            if (getClient() != null && timeOut > 0) {
                getClient().setHttpTimeOut(timeOut);
            }
        }

        @Override
        protected HttpRequestClient.RequestObserver createObserver(String url, Subscriber<ResponseData> subscriber) {
            return (response, statusCode, requestHeaders, responseHeaders) -> {
                Logger2.logInfo("[http][I] (" + statusCode + ") " + url + " " + response);
                // An empty body with status -9999 is replaced by a JSON object holding that code
                // and a desc text, so the subscriber still has a body to read; other empty bodies
                // pass through unchanged.
                if (StringUtils.isEmpty(response) && statusCode == -9999){//网络未连接
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code", statusCode);
                        jsonObject.put("desc", "网络不给力，请检查网络");
                        response = jsonObject.toString();
                    } catch (JSONException e) {
                        Logger2.logStackTrace(e);
                    }
                }
                final ResponseData data = new ResponseData(response);
                data.setHttpCode(statusCode);
                data.setHeaders(responseHeaders);
                // Every status, 400 and above included, ends with onNext then onComplete; no token
                // check and no parseData happen here.
                subscriber.onNext(data);
                subscriber.onComplete();
            };
        }

        /**
         * Empty path, so the URL is the service root alone.
         */
        @Override
        public String getPath() {
            return StringUtils.EMPTY;
        }

        @Override
        protected JSONObject getParams() {
            if (StringUtils.isNotEmpty(bodyJson)) {
                try {
                    return new JSONObject(bodyJson);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
            }
            return super.getParams();
        }

        @Override
        protected JSONObject getQuery() {
            // Empty or invalid extra JSON falls back to the base query, which is null.
            if (StringUtils.isNotEmpty(extraJson)) {
                try {
                    return new JSONObject(extraJson);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
            }
            return super.getQuery();
        }

        /**
         * Turns on the cache read in send(), keyed by the hashes of the URL and of the body JSON.
         */
        @Override
        protected boolean isCacheEnabled() {
            return true;
        }
    }
}
