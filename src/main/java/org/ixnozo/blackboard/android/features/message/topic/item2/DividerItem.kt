/*
 * Separator row item added after every appraisal group, holding a fixed type string.
 */
package org.ixnozo.blackboard.android.features.message.topic.item2

class DividerItem @JvmOverloads constructor(
    private val type: String = "DIVIDER"
)
