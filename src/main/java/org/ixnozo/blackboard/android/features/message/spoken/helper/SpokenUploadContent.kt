package org.ixnozo.blackboard.android.features.message.spoken.helper

import com.ixravel.logic.model.Homework
import com.ixravel.teacherhelp.XpSpellConvertUtils

class SpokenUploadContent(
        _content: String,
        val resultIdAdditional: String,
        var resultId: String,
        var filePath: String,
        val needsUpload: Boolean,
        private val updateType: Homework.UploadAIResultType) {

    private val content: String = _content

    fun getFilteredContent(): String {
        return XpSpellConvertUtils.exchange(content.filterContent("", " "))
    }
}
