package com.ixravel.core.network;

import com.ixravel.commons.AppConfig;
import com.ixravel.logic.model.FormDataFile;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends HTTP requests. {@link #instance} and {@link #XP_INSTANCE} hand every call to the clients
 * that the app registers in {@link AppConfig} (the main one and the one for XP programs), looked
 * up when the call is made.
 */
public interface HttpRequestClient {

    HttpRequestClient instance = new Registered(false);

    HttpRequestClient XP_INSTANCE = new Registered(true);

    enum Method {
        GET, POST, PUT, DELETE
    }

    interface RequestObserver {

        /**
         * @param statusCode the HTTP status, or a negative code when nothing was received
         */
        void onResponse(String response, int statusCode, Map<String, List<String>> requestHeaders,
                        Map<String, List<String>> responseHeaders);
    }

    /**
     * @param params the JSON body, null for none
     * @param query  extra query parameters, null for none
     */
    CancellableFuture request(String url, Method method, JSONObject params, JSONObject query, RequestObserver observer);

    /**
     * Sends the bytes as the one file part of a multipart form.
     */
    CancellableFuture request(String url, Method method, byte[] body, FormDataFile file, RequestObserver observer);

    void setHttpTimeOut(long millis);

    final class Registered implements HttpRequestClient {

        private final boolean xp;

        private Registered(boolean xp) {
            this.xp = xp;
        }

        private HttpRequestClient client() {
            return xp ? AppConfig.instance.secondaryHttpClient() : AppConfig.instance.httpClient();
        }

        @Override
        public CancellableFuture request(String url, Method method, JSONObject params, JSONObject query, RequestObserver observer) {
            return client().request(url, method, params, query, observer);
        }

        @Override
        public CancellableFuture request(String url, Method method, byte[] body, FormDataFile file, RequestObserver observer) {
            return client().request(url, method, body, file, observer);
        }

        @Override
        public void setHttpTimeOut(long millis) {
            client().setHttpTimeOut(millis);
        }
    }
}
