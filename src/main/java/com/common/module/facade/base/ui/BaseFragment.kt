package com.common.module.facade.base.ui

import com.ixravel.core.observable.Action
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import me.yokeyword.fragmentation.SupportFragment

/**
 * Base of the app's fragments: keeps the fragment's subscriptions and ends them when it is
 * destroyed.
 */
open class BaseFragment : SupportFragment() {

    private val actions = ArrayList<Action>()
    private val disposables = CompositeDisposable()

    /** Runs the action (an unsubscribe) when this fragment is destroyed. */
    fun addDisposable(disposable: Action) {
        actions.add(disposable)
    }

    /** Disposes the Rx subscription when this fragment is destroyed. */
    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    /**
     * True while the fragment is attached to its activity, so views and resources may be used.
     */
    fun isFragmentAdded(): Boolean = isAdded && !isDetached && activity != null

    override fun onDestroy() {
        actions.forEach { it.run() }
        actions.clear()
        disposables.clear()
        super.onDestroy()
    }
}
