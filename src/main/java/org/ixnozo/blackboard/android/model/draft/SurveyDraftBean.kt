/*
 * Read-only fields of a survey draft; the JvmName getters give Java callers getIsSyncFile,
 * getIsAnonymity and getIsOpen.
 */
package org.ixnozo.blackboard.android.model.draft

import com.ixravel.logic.model.survey.Question

class SurveyDraftBean(val surveyContent: String, private val subTitle: String?, val optionItems: ArrayList<Question>, val sendTime: String, val endTime: String, @get:JvmName("getIsSyncFile") val isSyncFile: Boolean, @get:JvmName("getIsAnonymity") val isAnonymity: Boolean, @get:JvmName("getIsOpen") val isOpen: Boolean) {

    /**
     * Returns an empty string when no subtitle was given.
     */
    val surveySubTitle: String
        get() = if (subTitle == null) ""
        else subTitle
}
