/*
 * Gives the tracker its ignored IDs from the subclass's provideBlackList, reached only through a
 * LazyValue whose create hook calls that abstract method.
 */
package com.common.module.facade.base.ui

import com.bralanor.tracker.provider.IgnoredIdProvider
import com.ixravel.core.lazy.LazyValue

/**
 * Activity基类
 */
abstract class BaseTrackerActivity : BaseActivity(), IgnoredIdProvider {
    private val lazyBlackList = object : LazyValue<List<Int>>() {
        override fun create(): List<Int> {
            return provideBlackList()
        }
    }

    override fun getIgnoredIds(): List<Int> {
        return lazyBlackList.get()
    }

    abstract fun provideBlackList(): List<Int>

}
