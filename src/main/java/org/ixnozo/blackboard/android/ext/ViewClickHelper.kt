/*
 * Offers a static onSingleClick for Java callers, which delegates to the view package's
 * ViewClickHelper. It also offers three Kotlin extension names, and each one sets the same
 * throttled listener on the view.
 */
package org.ixnozo.blackboard.android.ext

import android.view.View
import org.ixnozo.blackboard.android.view.ThrottledClickListener
import org.ixnozo.blackboard.android.view.ViewClickHelper as Throttle

/** Throttled clicks, as in [org.ixnozo.blackboard.android.view.ViewClickHelper]. */
object ViewClickHelper {
    @JvmStatic
    fun onSingleClick(view: View?, listener: View.OnClickListener) = Throttle.singleClick(view, listener)
}

/**
 * The clicked view is the receiver the listener was set on, so the unchecked cast to T holds.
 */
@Suppress("UNCHECKED_CAST")
private fun <T : View> T.throttled(block: (T) -> Unit) =
    setOnClickListener(ThrottledClickListener(View.OnClickListener { block(it as T) }))

fun <T : View> T.clickWithTrigger(block: (T) -> Unit) = throttled(block)

fun <T : View> T.setOnSafeClickListener(block: (T) -> Unit) = throttled(block)

fun <T : View> T.setOnSingleClick(block: (T) -> Unit) = throttled(block)
