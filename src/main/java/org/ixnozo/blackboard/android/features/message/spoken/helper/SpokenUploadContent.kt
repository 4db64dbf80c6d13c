/*
 * Holds one spoken-answer upload: its text, result identifiers, a file path and whether it still
 * needs uploading.
 */
package org.ixnozo.blackboard.android.features.message.spoken.helper

import com.ixravel.logic.model.Homework
import com.ixravel.teacherhelp.PinyinToneConverter

class SpokenUploadContent(
        _content: String,
        val resultIdAdditional: String,
        var resultId: String,
        var filePath: String,
        val needsUpload: Boolean,
        private val updateType: Homework.UploadAIResultType) {

    private val content: String = _content

    /**
     * Passes the stored content through filterContent and then PinyinToneConverter.convertPinyin,
     * without changing the stored content.
     */
    fun getFilteredContent(): String {
        return PinyinToneConverter.convertPinyin(content.filterContent("", " "))
    }
}
