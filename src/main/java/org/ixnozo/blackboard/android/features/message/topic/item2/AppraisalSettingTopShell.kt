/*
 * Row item placed before each appraisal group, holding a fixed type string.
 */
package org.ixnozo.blackboard.android.features.message.topic.item2

class AppraisalSettingTopShell @JvmOverloads constructor(
    private val type: String = "APPRAISAL_SETTING_TOP_SHELL"
)
