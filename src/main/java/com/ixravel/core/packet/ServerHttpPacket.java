/*
 * Treats a nonzero top-level "code" in a body with status below 400 as an error, for packets sent
 * through HttpRequestClient.instance to the configured service URL root. onRawResponse runs first
 * and logs the request headers when the force-upgrade code appears. parseData then throws
 * CodeJsonException for any nonzero code, which AbstractHttpPacket's observer turns into an
 * HttpRequestPacketException carrying that code.
 */
package com.ixravel.core.packet;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.AppConfig;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.network.HttpServerConfig;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.facade.MiscFacade;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ServerHttpPacket<T extends HttpResponseData> extends AbstractHttpPacket<T> {

    public ServerHttpPacket(Object request) {
        super(request, HttpRequestClient.instance);
    }

    public ServerHttpPacket() {
        super(HttpRequestClient.instance);
    }

    @Override
    protected String getBaseUrl() {
        return getServerConfig().getServiceUrlRoot();
    }

    protected HttpServerConfig getServerConfig() {
        return AppConfig.instance.serverConfig();
    }

    /**
     * 解析出 code字段的值，若 code不为0则抛出异常，否则解析响应
     * @param response
     * @return
     * @throws JSONException
     */
    @Override
    protected T parseData(String response) throws JSONException {
        JsonString jsonString = new JsonString(response);
        final JSONObject obj = jsonString.toJsonObject();
        // A body without "code", or with code 0, goes on to parseResponse; e.g.
        // {"code":20004,"desc":"x"} throws CodeJsonException with code 20004 and message "x".
        if (obj.has("code")) {
            final int code = SafeJson.optIntOrZero(obj, "code");
            if (code != 0) {
                final String desc = SafeJson.optStringOrEmpty(obj, "desc");
                // Force upgrade shows the version message and throws CodeJsonException so the code
                // survives; other codes are thrown as CodeJsonException with their own code.
                if (code == HttpRequestPacketException.CODE_FORCE_UPGRADE) {
                    MiscFacade.getInstance().showVersionMessage(desc);
                    throw new CodeJsonException(HttpRequestPacketException.CODE_FORCE_UPGRADE, desc);
                }
                throw new CodeJsonException(code, desc);
            }
        }
        T data = parseResponse(jsonString);
        afterParse(data);
        return data;
    }

    @Override
    protected void onRawResponse(String response, String url, Map<String, List<String>> requestHeaders, Map<String, List<String>> responseHeaders) {
        super.onRawResponse(response, url, requestHeaders, responseHeaders);
        // Parses the body a second time just to find the code; a body that fails here is still
        // passed to parseData, which reports the failure.
        try {
            final JsonString json = new JsonString(response);
            final JSONObject obj = json.toJsonObject();
            if (obj.has("code")) {
                final int code = SafeJson.optIntOrZero(obj, "code");
                if (code == HttpRequestPacketException.CODE_FORCE_UPGRADE) {
                    // Logged only when request headers were supplied; the warning holds the URL
                    // and every request header.
                    if (requestHeaders != null) {
                        String reason = String.format("observe 10120: [url:%s]headers:%s\n", url, requestHeaders.toString());
                        Logger2.logWarning(reason);
                    }
                }
            }
        } catch (Exception e) {
            // only diagnostic logging, parse errors are ignored
        }
    }

}
