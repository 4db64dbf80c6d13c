package com.common.module.facade.base.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import butterknife.ButterKnife
import androidx.fragment.app.FragmentActivity
import com.ixravel.core.lifecircle.LifeCycleOwner
import com.ixravel.core.lifecircle.Lifecycle
import com.ixravel.core.observable.Action
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import me.yokeyword.fragmentation.SupportFragment

/**
 * Base of the app's fragments: keeps the fragment's subscriptions and ends them when it is
 * destroyed.
 */
open class BaseFragment : SupportFragment(), LifeCycleOwner {

    final override val lifeCycle = Lifecycle(this)

    private val actions = ArrayList<Action>()
    private val disposables = CompositeDisposable()

    /** The activity this fragment is attached to, set when it attaches. */
    lateinit var hostActivity: FragmentActivity

    /** The context this fragment is attached to, set when it attaches. */
    lateinit var hostContext: Context

    /** The name the host gives this fragment in its page stack (set before it is loaded). */
    var supportTag: String? = null

    /** True once the fragment's view is destroyed, until a new view is created. */
    var isViewDestroyed = false
        private set

    /** Binds the subclass's @BindView fields and listeners to its view. */
    fun bindViews(view: View) {
        ButterKnife.bind(this, view)
    }

    /** Runs the action (an unsubscribe) when this fragment is destroyed. */
    fun addDisposable(disposable: Action) {
        actions.add(disposable)
    }

    /** Same as addDisposable. */
    fun addSubscription(disposable: Action) {
        addDisposable(disposable)
    }

    /** Same as addDisposable. */
    fun addLifecycleCallback(disposable: Action) {
        addDisposable(disposable)
    }

    /** Disposes the Rx subscription when this fragment is destroyed. */
    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    /**
     * True while the fragment is attached to its activity, so views and resources may be used.
     */
    fun isFragmentAdded(): Boolean = isAdded && !isDetached && activity != null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostContext = context
        hostActivity = requireActivity()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewDestroyed = false
    }

    override fun onDestroyView() {
        isViewDestroyed = true
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifeCycle.dispatch(Lifecycle.LifecycleState.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        lifeCycle.dispatch(Lifecycle.LifecycleState.ON_START)
    }

    override fun onResume() {
        super.onResume()
        lifeCycle.dispatch(Lifecycle.LifecycleState.ON_RESUME)
    }

    override fun onPause() {
        super.onPause()
        lifeCycle.dispatch(Lifecycle.LifecycleState.ON_PAUSE)
    }

    override fun onStop() {
        super.onStop()
        lifeCycle.dispatch(Lifecycle.LifecycleState.ON_STOP)
    }

    override fun onDestroy() {
        lifeCycle.dispatch(Lifecycle.LifecycleState.ON_DESTROY)
        actions.forEach { it.run() }
        actions.clear()
        disposables.clear()
        super.onDestroy()
    }
}
