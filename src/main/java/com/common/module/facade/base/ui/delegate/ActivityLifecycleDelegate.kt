/*
 * One link in a chain of activity delegates: every callback first forwards to the wrapped
 * delegate, then does its own work. Create registers the activity in ActivityStack. Resume and
 * pause set and clear the stack's current activity and report to StatService. Destroy detaches
 * floating views, disposes Rx work, removes bus subjects, clears image memory, releases the
 * PresenterHolder and finally removes the activity from the stack. On stop, an activity that
 * allows floating gets a background check, which may post a warning toast back to the main thread.
 */
package com.common.module.facade.base.ui.delegate

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import butterknife.ButterKnife
import com.baidu.mobstat.StatService
import com.melnofen.common_module.R
import com.common.module.AppExecutors
import com.common.module.facade.base.ui.ActivityStack
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.base.ui.delegate.base.ActivityDelegate
import com.common.module.a.PresenterHolder
import com.common.module.region.AntiHijackingUtil
import com.common.module.rx.DisposableManager
import com.common.module.rx.RxBusUtils
import com.common.module.view.floatingview.FloatingMagnetManager
import com.common.module.view.ToastUtils
import com.talroro.imageloader.ImageLoader
import com.ixravel.core.observable.Action
import io.reactivex.disposables.Disposable

/**
 * 类说明：管理Activity的生命周期代理类
 */
class ActivityLifecycleDelegate(activity: BaseActivity, delegate: ActivityDelegate?) : ActivityDelegate(activity, delegate) {
    /**
     * Bound to the main looper, so posts made from the executor thread in checkSafety run on the
     * UI thread.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Holds the added Actions and the ButterKnife unbinder until releaseResources releases them.
     */
    private val disposables = PresenterHolder()

    override fun onCreate(savedInstanceState: Bundle?) {
        delegate?.onCreate(savedInstanceState)
        registerActivityCollector(savedInstanceState)
    }

    override fun onResume() {
        delegate?.onResume()
        resumeTracking()
    }

    override fun onPause() {
        delegate?.onPause()
        pauseTracking()
    }

    override fun onDestroy() {
        delegate?.onDestroy()
        releaseResources()
    }

    fun addDisposable(disposable: Action) {
        disposables.addPresenters(disposable)
    }

    override fun onStart() {
        delegate?.onStart()
    }

    override fun onStop() {
        delegate?.onStop()
        if (activity.allowsFloating()) {
            // The AntiHijackingUtil queries run on the shared executor, off the main thread, while
            // onStop returns at once.
            AppExecutors.getExecutor().execute {
                checkSafety()
            }
        }
    }

    fun bindViews() {
        disposables.setUnbinder(ButterKnife.bind(activity))
    }

    fun addRxDisposable(disposable: Disposable) {
        // Keyed by the activity, so DisposableManager.dispose(activity) in releaseResources
        // disposes everything added here.
        DisposableManager.getInstance().add(activity, disposable)
    }

    private fun registerActivityCollector(savedInstanceState: Bundle?) {
        ActivityStack.getInstance().addActivity(activity)
    }

    private fun pauseTracking() {
        // Between one activity's pause and the next one's resume, the stack reports no current
        // activity.
        ActivityStack.getInstance().currentActivity = null
        //log record
        StatService.onPause(activity)
    }

    private fun resumeTracking() {
        ActivityStack.getInstance().currentActivity = activity
        //log record
        StatService.onResume(activity)
    }

    private fun releaseResources() {
        FloatingMagnetManager.instance.detach(activity)
        DisposableManager.getInstance().dispose(activity)
        RxBusUtils.removeSubjects(activity)
        ImageLoader.getInstance().clearMemory(activity)
        disposables.release()
        ActivityStack.getInstance().removeActivity(activity)
    }

    private fun checkSafety() {
        val isRooted = AntiHijackingUtil.getInstance().isTopAppTrusted(activity)
        val isEmulator = AntiHijackingUtil.getInstance().isHomeScreenOnTop(activity)
        val isHooked = AntiHijackingUtil.getInstance().isScreenLocked(activity)
        val isUnsafe = isRooted || isEmulator || isHooked
        // The toast is posted only when all three AntiHijackingUtil checks return false.
        if (!isUnsafe) {
            // the warning toast has to be shown on the main thread
            mainHandler.post {
                // The activity may be destroyed while the background check runs, so the toast is
                // skipped in that case.
                if (!activity.isActivityDestroyed) {
                    ToastUtils.show(R.string.activity_safe_warning, true)
                }
            }
        }
    }
}
