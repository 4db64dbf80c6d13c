/*
 * Routes scanned text: when the classroom facade extracts a non-empty invite code, the class-join
 * screen opens from the scan; otherwise the whole text goes to the URL opener.
 */
package org.ixnozo.blackboard.android.support.scan

import android.app.Activity
import android.content.Context
import com.ixravel.commons.StringUtils
import com.ixravel.logic.facade.ClassroomFacade
import org.ixnozo.blackboard.android.features.classroom.activity.ClassJoinActivity1
import org.ixnozo.blackboard.android.utils.ContentUtils

class ClassJoinScanHandler(private val context: Context) {

    fun handleScanText(text: String?) {
        if (text == null) return

        val code = ClassroomFacade.getInstance().extractInviteCode(text)
        if (StringUtils.isNotEmpty(code)) {
            // The context must be an Activity here or this cast throws.
            ClassJoinActivity1.startFromScan(context as Activity, code, true)
        } else {
            ContentUtils.openUrl(context, text)
        }
    }

    companion object {
    }

}
