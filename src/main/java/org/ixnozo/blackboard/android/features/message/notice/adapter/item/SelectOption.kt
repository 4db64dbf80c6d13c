/*
 * Holds a reassignable selected flag and a fixed content-visibility switch that defaults to false.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.item

data class SelectOption(var isSelected: Boolean, val switchContentVisibility: Boolean = false)
