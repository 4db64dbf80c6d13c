/*
 * Holds the editing state of a home-app manager: the apps pinned to the home list and the
 * candidates left in each category. applyAllApps rebuilds the category order and lists whenever
 * ManageViewModel's live data or loadAllApps supplies a response. getFilteredApps turns each
 * response into a ManageApps value with home apps taken out of the candidates. addHomeApp and
 * removeHomeApp then move entries between the two sides and republish the home list through
 * appsData, while replacedApps remembers what each home app followed in its category.
 */
package org.ixnozo.blackboard.android.features.manage.viewmodel

import android.util.ArrayMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.MiscFacade
import com.ixravel.logic.http.response.AllAppsResp
import java.util.Collections
import org.ixnozo.blackboard.android.features.manage.models.ManageApps
import org.ixnozo.blackboard.android.features.manage.models.Title
import org.ixnozo.blackboard.android.utils.AppPreferences

class ManageAppModel(
    private val appModel: ManageViewModel
) : ViewModel() {

    private val appsData =
        MutableLiveData<List<AllAppsResp.AppEntry>>()
    private val allAppsData =
        MutableLiveData<AllAppsResp>()
    private val allAppsLive: LiveData<AllAppsResp> = allAppsData

    private val schoolsData =
        MutableLiveData<ArrayList<AllAppsResp.School>>()
    private val schoolsLive: LiveData<ArrayList<AllAppsResp.School>> = schoolsData



    private val appsByCategory = ArrayMap<String, List<AllAppsResp.AppEntry>>()
    private val filteredAppsByCategory = ArrayMap<String, ArrayList<AllAppsResp.AppEntry>>()
    /**
     * Keys are exactly the entries passed to addHomeApp. Values are the entry before each one in
     * its category's full list, or a Title when it was first.
     */
    private var replacedApps: MutableMap<AllAppsResp.AppEntry, Any?> = androidx.collection.ArrayMap() //值为同分类里的前一个应用或分类标题
    private val categoryOrder = ArrayList<String>()  //维持一下分类的顺序就好
    private val homeApps = ArrayList<AllAppsResp.AppEntry>()  //记录一下首页的应用，维持顺序

    //最终输出
    private val filteredData =
        MutableLiveData<ManageApps>()

    private val allAppsObserver = object : Observer<AllAppsResp> {
        override fun onChanged(data: AllAppsResp?) {
            applyAllApps(data)
        }
    }

    /**
     * The observer is registered before home apps are added. observeForever delivers an already
     * set value at once, so applyAllApps can fill appsByCategory first and resolveHomeReplacement
     * then finds each app's category.
     */
    init {
        appModel.allAppsLiveData.observeForever(allAppsObserver)

        val list = appModel.homeAppsFilterAll.value
        if (list != null) {
            for (item in list) {
                addHomeApp(value = item)
            }
        }
    }

    override fun onCleared() {
        // observeForever is not tied to a lifecycle, so without this removal ManageViewModel would
        // keep calling into this cleared model.
        appModel.allAppsLiveData.removeObserver(allAppsObserver)
        super.onCleared()
    }

    fun getAppsLiveData(): MutableLiveData<List<AllAppsResp.AppEntry>> {
        return appsData
    }

    /*
        滤掉首页原有的应用，不让进行反复的叠加了。
     */
    fun getFilteredApps(): LiveData<ManageApps> {
        // Each call builds a new switchMap over allAppsData. Every category set runs the filtering
        // below and writes into the one shared filteredData, which is also returned unchanged when
        // the set is null.
        return Transformations.switchMap(allAppsData) {
            val homeList = getHomeApps()
            //从原始的数据源里抓分类信息，然后把属于首页的从中去掉，这样分类的标题可以继续用，但内容是精简的
            //也就是说首页排除的对应的分类必须不能被全部去掉，最少也要留个标题用以扩展
            val bean = it ?: return@switchMap filteredData
            val list = bean.list

            if (list != null) {
                for (item in list) {
                    val category = item.category
                    val apps = item.apps!!

                    val temp = ArrayList<AllAppsResp.AppEntry>()
                    for (app in apps) {

                        // 先重置首页标记
                        app.localExtra["homeApp"] = false

                        //检查一下，这个应用是否被设置到首页，如果是，就不要加到备选里来
                        var exists = false
                        for (homeItem in homeList) {
                            //这里拿URL来判断是否重复，这就意味着，在首页的设置里，是不能对不同分类的同一应用进行操作的。
                            if (homeItem.url == app.url) {
                                exists = true
                                break
                            }
                        }

                        // Example: category X holds A, B and C, and B's URL matches a home app, so
                        // X's candidate list becomes A, C.
                        if (!exists) {
                            temp.add(app)
                        }
                    }
                    filteredAppsByCategory[category] = temp
                }
            }

            val results = ArrayList<AllAppsResp.AllAppsItem>()
            for (category in categoryOrder) {
                val value = filteredAppsByCategory[category]
                if (value != null) {
                    val item = AllAppsResp.AllAppsItem()
                    item.category = (category)
                    item.apps = (value)
                    results.add(item)
                }
            }

            val out = ManageApps(
                homeList,
                bean.currentName,
                bean.schools,
                bean.list,
                results
            )
            filteredData.setValue(out)
            filteredData
        }
    }

    /**
     * Clears the derived maps first, so candidate lists stay empty until getFilteredApps runs for
     * the new data. A null response publishes null to both live values.
     */
    private fun applyAllApps(data: AllAppsResp?) {
        filteredAppsByCategory.clear()
        appsByCategory.clear()
        categoryOrder.clear()
        if (data != null) {
            val list = data.list
            if (list != null) {
                for (item in list) {
                    appsByCategory[item.category] = item.apps
                    categoryOrder.add(item.category)
                }
            }
        }

        allAppsData.setValue(data)
        schoolsData.setValue(data?.schools as ArrayList<AllAppsResp.School>?)
    }

    private fun getHomeApps(): List<AllAppsResp.AppEntry> {
        return homeApps
    }

    fun isHomeApp(value: AllAppsResp.AppEntry): Boolean {
        return replacedApps.containsKey(value)
    }

    fun getHomeAppCount(): Int {
        return replacedApps.size
    }

    fun removeHomeApp(value: AllAppsResp.AppEntry) {
        replacedApps.remove(value)
        homeApps.remove(value)
        //触发一次刷新计算位置
        appsData.setValue(getHomeApps())

        //如果存在备选里面，就再加进来
        val filterValue = filteredAppsByCategory[value.category]
        // The entry is appended at the end of its category's candidates, not put back in its
        // earlier slot. Before getFilteredApps has filled that category there is no list to add
        // to.
        filterValue?.add(value)
    }

    fun addHomeApp(value: AllAppsResp.AppEntry) {
        // The predecessor comes from the full category list, so it may itself be a home app;
        // resolveReplacement walks such chains. Adding the same entry twice keeps one key here but
        // two places in homeApps.
        replacedApps[value] = resolveHomeReplacement(value)
        homeApps.add(value)

        //触发一次刷新计算位置
        appsData.setValue(getHomeApps())

        //存在备选里面的把它删掉
        val filterValue = filteredAppsByCategory[value.category]
        filterValue?.remove(value)
    }

    /**
     * Follows predecessors through home apps until it reaches an entry that is not a home app, a
     * Title or null. Example: with category A, B, C, adding B then C gives C→B and B→A, so
     * resolving C yields A.
     */
    fun resolveReplacement(applet: AllAppsResp.AppEntry): Any? {
        var entry: Any? = replacedApps[applet]
        while (entry != null && replacedApps.containsKey(entry)) {
            entry = replacedApps[entry]
        }
        return entry
    }

    /**
     * Matches by URL, not identity. It returns the entry just before the match, a Title when the
     * match is first, and null when the category is unknown or empty or holds no such URL.
     */
    private fun resolveHomeReplacement(entry: AllAppsResp.AppEntry): Any? {
        val list = appsByCategory[entry.category]
        if (list == null || list.isEmpty()) {
            return null
        }

        var p: AllAppsResp.AppEntry? = null
        var i = 0
        for (item in list) {
            if (item.url == entry.url) {
                if (i == 0) {
                    //第一个就没必要设置源头了
                    return Title(item.category)
                }
                return p
            }
            p = item
            i++
        }
        return null
    }

    fun loadAllApps(schoolId: Int = AppPreferences.getInstance().schoolIdForApps) {

        val resp = appModel.getCachedAllApps(schoolId)
        if (resp != null) {
            //这个位置可以考虑后台执行一下，再返回数据
            applyAllApps(resp)
            return
        }

        // Fetch apps data from server via MiscFacade and apply the response when it arrives.
        MiscFacade.getInstance().fetchAllApps(schoolId)
            .subscribe(object :
                ValueListener<AllAppsResp> {
                override fun onValue(t: AllAppsResp?) {
                    onLoaded(t as AllAppsResp?)
                }

                override fun onError(e: Throwable?) {
                }

                override fun onComplete() {
                }

                fun onLoaded(resp: AllAppsResp?) {
                    applyAllApps(resp)
                }
            })
    }

    fun updateHomeApps() {
        appModel.updateHomeApps(getHomeApps())
    }

    fun getCategorySize(category: String): Int {
        val apps = filteredAppsByCategory[category]
        // -1 means the category has no candidate list yet, because getFilteredApps has not run for
        // it. 0 means every app in it is on the home list.
        return apps?.size ?: -1
    }

    fun swapHomeApps(p: Int, p2: Int) {
        // Negative or equal positions leave the list as it is. A swap only reorders homeApps and
        // publishes nothing to appsData.
        if (!(p < 0 || p2 < 0)) {
            val size = homeApps.size
            if (!(p > size || p2 > size)) {
                if (p == p2) {
                    return
                }
                Collections.swap(homeApps, p, p2)
            }
        }
    }
}
