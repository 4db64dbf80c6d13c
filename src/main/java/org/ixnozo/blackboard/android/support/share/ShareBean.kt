package org.ixnozo.blackboard.android.support.share

import android.graphics.drawable.Drawable
import cn.ixravel.onekeyshare.SharePlatform

/**
 * One share target of a share panel: the platform, its label and icon, and two optional
 * statistics parameters reported with the share.
 */
class ShareBean @JvmOverloads constructor(
    val platform: SharePlatform,
    val text: String?,
    val backgroundDrawable: Drawable?,
    var statParam1: String? = null,
    var statParam2: String? = null
) {
    /** Sets both statistics parameters from [event id, label]. */
    fun setStatParams(params: Array<String>) {
        statParam1 = params.getOrNull(0)
        statParam2 = params.getOrNull(1)
    }
}
