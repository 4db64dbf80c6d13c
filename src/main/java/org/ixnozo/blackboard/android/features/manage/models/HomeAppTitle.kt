/*
 * Carries a home app heading as a title plus a sub string.
 */
package org.ixnozo.blackboard.android.features.manage.models

data class HomeAppTitle(val title: String, val sub: String)
