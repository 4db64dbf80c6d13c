/*
 * Row item placed after each appraisal group's entries, holding a fixed type string.
 */
package org.ixnozo.blackboard.android.features.message.topic.item2

class AppraisalSettingDownShell @JvmOverloads constructor(
    private val type: String = "APPRAISAL_SETTING_DOWN_SHELL"
)
