/*
 * Footer variant of the dot indicator: the dots pulse while loading and during load finish, and
 * otherwise show the drag-mode spread.
 */
package com.common.module.view.refresh

import android.content.Context
import android.util.AttributeSet
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.constant.RefreshState

class CustomFooter @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : BaseDecorView(context, attrs), RefreshFooter {
    override val states: List<RefreshState>
        get() {
            val states = ArrayList<RefreshState>()
            states.add(RefreshState.Loading)
            states.add(RefreshState.LoadFinish)
            return states
        }

    /**
     * Returns false without changing any state.
     */
    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        return false
    }
}
