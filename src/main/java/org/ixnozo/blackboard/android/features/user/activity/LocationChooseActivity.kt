/*
 * Lets the user pick a province and then a city from a two-level expandable list, and returns the
 * joined names to the caller. When the map reports a location, a nationwide district search fills
 * the province groups. Tapping a province shows its cities, either from a cache of sub-districts
 * keyed by adcode or from a second search. Both searches report to onDistrictSearched, and the
 * level field decides whether a result replaces the provinces or fills the tapped group. The
 * activity forwards its lifecycle calls to the map view.
 */
package org.ixnozo.blackboard.android.features.user.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.ExpandableListView
import com.amap.api.maps.AMap
import com.amap.api.services.district.DistrictItem
import com.amap.api.services.district.DistrictResult
import com.amap.api.services.district.DistrictSearch
import com.amap.api.services.district.DistrictSearchQuery
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.view.ToastHelper
import com.ixravel.hunter.library.event.EventDispatcher
import kotlinx.android.synthetic.main.activity_location_choose.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.classroom.adapter.DistrictExpandableAdapter
import org.ixnozo.blackboard.android.utils.LogUtils

class LocationChooseActivity : BaseActivity(), AMap.OnMyLocationChangeListener, DistrictSearch.OnDistrictSearchListener {

    private val tag = LocationChooseActivity::class.java.simpleName

    companion object Launcher {

        /**
         * Starts the chooser with request code 102; the chooser answers with result code 102 and a
         * "RESULT" extra.
         */
        fun launch(activity:Activity) {
            activity.startActivityForResult(Intent(activity, LocationChooseActivity::class.java), 102)
        }

    }

    private var adapter: DistrictExpandableAdapter? = null
    private var selectedDistrict:DistrictItem? = null
    private var selectedName:String? = null

    private var initialized:Boolean = false
    private var aMap:AMap? = null

    private val provinceList: ArrayList<DistrictItem> = ArrayList<DistrictItem>()
    /**
     * Children of each province group, keyed by group position. The adapter reads this map
     * directly, so filling it and notifying the adapter is enough to show a group's cities.
     */
    private val groupChildren = HashMap<Int, List<DistrictItem>?>()

    /**
     * Decides what updateDistrictList does with the next result: "country" replaces the province
     * list, "province" fills the group at groupPosition. It becomes "province" on the first group
     * click and never returns to "country".
     */
    private var level:String ="country"
    private var groupPosition:Int = -1
    /**
     * Sub-district lists keyed by adcode, stored for every item of every search result. A province
     * found in the nationwide search can therefore show its cities without a second search.
     */
    private val subDistrictCache = HashMap<String, List<DistrictItem>?>()
    private val overlayColor = Color.argb(20, 0, 145, 255)

    override fun onPrepareData(bundle: Bundle?) {
        super.onPrepareData(bundle)
        // The content view must be set before mapView is used, and mapView.onCreate must get the
        // saved bundle before initMap obtains the map.
        this.setContentView(R.layout.activity_location_choose)
        mapView.onCreate(bundle)
        initViews()
    }

    private fun setupTitleBar() {
        titleView.showBackBtn().setBackBtnOnClick({ finish() })
        titleView.setTitleText(resources.getText(R.string.location))
    }

    private fun initViews() {
        initMap()

        setupTitleBar()

        adapter = DistrictExpandableAdapter(this, provinceList, groupChildren)
        elvDistrict.setAdapter(adapter)

        // 取消group的指示
        elvDistrict.setGroupIndicator(null)

        elvDistrict.setOnGroupClickListener(object : ExpandableListView.OnGroupClickListener {
            override fun onGroupClick(parent: ExpandableListView?, v: View?, groupPosition: Int, id: Long): Boolean {
                EventDispatcher.onGroupClick(this, parent, v, groupPosition, id)

                // Kept so that an asynchronous result for this province lands in the right group;
                // for example, tapping group 3 stores its cities under key 3.
                this@LocationChooseActivity.groupPosition = groupPosition
                val item = provinceList.get(groupPosition)
                level = "province"
                item?.let {
                    selectedDistrict = it
                    selectedName = it.name
                    DistrictExpandableAdapter.isMunicipality(it.adcode)
                    // On a cache hit the cities show at once. On a miss the province name is
                    // searched, and the group fills when onDistrictSearched runs.
                    var list = subDistrictCache.get(it.adcode)
                    if (list != null) {
                        updateDistrictList(list)
                    } else {
                        searchDistrict(it)
                    }
                }
                // Returning false leaves the list's own expand and collapse handling in place for
                // the tapped group.
                return false
            }

        })

        elvDistrict.setOnChildClickListener (object : ExpandableListView.OnChildClickListener {
            override fun onChildClick(parent: ExpandableListView?, v: View?, groupPosition: Int, childPosition: Int, id: Long): Boolean {
                EventDispatcher.onChildClick(this, parent, v, groupPosition, childPosition, id)
                selectedDistrict = groupChildren.get(groupPosition)?.get(childPosition)
                val provinceName = provinceList.get(groupPosition).name
                val cityName = selectedDistrict?.name
                val intent = Intent()
                // The result is the province name followed directly by the city name, with no
                // separator.
                intent.putExtra("RESULT", provinceName + cityName)
                setResult(102, intent)
                finish()
                return false
            }
        })

        elvDistrict.setOnGroupExpandListener(object : ExpandableListView.OnGroupExpandListener {
            override fun onGroupExpand(groupPosition: Int) {
                // Keeps only one province open: every other group is collapsed, and the list
                // scrolls to the opened one.
                val size = provinceList.size
                for (i in 0 until size) {
                    if (groupPosition != i) {
                        elvDistrict.collapseGroup(i)
                    }
                }
                elvDistrict.setSelection(groupPosition)
            }
        })
    }


