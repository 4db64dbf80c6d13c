/*
 * Pairs an attachment type label with the drawable used as its icon.
 */
package org.ixnozo.blackboard.android.support.attachment

data class AttachmentBundle(val type: String, val iconRes: Int)
