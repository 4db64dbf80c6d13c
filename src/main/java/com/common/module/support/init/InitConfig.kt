package com.common.module.support.init

/**
 * How AppInitializer runs its tasks. Only the default exists: every task at once, in order, on the
 * thread that calls start.
 */
class InitConfig {

    fun build(): InitConfig = this
}
