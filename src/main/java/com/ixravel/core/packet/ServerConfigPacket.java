/*
 * Packet on HttpRequestClient.instance whose URL starts at the configured service URL root; unlike
 * ServerHttpPacket it keeps the base parseData, so no "code" field is checked.
 */
package com.ixravel.core.packet;

import com.ixravel.commons.AppConfig;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.network.HttpServerConfig;
import com.ixravel.core.response.HttpResponseData;

public abstract class ServerConfigPacket<T extends HttpResponseData> extends AbstractHttpPacket<T> {

    public ServerConfigPacket(Object request) {
        super(request, HttpRequestClient.instance);
    }

    public ServerConfigPacket() {
        super(HttpRequestClient.instance);
    }

    @Override
    protected String getBaseUrl() {
        return getServerConfig().getServiceUrlRoot();
    }

    /**
     * Override point for the server config that supplies the base URL.
     */
    protected HttpServerConfig getServerConfig() {
        return AppConfig.instance.serverConfig();
    }
}
