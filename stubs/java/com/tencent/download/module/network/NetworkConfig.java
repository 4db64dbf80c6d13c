// Stand-in for the part of the Tencent cloud download SDK missing from the tree: NetworkConfig, whether downloads may use a proxy and the APN's.
package com.tencent.download.module.network;

import android.content.Context;

public class NetworkConfig {
    private static final NetworkConfig INSTANCE = new NetworkConfig();
    private volatile boolean proxyAllowed = true;
    private volatile boolean useConfigApn = true;

    public static NetworkConfig getInstance() {
        return INSTANCE;
    }

    public boolean isProxyAllowed() {
        return proxyAllowed;
    }

    public boolean useConfigApn() {
        return useConfigApn;
    }

    public void updateProxy(Context context, boolean allowProxy, boolean useConfigApn) {
        this.proxyAllowed = allowProxy;
        this.useConfigApn = useConfigApn;
    }
}
