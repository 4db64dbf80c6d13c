/*
 * Shows app-start popups once per login session: fetchStartPopups requests the popup list, then
 * posts one delayed task per popup on the main looper. When each task fires, it opens the popup's
 * jump URL and records a statistic, but only if the user is still logged in. destroy cancels the
 * request and the pending tasks and clears started, so the next fetchStartPopups call can request
 * again.
 */
package org.ixnozo.blackboard.android.features.xp.helper

import android.os.Handler
import android.os.Looper
import com.common.module.a.PresenterHolder
import com.ixravel.commons.Logger2
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.http.response.XpPopupListResponse
import com.ixravel.logic.model.XpPopup
import com.ixravel.logic.statistics.StatisticTracker
import com.ixravel.logic.statistics.module.temporary.PopupTempData
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.support.arouter.RouterHelper

class XpPopupCenter private constructor() {

    private var handler: Handler? = null
    private var started = false

    private var scheduledTasks: ArrayList<Runnable> = ArrayList()
    private var popups: ArrayList<XpPopup> = ArrayList()

    private val requestTask = PresenterHolder()

    companion object {
        private val sharedInstance = XpPopupCenter()

        @JvmStatic
        fun getInstance(): XpPopupCenter {
            return sharedInstance
        }
    }


    /**
     * 请求 APP 启动时的弹窗列表
     */
    fun fetchStartPopups() {
        // started is set before the request goes out, so repeat calls while a request is pending,
        // or after it has finished, do nothing until destroy runs.
        if (started) return
        val myself = Myself.get()
        if (!myself.isLogin) return

        started = true

        Logger2.logInfo("GlobalXpPopupCenter  init")
        requestTask.addPresenters(
            ClassroomUserFacade.getInstance()
                .getXpPopupList(XpPopupListResponse.PopModeType.APP_START)
                .subscribe(object : ValueListener.Base<XpPopupListResponse>() {
                    override fun onValue(value: XpPopupListResponse?) {
                        val response = value as XpPopupListResponse?
                        if (response != null) {
                            // A new response replaces the previous list rather than adding to it.
                            popups.clear()
                            popups.addAll(response.popupList)

                            if (popups.size > 0) {
                                // The handler is created only when there is something to schedule,
                                // which is why destroy has to use handler?.
                                handler = Handler(Looper.getMainLooper())
                                scheduledTasks.clear()
                                scheduleAll()
                            }
                        }
                    }
                }))
    }


    /**
     * 取消任务
     */
    fun destroy() {
        requestTask.release()
        for (task in scheduledTasks) {
            handler?.removeCallbacks(task)
        }
        scheduledTasks.clear()
        popups.clear()
        started = false

        Logger2.logInfo("GlobalXpPopupCenter   destroy")
    }


    private fun scheduleAll() {
        if (popups.size == 0) {
            return
        }
        for (popup in popups) {
            val runnable = PopupRunnable(popup)
            // delay is in seconds, so a delay of 3 posts the task 3000 ms later.
            handler?.postDelayed(runnable, popup.delay.toLong() * 1000)
            scheduledTasks.add(runnable)
        }
    }


    private inner class PopupRunnable(private val popup: XpPopup) : Runnable {
        override fun run() {
            val myself = Myself.get()
            // Login is checked again when the task runs, because the user may have logged out
            // during the delay.
            if (!myself.isLogin) {
                // 未登陆不弹出
                return
            }

            val application = MainApplication.getAppInstance()
            RouterHelper.open(application, popup.jumpUrl, 0.8f)
            val data = PopupTempData(popup.id)
            StatisticTracker.track(null, MainApplication.getAppInstance().getString(R.string.popup_20041_98), data)
        }
    }
}
