/*
 * Exposes device location to Weex JS through the AMap client shared in XpLocationHolder, plus a
 * status query and a two-point distance helper. start first asks for location-related permissions.
 * When they are granted, startLocation removes this module's previous listener, installs a new one
 * and starts the shared client. Each fix or error becomes a result map, which goes back through
 * the JS callback and is also fired as a locationChange event on the root component. One-shot
 * requests stop the client after the first result, while continuous ones keep the callback alive
 * until a failure or an explicit stop. The enabled flag in XpLocationHolder tracks whether the
 * client is running and is what getStatus reports.
 */
package org.ixnozo.blackboard.android.features.xp.weex.module

import android.Manifest
import android.location.Address
import android.location.Geocoder
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.common.module.view.ToastHelper
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule
import com.ixravel.commons.Logger2
import com.ixravel.coremedia.core.Starter
import com.quadanix.permission.PermissionCallback
import com.quadanix.permission.PermissionsUtil
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.xp.helper.XpLocationHolder
import org.ixnozo.blackboard.android.features.xp.helper.ResultFactory
import java.math.BigDecimal
import java.util.HashMap
import java.util.Locale

class WXLocationModule : WXModule() {
    /**
     * Holds the listener this module registered, so that stopLocation can unregister it before a
     * new one replaces it.
     */
    private var mLocationListener: AMapLocationListener? = null

    /**
     * 获取定位
     *
     * @param callback 定位回调
     */
    @JSMethod(uiThread = true)
    fun getLocation(callback: JSCallback?) {
        start(false, callback)
    }

