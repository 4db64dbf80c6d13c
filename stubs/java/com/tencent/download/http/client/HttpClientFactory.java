// Stand-in for the part of the Tencent cloud download SDK missing from the tree: the HTTP client factory (Apache HttpClient, thread-safe pool).
package com.tencent.download.http.client;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.util.concurrent.TimeUnit;

@SuppressWarnings("deprecation")
public class HttpClientFactory {
    public static class HttpClientOptions {
        public int retryCount;
        public boolean keepAlive;
        public int maxPerRoute = 2;
        /** How long a pooled connection lives, in timeUnit. */
        public long timeout;
        public TimeUnit timeUnit = TimeUnit.SECONDS;
        /** Milliseconds. */
        public int connectTimeout;
        /** Milliseconds. */
        public int readTimeout;
    }

    public static HttpClient createClient(HttpClientOptions options) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, options.connectTimeout);
        HttpConnectionParams.setSoTimeout(params, options.readTimeout);
        org.apache.http.conn.params.ConnManagerParams.setMaxConnectionsPerRoute(params,
                new org.apache.http.conn.params.ConnPerRouteBean(options.maxPerRoute));
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);
        DefaultHttpClient client = new DefaultHttpClient(manager, params);
        client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(options.retryCount, false));
        if (!options.keepAlive) {
            client.setReuseStrategy(new org.apache.http.impl.NoConnectionReuseStrategy());
        }
        return client;
    }
}
