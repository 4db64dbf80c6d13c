/*
 * Shows a one-time guide that highlights the anchor and places a guide layout below it.
 * NewbieGuide records LABEL, and with alwaysShow(false) the guide is not shown again after the
 * first time.
 */
package org.ixnozo.blackboard.android.features.message.homework.helper

import android.app.Activity
import android.view.Gravity
import android.view.View
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.RelativeGuide
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R

/**
 * Points once, on the first homework opened, at the bar that unfolds the homework's extra
 * content.
 */
object HomeworkExtraMorePopup {

    private const val LABEL = "homework_extra_more"

    @JvmStatic
    fun showExtraMorePopup(activity: Activity?, message: Message, anchor: View) {
        // Skipped when the activity is missing or finishing, or the message has no id.
        if (activity == null || activity.isFinishing || message.id.isNullOrEmpty()) {
            return
        }
        // Posted so the anchor has been laid out before its bounds are used for the highlight. A
        // tap anywhere dismisses the guide.
        anchor.post {
            NewbieGuide.with(activity)
                .setLabel(LABEL)
                .alwaysShow(false)
                .addGuidePage(GuidePage.newInstance()
                    .addHighLight(anchor, RelativeGuide(R.layout.view_homework_extra_more_guide, Gravity.BOTTOM))
                    .setEverywhereCancelable(true))
                .show()
        }
    }
}
