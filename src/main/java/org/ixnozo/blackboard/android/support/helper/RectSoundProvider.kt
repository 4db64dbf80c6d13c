package org.ixnozo.blackboard.android.support.helper

import kotlin.math.PI
import kotlin.math.sin

/**
 * Top-offset ratios of RectSoundView's three bars for an animation fraction in 0..1: 1 keeps a
 * bar at its minimum height, 0 raises it to the full height. Every bar starts at 1 (fraction 0)
 * and each follows its own curve, so the bars do not move in step.
 */
object RectSoundProvider {

    enum class Type { LEFT, CENTER, RIGHT }

    @JvmStatic
    fun getRatio(type: Type, fraction: Float): Float {
        val f = fraction.coerceIn(0f, 1f)
        val level = when (type) {
            Type.LEFT -> f
            // Rises and falls within one pass, so the middle bar bounces twice per cycle.
            Type.CENTER -> sin(PI * f).toFloat()
            Type.RIGHT -> f * f
        }
        return 1f - level
    }
}
