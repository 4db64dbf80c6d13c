// Stand-in for Xiaomi MiPush: LoggerInterface.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void log(String content, Throwable t);

    void log(String content);
}