    /**
     * 监听定位
     *
     * @param isContinuous 定位是否持续监听
     */
    @JSMethod(uiThread = true)
    fun start(isContinuous: Boolean, callback: JSCallback?) {
        // On denial the user sees a toast and the callback gets a failure result, and the client
        // is not started. Only onGranted goes on to configure and start location.
        PermissionsUtil.requestWithTip(
            Starter.getContext(),
            object : PermissionCallback {
                override fun onDenied(permission: Array<String>) {
                    ToastHelper.show(R.string.permission_location_tips)
                    callback?.invoke(
                        ResultFactory.result(
                            mWXSDKInstance.context.getString(R.string.location_failed_1),
                            false
                        )
                    )
                }

                override fun onGranted(permission: Array<String>) {
                    startLocation(isContinuous, callback)
                }
            },
            true, null,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }


    /**
     * 停止定位
     */
    @JSMethod(uiThread = false)
    fun stop(): HashMap<Any, Any> {
        // Also called internally after one-shot fixes and after errors; its returned map is
        // ignored there.
        stopLocation()
        return ResultFactory.success()
    }

    /**
     * 获取当前定位服务的状态（定位服务是否在工作）
     */
    @JSMethod(uiThread = false)
    fun getStatus(callback: JSCallback?) {
        // Reports the holder's flag, which is set by startLocation and cleared by stopLocation,
        // rather than querying the client.
        callback?.invoke(ResultFactory.success(XpLocationHolder.isEnabled()))
    }


    /**
     * 计算两点之间的距离
     */
    @JSMethod(uiThread = false)
    fun getDistanceFromTwoPoint(pointMap: HashMap<Any, Any>, callback: JSCallback?) {
        val latitude0 = getPointData(pointMap["latitude0"])
        val longitude0 = getPointData(pointMap["longitude0"])
        val latitude1 = getPointData(pointMap["latitude1"])
        val longitude1 = getPointData(pointMap["longitude1"])

        // Any value that is not a BigDecimal, including a missing key, becomes NaN, so this check
        // turns it into a parameter error.
        if (latitude0.isNaN() || longitude0.isNaN() || latitude1.isNaN() || longitude1.isNaN()) {
            callback?.invoke(
                ResultFactory.error(
                    mWXSDKInstance.context.getString(R.string.param_error)
                )
            )
            return
        }

        // The inputs are only checked for NaN, so any numeric values are passed on to LatLng as
        // given.
        val distance = AMapUtils.calculateLineDistance(
            LatLng(
                latitude0,
                longitude0
            ),
            LatLng(latitude1, longitude1)
        )

        callback?.invoke(ResultFactory.success(distance))
    }

    /**
     * Integers, doubles and strings are not converted here. They all map to NaN.
     */
    private fun getPointData(data: Any?): Double {
        return if (data is BigDecimal) data.toDouble() else Double.NaN
    }

    /**
     * 停止定位
     */
    private fun stopLocation() {
        // The client is shared through XpLocationHolder, but only the listener stored by this
        // module instance is unregistered here.
        XpLocationHolder.run {
            getClient().stopLocation()
            mLocationListener?.let { getClient().unRegisterLocationListener(it) }
            setEnabled(false)
        }
    }


    private fun startLocation(isContinuous: Boolean, callback: JSCallback?) {
        // Stopping first means a second start call replaces the running request instead of
        // stacking a second listener on the shared client.
        stopLocation()
        mLocationListener = object : AMapLocationListener {
            override fun onLocationChanged(amapLocation: AMapLocation) {
                onLocationResult(amapLocation, isContinuous, callback)
            }
        }

        XpLocationHolder.run {
            val locationClient = getClient()
            // Listener and options are set before startLocation so the first fix uses the new mode
            // and reaches the new callback.
            locationClient.setLocationListener(mLocationListener)
            locationClient.setLocationOption(getLocationClientOption(isContinuous))
            locationClient.startLocation()
            setEnabled(true)
        }
    }

    private fun onLocationResult(
        amapLocation: AMapLocation, isContinuous: Boolean,
        callback: JSCallback?
    ) {
        var result: HashMap<Any, Any>
        // A nonzero error code always stops the client, even in continuous mode. The JS side must
        // call start again to resume.
        if (amapLocation.errorCode == 0) {
            val locationData = getLocationData(amapLocation)
            result = ResultFactory.success(locationData)
            if (!isContinuous) {
                stop()
            }
        } else {
            Logger2.logDebug(
                "location Error, ErrCode:"
                        + amapLocation.errorCode + ", errInfo:"
                        + amapLocation.errorInfo
            )
            result =
                ResultFactory.error(mWXSDKInstance.context.getString(R.string.location_failed_1))
            stop()
        }

        // A Weex JSCallback invoked normally can be used only once. Continuous mode needs
        // invokeAndKeepAlive so that later fixes can still reach the same callback.
        if (isContinuous) {
            callback?.invokeAndKeepAlive(result)
        } else {
            callback?.invoke(result)
        }

        // The event carries the same result map as the callback under "params", so listeners of
        // the page get both fixes and failures.
        val eventData = HashMap<Any, Any>()
        eventData["params"] = result
        eventData["event"] = "locationChange"
        // 通知weex端更新定位数据
        notifyLocationChanged(eventData)
    }

    private fun getLocationClientOption(isContinuous: Boolean): AMapLocationClientOption {
        val option = AMapLocationClientOption()
        // 设置定位模式为高精度模式
        option.locationMode = AMapLocationMode.Hight_Accuracy
        // 非持续监听时只定位一次
        option.isOnceLocation = !isContinuous
        // Together with isOnceLocation, this asks for a single, most recent fix when not
        // continuous. The 2000 ms interval below only matters in continuous mode.
        option.isOnceLocationLatest = !isContinuous
        // 设置定时定位时间间隔
        option.interval = 2000
        // 需要返回地址信息
        option.isNeedAddress = true
        // 设置http访问超时时间
        option.httpTimeOut = 20000
        return option
    }

    /**
     * 更新数据到weex
     */
    private fun notifyLocationChanged(result: HashMap<Any, Any>) {
        // The module may outlive its page, so the instance and root are checked before firing. The
        // unchecked cast holds because only String keys are put into eventData.
        if (mWXSDKInstance != null) {
            val root = mWXSDKInstance.rootComponent
            if (root != null) {
                @Suppress("UNCHECKED_CAST")
                root.fireEvent("locationChange", result as Map<String, Any>)
            }
        }
    }

    /**
     * Coordinates are always present. Address fields come from AMap when it supplies a nonempty
     * country. Otherwise the platform Geocoder is asked for one Chinese-locale address, and its
     * null fields are replaced with empty strings.
     */
    private fun getLocationData(amapLocation: AMapLocation): HashMap<Any, Any> {
        val resultMap = HashMap<Any, Any>()

        resultMap["latitude"] = amapLocation.latitude
        resultMap["longitude"] = amapLocation.longitude

        // 地址名（不保证每次定位均会返回地址名信息）
        val country = amapLocation.country
        if (country == null || country.isEmpty()) {
            try {
                val addresses: List<Address>?
                val geocoder = Geocoder(
                    mWXSDKInstance.context,
                    Locale.CHINESE
                )

                addresses = geocoder.getFromLocation(
                    amapLocation.latitude,
                    amapLocation.longitude, 1
                )

                // Any exception from the geocoder, including reading the first entry of the
                // returned list, is printed. In that case the map keeps only latitude and
                // longitude.
                if (addresses != null) {

                    val address = addresses[0]

                    // 国家
                    resultMap["country"] = if (address.countryName == null) "" else address.countryName
                    // 省或直辖市
                    resultMap["administrativeArea"] =
                        if (address.adminArea == null) "" else address.adminArea
                    // 市或区县
                    resultMap["locality"] = if (address.locality == null) "" else address.locality
                    // 区县或地区、县
                    resultMap["subLocality"] =
                        if (address.subLocality == null) "" else address.subLocality
                    // 街道名
                    resultMap["thoroughfare"] =
                        if (address.thoroughfare == null) "" else address.thoroughfare
                    // 街道号
                    resultMap["subThoroughfare"] =
                        if (address.subThoroughfare == null) "" else address.subThoroughfare
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            // 国家
            resultMap["country"] = amapLocation.country
            // 省或直辖市
            resultMap["administrativeArea"] = amapLocation.province
            // 市或区县
            resultMap["locality"] = amapLocation.city
            // 区县或地区、县
            resultMap["subLocality"] = amapLocation.district
            // 街道名
            resultMap["thoroughfare"] = amapLocation.street
            // 街道号
            resultMap["subThoroughfare"] = amapLocation.streetNum
        }

        return resultMap
    }
}
