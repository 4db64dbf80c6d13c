/*
 * Holds whether an empty-state view should show; visible starts false and can change.
 */
package org.ixnozo.blackboard.android.features.manage.models

data class EmptyView(
        var visible: Boolean = false
)
