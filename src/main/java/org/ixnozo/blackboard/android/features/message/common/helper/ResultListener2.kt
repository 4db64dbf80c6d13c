package org.ixnozo.blackboard.android.features.message.common.helper

import com.ixravel.util.timemode.TimeMode

/**
 * Gets the time recognised in a text, or null when none was found.
 */
interface ResultListener2 {
    fun onResult(timeMode: TimeMode?)
}
