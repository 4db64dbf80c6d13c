/*
 * Routes clicked survey search results to one of three survey screens, chosen by category and by
 * the viewer's relation to the message. Messages that isScheduledInFuture reports as not yet due
 * are ignored.
 */
package org.ixnozo.blackboard.android.features.search.click

import android.app.Activity
import android.content.Context
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.features.message.survey.activity.SurveyActivity
import org.ixnozo.blackboard.android.features.message.survey.activity.SurveyDetailActivity
import org.ixnozo.blackboard.android.features.message.survey.activity.SurveyResultActivity
import org.ixnozo.blackboard.android.features.search.SearchMessageFilter

class SurveyClickHandler(
        private val context: Context
) : SearchMessageFilter() {

    override fun getCategories(): List<Message.Category> {
        return listOf(Message.Category.SURVEY, Message.Category.SURVEY_MESSAGE)
    }

    override fun handleMessage(message: Message) {
        if (isScheduledInFuture(message)) return

        if (message.category == Message.Category.SURVEY_MESSAGE) {
            // The viewer's own or observed survey messages open the result screen. Otherwise the
            // answer screen opens only when a sender is present, and nothing happens without one.
            if (isObserverOrMine(message)) {
                SurveyResultActivity.start(context, message, message.survey, message.createTime, message.sender!!.displayName, true)
            } else if (null != message.sender) {
                SurveyActivity.start(context, message)
            }
        } else if (message.category == Message.Category.SURVEY) {
            // The context must be an Activity here because of the cast.
            SurveyDetailActivity.start(context as Activity, message)
        }
    }

}