    private fun updateDistrictList(list:List<DistrictItem>?) {
        val district = ArrayList<String>()
        // A null or empty list changes nothing, so a failed search leaves the shown list as it
        // was.
        if (list != null && list.isNotEmpty()) {
            val size = list.size
            for (i in 0 until size) {
                district.add(list[i].name)
            }
            if (level.equals("country", true)) {
                provinceList.clear()
                provinceList.addAll(list)
                adapter?.notifyDataSetChanged()
            }
            if (level.equals("province", true)) {
                groupChildren.put(groupPosition, list)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    private fun searchDistrict(item:DistrictItem) {
        val search = DistrictSearch(this);
        search.setOnDistrictSearchListener(this);
        val districtSearchQuery = DistrictSearchQuery();
        districtSearchQuery.setKeywords(item.name);//传入关键字
        search.setQuery(districtSearchQuery);
        search.searchDistrictAsyn();
    }

    override fun onDistrictSearched(result: DistrictResult?) {
        var subDistrict: List<DistrictItem>? = null
        if (result != null) {
            // Error code 1000 counts as success; any other code shows a toast, logs the code and
            // passes null on, which leaves the list unchanged.
            if (result.getAMapException().getErrorCode() == 1000) {
                val district = result.getDistrict()
                // Only the first successful result picks its first item as the selected district.
                // After that, selectedDistrict is the tapped province, so its cached sub-districts
                // are the ones passed to the list.
                if (!initialized) {
                    initialized = true
                    selectedDistrict = district[0]
                }

                val size = district.size
                for (i in 0 until size) {
                    val item = district[i]
                    // Every item's children are cached, not only the selected one's, so later taps
                    // on other provinces can be served from the cache.
                    subDistrictCache.put(item.adcode, item.subDistrict)
                }

                subDistrict = subDistrictCache.get(selectedDistrict!!.adcode)


            } else {
                ToastHelper.show(R.string.network_unavailable)
                LogUtils.errorWithTag(tag, "DistrictSearch failed:" + result.getAMapException().getErrorCode())
            }
        }
        updateDistrictList(subDistrict)
    }

    private fun initMap() {
        // Runs once per map. Enabling my-location is what makes onMyLocationChange fire and start
        // the first search.
        if (aMap == null) {
            aMap = mapView.getMap()
            val uiSettings = aMap!!.getUiSettings()
            uiSettings.setZoomControlsEnabled(false)
            aMap?.setOnMyLocationChangeListener(this)
            uiSettings.setMyLocationButtonEnabled(true)//设置默认定位按钮是否显示
            aMap?.setMyLocationEnabled(true)
            uiSettings.setLogoPosition(2)
        }
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        mapView.onPause()
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // Location callbacks and updates are switched off before the map view is destroyed.
        aMap?.setOnMyLocationChangeListener(null)
        aMap?.setMyLocationEnabled(false)
        mapView.onDestroy()
        super.onDestroy()
    }

    override fun onMyLocationChange(location: Location?) {
        // Each location update starts a new nationwide search with the R.string.china keyword; the
        // location itself is not read.
        val search = DistrictSearch(this)
        search.setOnDistrictSearchListener(this)
        val districtSearchQuery = DistrictSearchQuery();
                districtSearchQuery.setKeywords(getString(R.string.china));//传入关键字
        search.setQuery(districtSearchQuery);
        search.searchDistrictAsyn();
    }

}
