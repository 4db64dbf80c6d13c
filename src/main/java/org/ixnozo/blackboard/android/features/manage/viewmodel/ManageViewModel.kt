/*
 * Caches the home apps list and per-school all-apps responses, fetching them through MiscFacade
 * and publishing the results as LiveData. loadHomeApps moves the entry whose uniqueId is
 * all-xhbapp into allAppsEntry, and homeAppsWithEntry appends that entry after the other home
 * apps. loadAllApps serves a school from allAppsCache unless the school is missing, a refresh is
 * forced, or the five-minute window has passed. A user status change observed in init clears the
 * cache and both refresh timestamps, so the next loads fetch again.
 */
package org.ixnozo.blackboard.android.features.manage.viewmodel

import android.os.Handler
import android.util.ArrayMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.ixravel.commons.Logger2
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.MiscFacade
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.http.response.AllAppsResp
import com.ixravel.logic.http.response.AllAppsResp.AppEntry
import com.ixravel.logic.http.response.BooleanResponse
import org.ixnozo.blackboard.android.mvvm.NonStickyLiveData
import org.ixnozo.blackboard.android.utils.AppPreferences

/**
 * Cache the home apps and all apps data
 */
class ManageViewModel : ViewModel() {

    companion object {
        /**
         * Five minutes in milliseconds: 5 × 60 × 1000 = 300000.
         */
        private const val FIVE_MINUTES = 5 * 60 * 1000
    }

    /**
     * Home Apps
     */
    private val homeAppsFilterAllData = MutableLiveData<List<AppEntry>>()
    val homeAppsFilterAll: LiveData<List<AppEntry>> = homeAppsFilterAllData

    /**
     * Each read of this property builds a new switchMap. Each new filtered list is copied,
     * allAppsEntry is appended if known, and the result is posted to allHomeApps. For an empty
     * list, the result holds just that entry.
     */
    val homeAppsWithEntry: LiveData<ArrayList<AppEntry>>
        get() = Transformations.switchMap(homeAppsFilterAllData) { homeApps ->
            // 考虑 homeApps 可能是空状态的
            val data = ArrayList<AppEntry>().also {
                it.addAll(homeApps)
            }
            allAppsEntry?.let { data.add(it) }
            allHomeApps.value = data
            allHomeApps
        }

    /**
     * Home apps followed by the "all apps" entry, if there is one.
     */
    private val allHomeApps = NonStickyLiveData<ArrayList<AppEntry>>()
    /**
     * Set only in onHomeAppsResult, so it stays null until a fetch returns an all-xhbapp entry. It
     * keeps its last value if a later fetch lacks one.
     */
    private var allAppsEntry: AppEntry? = null

    /**
     * All Apps, cached by school id.
     */
    private val allAppsData: NonStickyLiveData<AllAppsResp> = NonStickyLiveData()
    val allAppsLiveData: LiveData<AllAppsResp> = allAppsData

    /**
     * Keyed by school id. Filled only by successful loadAllApps fetches and emptied when the user
     * status changes.
     */
    private val allAppsCache = ArrayMap<Int, AllAppsResp>()


    private val refreshIntervalMillis = FIVE_MINUTES
    /**
     * Zero makes the first timed check pass, because the current time minus 0 exceeds 300000 ms.
     */
    private var lastRefreshTime: Long = 0
    private var lastAllAppsRefreshTime: Long = 0

    /**
     * Only logs the save result; updateHomeApps has already shown the new list.
     */
    private class UpdateHomeAppsCallback : ValueListener<BooleanResponse> {
        override fun onValue(value: BooleanResponse?) {
            onUpdateResult(value as BooleanResponse?)
        }

        override fun onError(e: Throwable?) {
            Logger2.logInfo("updateHomeApps onError ")
        }

        override fun onComplete() {}

        private fun onUpdateResult(resp: BooleanResponse?) {
            Logger2.logInfo("updateHomeApps " + resp?.isSuccessful + " ")
        }
    }

    init {
        // Any status value, including true, false or null, clears the cache; the value itself is
        // ignored.
        ClassroomUserFacade.getInstance().observeStatus().observe(object : ValueListener.ValueListenerBase<Boolean>() {
            fun clearCache(status: Boolean?) {
                lastRefreshTime = 0
                lastAllAppsRefreshTime = 0
                allAppsCache.clear()
            }

            override fun onValue(value: Boolean?) {
                clearCache(value as Boolean?)
            }
        })
    }

