package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;

/**
 * Changes what is shared, per platform, just before it is shared.
 */
public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, ShareParams paramsToShare);
}
