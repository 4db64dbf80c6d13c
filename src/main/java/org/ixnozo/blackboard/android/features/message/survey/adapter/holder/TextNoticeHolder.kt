/*
 * Renders view type 100 rows as one fixed notice string taken from resources, ignoring the subject
 * and position.
 */
package org.ixnozo.blackboard.android.features.message.survey.adapter.holder

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.ixravel.logic.model.survey.SurveySubject
import org.ixnozo.blackboard.android.R

@ItemProviderTag(layout = R.layout.item_text_notice, viewType = 100)
class TextNoticeHolder: SurveySubjectDelegate() {

    override fun convert(helper: BaseViewHolder, item: Any, position: Int) {
        bindSubject(helper, item as SurveySubject, position)
    }

    /**
     * Does not call the base binding, so rows of this type show only the notice text.
     */
    override fun bindSubject(holder: BaseViewHolder, subject: SurveySubject?, i: Int) {
        holder.setText(R.id.tv_unknown, mContext.resources.getString(R.string.survey_unknown_notice_item))
    }

    override fun getMode(): Int {
        // Returns 100, the same value as the registered view type, and isCompact is always false.
        return 100
    }

    override fun isCompact(): Boolean {
        return false
    }
}
