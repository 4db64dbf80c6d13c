package org.ixnozo.blackboard.android.support.asr

/**
 * One recognition result as the speech engine reports it; null where the error did not come from
 * the engine.
 */
class RecogResult
