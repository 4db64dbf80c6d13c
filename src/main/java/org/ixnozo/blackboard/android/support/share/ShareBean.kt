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
    val statParam1: String? = null,
    val statParam2: String? = null
)
