package org.ixnozo.blackboard.android.view

import android.os.SystemClock
import android.view.View

/**
 * Click listeners that ignore a click coming within [ViewClickHelper.INTERVAL] ms of the last one
 * they passed on (a double tap opens one screen, not two). All the names below set such a listener.
 */
object ViewClickHelper {
    const val INTERVAL = 500L

    @JvmStatic
    fun clickWithTrigger(view: View?, listener: View.OnClickListener) = throttle(view, listener)

    @JvmStatic
    fun setClickListener(view: View?, listener: View.OnClickListener) = throttle(view, listener)

    @JvmStatic
    fun click(view: View?, listener: View.OnClickListener) = throttle(view, listener)

    @JvmStatic
    fun clickWithDelay(view: View?, listener: View.OnClickListener) = throttle(view, listener)

    @JvmStatic
    fun setOnSafeClick(view: View?, listener: View.OnClickListener) = throttle(view, listener)

    @JvmStatic
    fun bindClick(view: View?, listener: View.OnClickListener) = throttle(view, listener)

    @JvmStatic
    fun singleClick(view: View?, listener: View.OnClickListener) = throttle(view, listener)

    private fun throttle(view: View?, listener: View.OnClickListener) {
        view?.setOnClickListener(ThrottledClickListener(listener))
    }
}

/** Passes a click on unless it comes within [interval] ms of the last one passed on. */
class ThrottledClickListener(
    private val listener: View.OnClickListener,
    private val interval: Long = ViewClickHelper.INTERVAL
) : View.OnClickListener {
    private var lastClick = 0L

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClick != 0L && now - lastClick < interval) return
        lastClick = now
        listener.onClick(v)
    }
}

/** Sets a [ThrottledClickListener] that hands the view itself to [block]. */
@Suppress("UNCHECKED_CAST")
internal fun <T : View> T.throttled(block: (T) -> Unit) =
    setOnClickListener(ThrottledClickListener(View.OnClickListener { block(it as T) }))

fun <T : View> T.click(block: (T) -> Unit) = throttled(block)

fun <T : View> T.setClickListener(block: (T) -> Unit) = throttled(block)

fun <T : View> T.throttleClick(block: (T) -> Unit) = throttled(block)

fun <T : View> T.bindClick(block: (T) -> Unit) = throttled(block)

fun <T : View> T.singleClick(block: (T) -> Unit) = throttled(block)

fun <T : View> T.setThrottledClick(block: (T) -> Unit) = throttled(block)

/** The same throttled click, set on [view] from outside it. */
@JvmName("bindClickOn")
fun bindClick(view: View?, block: (View) -> Unit) {
    view?.throttled(block)
}
