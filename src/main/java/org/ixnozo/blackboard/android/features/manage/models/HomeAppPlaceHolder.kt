/*
 * Pairs a placeholder title with a visibility flag that starts false and can change.
 */
package org.ixnozo.blackboard.android.features.manage.models

data class HomeAppPlaceHolder(val title: String, var visible: Boolean = false)
