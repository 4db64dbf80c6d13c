/*
 * Wraps a two-argument function as a Comparator of LiveUser; compare returns the function's result
 * for the same pair.
 */
package org.ixnozo.blackboard.android.features.message.live

import com.ixravel.logic.model.liveclass.LiveUser
import java.util.Comparator

internal class LambdaComparator(private val function: (LiveUser, LiveUser) -> Int): Comparator<LiveUser> {
    override fun compare(o1: LiveUser, o2: LiveUser): Int {
        return function.invoke(o1, o2)
    }
}
