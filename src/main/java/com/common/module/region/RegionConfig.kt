package com.common.module.region

import com.common.module.settings.FontSizeStore

/**
 * Display settings applied to the app's resources.
 */
object RegionConfig {

    /**
     * The font scale of the chosen font size step: 0.875 at step 0, plus 0.125 a step, so the
     * normal step 1 gives 1.0 and step 3 gives 1.25.
     */
    @JvmStatic
    fun getFontScale(): Float = 0.875f + FontSizeStore.getPosition() * 0.125f
}
