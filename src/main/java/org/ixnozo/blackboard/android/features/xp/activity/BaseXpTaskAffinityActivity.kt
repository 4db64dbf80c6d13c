/*
 * Hosts an XpPageActivity page as a task labelled with the page's name and logo, with the page's
 * app id as its router token. onNewIntent either reloads the page from new extras or brings it to
 * front. finish keeps a fully cached root task alive by moving it back, and every exit path
 * releases the token so the router can reassign this class.
 */
package org.ixnozo.blackboard.android.features.xp.activity

import android.app.ActivityManager
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import com.common.module.AppExecutors
import com.common.module.rx.RxBusUtils
import com.talroro.imageloader.ImageLoader
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.ClassroomUserFacade
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.ixnozo.blackboard.android.features.xp.XpTaskAffinityRouter
import org.ixnozo.blackboard.android.features.xp.fragment.XpContainerFragment
import org.ixnozo.blackboard.android.features.xp.helper.XpStackRegistry
import org.ixnozo.blackboard.android.features.xp.model.XpTaskModel
import org.ixnozo.blackboard.android.features.xp.model.XpTaskParamsModel
import skin.support.design.R

open class BaseXpTaskAffinityActivity : XpPageActivity() {

    private var currentToken = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any status value from ClassroomUserFacade, whatever it is, closes the activity and
        // removes its task.
        addDisposable(ClassroomUserFacade.getInstance().observeStatus().observe(object : ValueListener.ValueListenerBase<Boolean>() {
            override fun onValue(value: Boolean?) {
                finishAndRemoveTask()
            }
        }))
    }

    override fun createRootFragment(): XpContainerFragment? {
        val xpTaskModel = onBackground()

        if (xpTaskModel != null) {
            currentToken = XpPageActivity.getAppId(xpTaskModel)

            // The 256 by 256 logo loads off the main thread; a null bitmap completes the stream
            // with no item and leaves the task description unchanged.
            addDisposable(Observable.create<Bitmap> {
                val bitmap = ImageLoader.getInstance()
                        .loadBitmap(this@BaseXpTaskAffinityActivity,
                                    xpTaskModel.getVersionInfo().logo,
                                    256,
                                    256)
                if (bitmap != null) {
                    it.onNext(bitmap)
                }

                it.onComplete()
            }
                    .subscribeOn(AppExecutors.getScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        setTaskDescription(
                                ActivityManager.TaskDescription(xpTaskModel.getVersionInfo().name, it)
                                          )
                    })
        }
        val root = super.createRootFragment()
        return root
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Subclasses returning true from registerDeviceCallback skip all of this handling.
        if (!registerDeviceCallback() && intent != null) {
            val taskParams = intent.getParcelableExtra<XpTaskParamsModel>("KEY_TASK_PARAM_MODEL")
            if (taskParams != null) {
                // needsUpdate is computed before refreshTimestamp runs; a missing model counts as
                // no update.
                val needsUpdate = onBackground()?.needsUpdate(taskParams) ?: false
                onBackground()?.refreshTimestamp()
                if (needsUpdate) {
                    handleNfcIntent(intent)
                    finishLoadMore()?.reloadPage()
                    resetPageState()

                    // Rebuilding the root fragment also reruns the token and logo steps of
                    // createRootFragment.
                    createRootFragment()?.let {
                        loadRootFragment(R.id.container, it)
                    }
                } else {
                    XpStackRegistry.bringToFront(onForeground(), this)
                }
            }
        }
    }

    private fun handleNfcIntent(intent: Intent?) {
        // Restarts page numbering at 1 and drops stored page params before copying both models
        // from the intent extras.
        getPageIdCounter().set(1)
        getPageParams().clear()

        intent?.getParcelableExtra<XpTaskParamsModel>("KEY_TASK_PARAM_MODEL")
                ?.let { model ->
                    onBackground()?.copyFrom(model)
                }

        intent?.getParcelableExtra<XpTaskModel>("KEY_TASK_MODEL")
                ?.let { model ->
                    getTaskModel()?.copyFrom(model)
                }
    }

    open fun registerDeviceCallback() = false

    override fun finish() {
        // Releases the token first, so the router may hand this class to another token even when
        // the activity only moves to the back.
        XpTaskAffinityRouter.release(currentToken)

        // A fully cached root activity sends its task to the back instead of finishing. The caller
        // used startActivity, so a request code other than -1 is reported through an
        // xp_activity_result bus event.
        if (onBackground()?.isFullyCached == true && isTaskRoot) {
            onBackground()?.refreshTimestamp()
            moveTaskToBack(true)

            val requestCode = intent.getIntExtra("xp_request_code", -1)
            if (requestCode != -1) {
                RxBusUtils.postEvent("xp_activity_result", requestCode)
            }

            XpStackRegistry.onTaskMovedToBack()
            return
        }
        super.finish()
    }

    override fun moveTaskToBack(nonRoot: Boolean): Boolean {
        return try {
            super.moveTaskToBack(nonRoot)
        } catch (e: Exception) {
            // If moving the task fails, the task is closed instead and false is reported.
            finishAndRemoveTask()
            false
        }
    }

    override fun finishAndRemoveTask() {
        XpTaskAffinityRouter.release(currentToken)
        super.finishAndRemoveTask()
    }

    override fun onDestroy() {
        super.onDestroy()
        // release can run several times for one token; removing an absent key from the router's
        // map does nothing.
        XpTaskAffinityRouter.release(currentToken)
    }

    companion object {

    }

}
