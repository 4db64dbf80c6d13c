/*
 * Returns the supplier's Resources, forcing their font scale to RegionConfig.getFontScale() on
 * each access. When the scale differs, the configuration is replaced by defaults plus that scale.
 */
package com.common.module.facade.base.ui.delegate

import android.content.res.Configuration
import android.content.res.Resources
import com.common.module.region.RegionConfig
import com.ixravel.core.function.Callable

/**
 * Supplies resources whose font scale matches the configured one.
 */
class FontScaleResources(private val supplier: Callable<Resources>) {
    private var cachedResources: Resources? = null

    val resources: Resources
        get() {
            val res = cachedResources ?: supplier.call()
            if (res.configuration == null) {
                val configuration = Configuration()
                configuration.setToDefaults()
                configuration.fontScale = RegionConfig.getFontScale()
                res.updateConfiguration(configuration, res.displayMetrics)
            }
            // An exact float comparison. Example: configured 1.3 against a current 1.0 builds a
            // default Configuration with fontScale 1.3, so its other fields start from their
            // defaults too.
            if (res.configuration.fontScale != RegionConfig.getFontScale()) {
                val configuration = Configuration()
                configuration.setToDefaults()
                configuration.fontScale = RegionConfig.getFontScale()
                res.updateConfiguration(configuration, res.displayMetrics)
            }
            return res
        }

}
