// Stand-in for the part of the Tencent cloud download SDK missing from the tree: the request factory of the download tasks.
package com.tencent.download.util.http;

import android.content.Context;
import android.net.Uri;

import com.tencent.download.util.NetworkUtils;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

@SuppressWarnings("deprecation")
public class HttpClientFactory {
    public static class ClientParams {
        public boolean useConfigApn;
        public boolean allowProxy;
    }

    /** host[:port] of the url. */
    public static String getHostHeader(String url) {
        Uri uri = Uri.parse(url);
        return uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
    }

    /**
     * A GET of requestUrl; when that differs from url (an ip put in for the host), the Host header
     * keeps the original host. A proxy is set when allowed and there is one.
     */
    public static HttpGet createRequest(Context context, String url, String host, String requestUrl, String hostHeader, ClientParams params) {
        HttpGet get = new HttpGet(requestUrl);
        if (!requestUrl.equals(url) && hostHeader != null) {
            get.setHeader("Host", hostHeader);
        }
        if (params != null && params.allowProxy) {
            NetworkUtils.Proxy proxy = NetworkUtils.getProxy(context, params.useConfigApn);
            if (proxy != null) {
                ConnRouteParams.setDefaultProxy(get.getParams(), new HttpHost(proxy.host, proxy.port));
            }
        }
        return get;
    }

    public static HttpContext createHttpContext() {
        return new BasicHttpContext();
    }
}
