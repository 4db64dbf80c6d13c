// Stand-in for the part of the Tencent cloud download SDK missing from the tree: AppInfoProvider, the app's name, version, channel and report switch.
package com.tencent.download.module.base.delegate;

public interface AppInfoProvider {
    String getAppName();

    String getAppVersion();

    boolean isReportEnabled();

    int getChannelId();
}
