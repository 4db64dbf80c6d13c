/*
 * Wraps a single title string, as bound by TitleViewBinder.
 */
package org.ixnozo.blackboard.android.features.manage.models

data class Title(val title: String)
