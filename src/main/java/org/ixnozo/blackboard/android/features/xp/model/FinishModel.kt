/*
 * Describes whether going back and closing are allowed, and the prompt text (title, content, sure
 * and cancel button labels) for each, built from a JSONObject. FinishModel.fromJson reads the two
 * flags, then hands the nested "back" and "close" objects to BackBean.fromJson and
 * CloseBean.fromJson, which copy four string fields each. Both bean types start every field at
 * StringUtils.EMPTY, so a bean built by hand keeps those values until set.
 */
package org.ixnozo.blackboard.android.features.xp.model

import com.ixravel.commons.SafeJson
import com.ixravel.commons.StringUtils
import org.json.JSONObject
import java.io.Serializable

class FinishModel : Serializable {
    /**
     * Both flags start as true for a model made directly; fromJson always overwrites them with
     * what SafeJson.optBooleanTrue returns.
     */
    var isCanBack = true
    var isCanClose = true
    var back: BackBean? = null
    var close: CloseBean? = null

    class BackBean: Serializable {
        var title: String = StringUtils.EMPTY
        var content: String = StringUtils.EMPTY
        var cancelButton: String = StringUtils.EMPTY
        var sureButton: String = StringUtils.EMPTY

        companion object {
            /**
             * Every field is read with SafeJson.optStringOrEmpty, and each read is independent, so
             * the order of the four assignments doesn't matter.
             */
            fun fromJson(jsonObject: JSONObject): BackBean {
                val bean = BackBean()
                bean.title = SafeJson.optStringOrEmpty(jsonObject, "title")
                bean.content = SafeJson.optStringOrEmpty(jsonObject, "content")
                bean.sureButton = SafeJson.optStringOrEmpty(jsonObject, "sureButton")
                bean.cancelButton = SafeJson.optStringOrEmpty(jsonObject, "cancelButton")
                return bean
            }
        }
    }

    class CloseBean: Serializable {
        var title: String = StringUtils.EMPTY
        var content: String = StringUtils.EMPTY
        var cancelButton: String = StringUtils.EMPTY
        var sureButton: String = StringUtils.EMPTY

        companion object {
            /**
             * Same keys and steps as BackBean.fromJson; the two bean types are kept separate even
             * though their fields match.
             */
            fun fromJson(jsonObject: JSONObject): CloseBean {
                val bean = CloseBean()
                bean.title = SafeJson.optStringOrEmpty(jsonObject, "title")
                bean.content = SafeJson.optStringOrEmpty(jsonObject, "content")
                bean.sureButton = SafeJson.optStringOrEmpty(jsonObject, "sureButton")
                bean.cancelButton = SafeJson.optStringOrEmpty(jsonObject, "cancelButton")
                return bean
            }
        }
    }

    companion object {
        fun fromJson(jsonObject: JSONObject): FinishModel {
            val testModel = FinishModel()
            testModel.isCanBack = SafeJson.optBooleanTrue(jsonObject, "canBack")
            testModel.isCanClose = SafeJson.optBooleanTrue(jsonObject, "canClose")
            // Each of back and close stays null unless its key is present, so callers must
            // null-check them even when the matching flag allows the action.
            if (SafeJson.hasKey(jsonObject, "back")) {
                testModel.back = BackBean.fromJson(SafeJson.optJsonObject(jsonObject, "back"))
            }
            if (SafeJson.hasKey(jsonObject, "close")) {
                testModel.close = CloseBean.fromJson(SafeJson.optJsonObject(jsonObject, "close"))
            }
            return testModel
        }
    }
}
