package org.ixnozo.blackboard.android.features.message.live.fragment

import com.ixravel.core.observable.Observable
import com.ixravel.logic.model.liveclass.LiveClassAudience
import com.ixravel.logic.model.liveclass.LiveUser

/**
 * What the live screen's child fragments ask of the live activity that hosts them.
 */
interface LiveActivityDelegate {

    fun getAudienceList(): Observable<LiveClassAudience>

    /** The anchor forbids every microphone (false), or this client is told all are forbidden (true). */
    fun onAllMicForbidden(isForbidden: Boolean)

    /** isRaising true forbids the user's microphone, false lets it speak; isAll marks a command for everyone. */
    fun updateUserMic(user: LiveUser, isRaising: Boolean, isAll: Boolean, callback: ((Boolean) -> Unit)?)

    /** A null uId means this client. */
    fun onHandRaisedChanged(uId: Int?, state: Boolean)

    fun cancelMicRequest()

    fun onSpeakForbidden(isForbidden: Boolean)
}
