/*
 * Holds a lookup table indexed by SharePlatform ordinal. WECHAT, WECHAT_MOMENTS, QQ and QQ_ZONE
 * map to 1 to 4, and every other platform stays 0, for use in switch statements.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import cn.ixravel.onekeyshare.SharePlatform;

public final class SharePlatformSwitchMap {

    public static final int[] $SwitchMap$cn$xhb$onekeyshare$SharePlatform = new int[SharePlatform.values().length];

    static {
        $SwitchMap$cn$xhb$onekeyshare$SharePlatform[SharePlatform.WECHAT.ordinal()] = 1;
        $SwitchMap$cn$xhb$onekeyshare$SharePlatform[SharePlatform.WECHAT_MOMENTS.ordinal()] = 2;
        $SwitchMap$cn$xhb$onekeyshare$SharePlatform[SharePlatform.QQ.ordinal()] = 3;
        $SwitchMap$cn$xhb$onekeyshare$SharePlatform[SharePlatform.QQ_ZONE.ordinal()] = 4;
    }
}
