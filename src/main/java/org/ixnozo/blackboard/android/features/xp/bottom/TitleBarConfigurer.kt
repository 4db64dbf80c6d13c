/*
 * Applies JSON settings to the title bar and status bar of the presenter's page view.
 * applyTitleConfig parses one object and updates the title text, color, font size, back button and
 * close button in that order, each only when its key is present. applyStatusBar does the same for
 * status-bar type and color, and catches and logs any failure. Back-button images come from
 * findLocalIcon, which looks in the host's XP cache for a density-suffixed file before trying the
 * plain name.
 */
package org.ixnozo.blackboard.android.features.xp.bottom

import android.content.Context
import android.graphics.Color
import android.util.DisplayMetrics
import android.view.View
import com.ixravel.commons.Logger2
import com.ixravel.commons.SafeJson
import com.ixravel.commons.StringUtils
import org.json.JSONException
import org.json.JSONObject
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.xp.helper.getXpCache
import org.ixnozo.blackboard.android.features.xp.host.XpPagePresenter
import org.ixnozo.blackboard.android.utils.ContentUtils
import java.io.File

/**
 * 处理标题栏、状态栏相关的配置。
 */
class TitleBarConfigurer(val xp: XpPagePresenter) {

    companion object

    @Throws(JSONException::class)
    fun applyTitleConfig(titleConfig: String?) {
        // Null or empty input leaves the title bar unchanged, while malformed JSON throws
        // JSONException to the caller.
        if (StringUtils.isEmpty(titleConfig)) return

        val titleConfigJson = JSONObject(titleConfig)
        if (SafeJson.hasKey(titleConfigJson, "title")) {
            val title = SafeJson.optStringOrEmpty(titleConfigJson, "title")
            xp.pageView.titleView.setTitleText(title)
        }
        if (SafeJson.hasKey(titleConfigJson, "color")) {
            val color = SafeJson.optStringOrEmpty(titleConfigJson, "color")
            // An unparseable color throws IllegalArgumentException out of this method, so the back
            // and close icon settings after it are not applied.
            if (StringUtils.isNotEmpty(color)) xp.pageView.titleView.setTitleColor(Color.parseColor(color))
        }
        if (SafeJson.hasKey(titleConfigJson, "fontSize")) {
            // 18 is the fallback passed to optInt2 for this key.
            val fontSize = SafeJson.optInt2(titleConfigJson, "fontSize", 18)
            xp.pageView.titleView.setTitleSize(fontSize.toFloat())
        }
        // 如果２个都有，只会处理backIconImg ,(会忽略backIcon)
        if (SafeJson.hasKey(titleConfigJson, "backIconImg")) {
            val backIconImg = SafeJson.optJsonObject(titleConfigJson, "backIconImg")
            val imagePath = SafeJson.optStringOrEmpty(backIconImg, "imagePath")
            val extend = SafeJson.optStringOrEmpty(backIconImg, "extend")

            if (StringUtils.isEmpty(imagePath) || StringUtils.isEmpty(extend)) {
                // 如果backIconImg 参数异常的情况下，依旧检查是否有 backIcon
                applyBackIcon(titleConfigJson)
            } else {
                // findLocalIcon returns an empty string when no file is found, and that empty path
                // is still passed to the title view.
                val imgPath = findLocalIcon(imagePath, extend)
                xp.pageView.titleView.setBackBtnImagePath(imgPath)
            }
        } else {
            applyBackIcon(titleConfigJson)
        }

        if (SafeJson.hasKey(titleConfigJson, "closeIcon")) {
            val value = SafeJson.optIntOrZero(titleConfigJson, "closeIcon")
            var closeIcon: Int? = null

            // Only 0 (the default shut-off icon) and 1 (the white variant) map to a drawable, and
            // any other number leaves the right button as it is.
            if (value == 0) {
                closeIcon = R.drawable.icon_20px_shut_off
            } else if (value == 1) {
                closeIcon = R.drawable.icon_20px_shut_off_white
            }
            if (closeIcon != null) {
                xp.pageView.titleView.setRightIconBtn(closeIcon)
            }
        }
    }

    /**
     * Maps backIcon 0 to the left-arrow drawable and 1 to the back selector; other values, or a
     * back button that is not currently VISIBLE, leave the button unchanged.
     */
    private fun applyBackIcon(titleConfigJson: JSONObject) {
        if (SafeJson.hasKey(titleConfigJson, "backIcon")) {
            val value = SafeJson.optIntOrZero(titleConfigJson, "backIcon")
            var backIcon: Int? = null

            if (value == 0) {
                backIcon = R.drawable.icon_20px_arrow_left
            } else if (value == 1) {
                backIcon = R.drawable.ic_app_back_selector
            }
            if (backIcon != null && xp.pageView.titleView.getBackBtn().visibility == View.VISIBLE) {
                xp.pageView.titleView.setBackBtnIcon(backIcon)
            }
        }
    }


    /**
     * Example: {"statuBarType":0} gives Color.TRANSPARENT with the translucent flag set, while
     * {"statuBarType":1,"color":"#FF0000"} parses red with the flag cleared; an object without
     * statuBarType changes nothing.
     */
    fun applyStatusBar(statuBarConfig: String?) {
        if (StringUtils.isEmpty(statuBarConfig)) {
            return
        }
        if (StringUtils.isNotEmpty(statuBarConfig)) {
            try {
                val configObject = JSONObject(statuBarConfig)
                if (SafeJson.hasKey(configObject, "statuBarType")) {
                    // 0为透明，1自定义颜色,默认自定义颜色(color)

                    var hasStatuTranslucent = false
                    val statuBarType = SafeJson.optIntOrZero(configObject, "statuBarType")
                    if (statuBarType == 0) {
                        hasStatuTranslucent = true
                    }
                    // A missing or invalid color throws here and skips the whole status bar
                    // update, except a missing color for the translucent type.
                    val colorText = SafeJson.optStringOrEmpty(configObject, "color")
                    val color = if (hasStatuTranslucent && StringUtils.isEmpty(colorText)) Color.TRANSPARENT else Color.parseColor(colorText)
                    xp.pageView.setProgressVisible(color, hasStatuTranslucent)
                }
            } catch (e: Exception) {
                // JSON and color-parsing exceptions are only logged here, not rethrown.
                Logger2.logStackTrace(e)
            }

        }
    }

    fun setTitleBarVisible(visible: Boolean) {
        xp.pageView.setTitleVisible(visible)
    }

    fun findLocalIcon(path: String, extend: String): String {
        val host = xp.host2 ?: return ""


        val directory = host.getXpCache()
        if (directory != null) {
            val name = resolveDensityName(xp.pageView.activity, path)
            var file = File(directory,"$name.$extend")
            if (!file.exists()) {
                file = File(directory,"$path.$extend")
            }
            if (file.exists()) {
                return file.absolutePath
            }
        }
        return ""
    }

    private fun resolveDensityName(ctx: Context, imageName: String): String {
        return if (ContentUtils.getScreenDensityDpi(ctx) > DisplayMetrics.DENSITY_XHIGH) {
            "$imageName@3x"
        } else {
            "$imageName@2x"
        }
    }
}
