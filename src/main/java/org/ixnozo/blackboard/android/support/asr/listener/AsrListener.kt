package org.ixnozo.blackboard.android.support.asr.listener

import org.ixnozo.blackboard.android.support.asr.RecogResult

/**
 * What the speech engine reports while recognising.
 */
interface AsrListener {
    fun onResults(results: Array<String>, recogResult: RecogResult)

    fun onVolumeChanged(db: Int, sample: Int)

    /** type and code as AsrManager.getErrorMessage reads them. */
    fun onError(type: Int, code: Int, descMessage: String, recogResult: RecogResult?)
}
