/*
 * Carries a link, its version info and, once unpacked, its directory.
 */
package org.ixnozo.blackboard.android.features.xp.helper

import com.ixravel.logic.model.XpVersionInfo

data class XpCache(val text: String, val xpVersionInfo: XpVersionInfo, val zipDir: String?)
