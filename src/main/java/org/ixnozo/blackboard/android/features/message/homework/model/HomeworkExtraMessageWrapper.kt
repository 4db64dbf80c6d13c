/*
 * Pairs a position string with an extra message; the companion is empty.
 */
package org.ixnozo.blackboard.android.features.message.homework.model

import com.ixravel.logic.model.homework.ExtraMessage

class HomeworkExtraMessageWrapper(val position :String, val extraMessage : ExtraMessage) {
    companion object {
    }
}
