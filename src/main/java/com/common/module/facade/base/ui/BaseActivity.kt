package com.common.module.facade.base.ui

import android.os.Build
import android.os.Bundle
import android.view.View
import com.common.module.facade.base.ui.delegate.ActivityLifecycleDelegate
import com.common.module.facade.base.ui.delegate.ActivityLogDelegate
import com.common.module.facade.base.ui.delegate.base.ActivityDelegate
import com.common.module.skin.SkinManager
import com.ixravel.core.lifecircle.LifeCycleOwner
import com.ixravel.core.lifecircle.Lifecycle
import com.ixravel.core.observable.Action
import butterknife.ButterKnife
import io.reactivex.disposables.Disposable
import me.yokeyword.fragmentation.SupportActivity
import skin.support.observe.SkinObservable
import skin.support.observe.SkinObserver

/**
 * Base of the app's activities: runs the lifecycle delegates (logging, activity registry,
 * disposables, safety check), applies the skin's status bar and hands set-up to [onPrepareData].
 */
abstract class BaseActivity : SupportActivity(), LifeCycleOwner, SkinObserver {

    private val lifecycleDelegate = ActivityLifecycleDelegate(this, null)
    private val delegate: ActivityDelegate = ActivityLogDelegate(this, lifecycleDelegate)
    final override val lifeCycle = Lifecycle(this)

    /** True from onDestroy on; posted work checks it before touching views. */
    var isActivityDestroyed = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        delegate.onCreate(savedInstanceState)
        lifeCycle.dispatch(Lifecycle.LifecycleState.ON_CREATE)
        if (hasWrongParams()) {
            finish()
            return
        }
        onPrepareData(savedInstanceState)
        // After the content view is set: a screen's own status bar may fit its views to it.
        applyStatusBar()
        window.decorView.post {
            if (!isActivityDestroyed) onWindowReady()
        }
    }

    /** Reads the screen's intent arguments before onPrepareData; true when they are missing, and the screen closes. */
    protected open fun hasWrongParams(): Boolean = false

    /**
     * Sets up the screen (content view, views, first requests); called from onCreate.
     */
    protected open fun onPrepareData(savedInstanceState: Bundle?) {
    }

    /**
     * Called once the screen's window is laid out, after onPrepareData; for work that may wait
     * until the screen shows (refreshes, prompts).
     */
    protected open fun onWindowReady() {
    }

    /** Binds the subclass's @BindView fields and listeners to the content view just set. */
    protected fun dispatchDelegateEvent() {
        ButterKnife.bind(this)
    }

    /**
     * Colours the status bar after the skin; dark icons on a light bar.
     */
    protected open fun applyStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val skin = SkinManager.getInstance()
            window.statusBarColor = skin.statusBarColor
            val flags = window.decorView.systemUiVisibility
            window.decorView.systemUiVisibility = if (skin.isDarkStatusBar) {
                flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
    }

    /** A new skin was loaded (its views are re-skinned already): the status bar follows it. */
    override fun updateSkin(observable: SkinObservable?, arg: Any?) {
        applyStatusBar()
    }

    /**
     * Whether the environment safety check runs when this screen is stopped.
     */
    open fun allowsFloating(): Boolean = false

    /** Whether the screen has the permissions it needs to open; screens needing none keep true. */
    open fun hasRequiredPermissions(): Boolean = true

    /** Runs the action (an unsubscribe) when this activity is destroyed. */
    fun addDisposable(disposable: Action) {
        lifecycleDelegate.addDisposable(disposable)
    }

    /** Same as addDisposable. */
    fun addLifecycleCallback(disposable: Action) {
        addDisposable(disposable)
    }

    /** Disposes the Rx subscription when this activity is destroyed. */
    fun addDisposable(disposable: Disposable) {
        lifecycleDelegate.addRxDisposable(disposable)
    }

    override fun onStart() {
        super.onStart()
        delegate.onStart()
        lifeCycle.dispatch(Lifecycle.LifecycleState.ON_START)
    }

    override fun onResume() {
        super.onResume()
        delegate.onResume()
        lifeCycle.dispatch(Lifecycle.LifecycleState.ON_RESUME)
    }

    override fun onPause() {
        super.onPause()
        delegate.onPause()
        lifeCycle.dispatch(Lifecycle.LifecycleState.ON_PAUSE)
    }

    override fun onStop() {
        super.onStop()
        delegate.onStop()
        lifeCycle.dispatch(Lifecycle.LifecycleState.ON_STOP)
    }

    override fun onDestroy() {
        isActivityDestroyed = true
        delegate.onDestroy()
        lifeCycle.dispatch(Lifecycle.LifecycleState.ON_DESTROY)
        super.onDestroy()
    }

    companion object {
        /** The most recently started open activity. */
        @JvmStatic
        fun getTopActivity(): BaseActivity? = ActivityStack.getInstance().topActivity as? BaseActivity

        /** The activity in the foreground, null between screens. */
        @JvmStatic
        fun getCurrentActivity(): BaseActivity? = ActivityStack.getInstance().currentActivity as? BaseActivity
    }
}