    /**
     * 加载主页 apps
     * 肯定是全部数据, 然后 entry 中是过滤的数据
     */
    @JvmOverloads
    fun loadHomeApps(forceRefresh: Boolean = false) {
        // The check short-circuits, so shouldRefresh runs and stamps lastRefreshTime only when
        // data exists and no refresh is forced. A forced or first load leaves the timestamp
        // untouched.
        if (homeAppsFilterAllData.value.isNullOrEmpty() || forceRefresh || shouldRefresh()) {
            MiscFacade.getInstance().fetchHomeApps().observe(object : ValueListener<ArrayList<AppEntry>> {
                override fun onValue(value: ArrayList<AppEntry>?) {
                    onHomeAppsResult(value as ArrayList<AppEntry>)
                }

                // Errors are dropped, and homeAppsFilterAllData keeps its previous value.
                override fun onError(e: Throwable?) {
                }

                override fun onComplete() {}


                private fun onHomeAppsResult(value: ArrayList<AppEntry>) {
                    // 过滤 all apps
                    homeAppsFilterAllData.value = ArrayList<AppEntry>().also { allHomeApps ->
                        value.forEach {
                            // For example, a fetch of [A, all-xhbapp, B] publishes [A, B] and
                            // keeps the all-xhbapp entry for homeAppsWithEntry to append.
                            if (it.uniqueId == "all-xhbapp") {
                                allAppsEntry = it
                            }
                            if (it.uniqueId != "all-xhbapp") {
                                allHomeApps.add(it)
                            }
                        }
                    }
                }
            })
        }
    }


    /**
     * 加载所有的Apps，成功之后内部会自动缓存
     */
    @JvmOverloads
    fun loadAllApps(schoolId: Int = AppPreferences.getInstance().schoolIdForApps, forceRefresh: Boolean = false) {
        // A fetch happens when nothing has been published yet, this school is not cached, a
        // refresh is forced, or more than five minutes have passed. As in loadHomeApps,
        // shouldRefreshAllApps runs and stamps its time only when the earlier tests are false.
        if (allAppsData.value == null || allAppsCache[schoolId] == null || forceRefresh || shouldRefreshAllApps()) {
            MiscFacade.getInstance().fetchAllApps(schoolId).observe(object : ValueListener<AllAppsResp> {
                override fun onValue(value: AllAppsResp?) {
                    onAllAppsResult(value as AllAppsResp)
                }

                override fun onError(e: Throwable?) {
                }

                override fun onComplete() {}

                private fun onAllAppsResult(resp: AllAppsResp) {
                    // The school id is saved only after a response arrives, so the default
                    // argument of later calls names the last school that loaded.
                    AppPreferences.getInstance().schoolIdForApps = schoolId
                    allAppsCache[schoolId] = resp
                    allAppsData.setValue(resp)
                }
            })
        } else {
            // On a cache hit, the stored response is published again without a network call.
            allAppsData.setValue(allAppsCache[schoolId])
        }
    }

    /**
     * 保存主页 apps
     */
    fun updateHomeApps(appEntries: List<AppEntry>) {
        // 先刷新界面(模拟网络操作)
        Handler().postDelayed({
            // Handler() binds to the calling thread's Looper, so this needs a thread that has one.
            // After 200 ms the list is shown whatever the save outcome, and UpdateHomeAppsCallback
            // only logs the result.
            homeAppsFilterAllData.value = appEntries
        }, 200)
        MiscFacade.getInstance().saveHomeApps(appEntries).observe(UpdateHomeAppsCallback())
    }

    /**
     * Update All Apps Unread Count
     */
    fun updateRedDot(app: AppEntry) {
        MiscFacade.getInstance().updateAppStatus(app.uniqueId).observe(object : ValueListener<BooleanResponse> {
            override fun onValue(value: BooleanResponse?) {
                onRedDotResult(value as BooleanResponse?)
            }

            override fun onComplete() {}

            override fun onError(e: Throwable?) {
                Logger2.logInfo("updateAppsRedDot onError ")
            }

            // Runs on any non-error response, successful or not. Both lists are fetched again with
            // force, bypassing the cache, and loadAllApps falls back to the school id stored by
            // the last all-apps load.
            private fun onRedDotResult(resp: BooleanResponse?) {
                Logger2.logInfo("updateAppsRedDot " + resp?.isSuccessful + " ")
                // 重新请求数据
                loadHomeApps(true)
                // 重新请求数据，此时已经存储了学校 ID
                loadAllApps(forceRefresh = true)
            }
        })
    }

    /**
     * 获取缓存过的学校数据
     */
    fun getCachedAllApps(id: Int): AllAppsResp? {
        // Returns null for a school never fetched, or after the cache has been cleared.
        return allAppsCache[id]
    }

    /**
     * Returns true and resets lastRefreshTime when more than 300000 ms have passed. For example,
     * last at 1000 and now 302000 gives 301000 > 300000, so true.
     */
    private fun shouldRefresh(): Boolean {
        val now = System.currentTimeMillis()
        return if (now - lastRefreshTime > refreshIntervalMillis) {
            lastRefreshTime = System.currentTimeMillis()
            true
        } else {
            false
        }
    }

    /**
     * Same five-minute test as shouldRefresh, on its own timestamp; exactly 300000 ms elapsed
     * still returns false.
     */
    private fun shouldRefreshAllApps(): Boolean {
        val now = System.currentTimeMillis()
        if (now - lastAllAppsRefreshTime <= refreshIntervalMillis) return false
        lastAllAppsRefreshTime = now
        return true
    }
}
