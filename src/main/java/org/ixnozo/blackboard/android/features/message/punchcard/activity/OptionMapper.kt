/*
 * Turns an option string into a new SurveyOptionsV2 holding it as value, so string lists can be
 * mapped through Transformer.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.activity

import com.ixravel.logic.model.survey.SurveyOptionsV2
import org.ixnozo.blackboard.android.callback.Transformer

object OptionMapper : Transformer<String, SurveyOptionsV2> {
    override fun transform(t: String?): SurveyOptionsV2 {
        val option = SurveyOptionsV2()
        option.value = t
        return option
    }
}
