// Stand-in for the part of the Tencent cloud download SDK missing from the tree: ConfigSource.
package com.tencent.download.config;

public interface ConfigSource {
    void clearIpCache(String host, String requestIp);
}
