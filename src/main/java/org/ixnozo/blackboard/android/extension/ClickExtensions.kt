/*
 * Two extension names that each replace the view's click listener with a ThrottledClickListener.
 * That listener passes the clicked view, typed as the receiver, to the block.
 */
package org.ixnozo.blackboard.android.extension

import android.view.View
import org.ixnozo.blackboard.android.view.ThrottledClickListener

/** Throttled clicks, as in [org.ixnozo.blackboard.android.view.ViewClickHelper]. */
@Suppress("UNCHECKED_CAST")
private fun <T : View> T.throttled(block: (T) -> Unit) =
    setOnClickListener(ThrottledClickListener(View.OnClickListener { block(it as T) }))

fun <T : View> T.onClick(block: (T) -> Unit) = throttled(block)

fun <T : View> T.onThrottledClick(block: (T) -> Unit) = throttled(block)
