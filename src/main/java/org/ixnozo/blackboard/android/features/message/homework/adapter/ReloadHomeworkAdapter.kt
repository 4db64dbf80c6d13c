/*
 * Variant of the homework adapter that fills rows from the preview builder, keeps the old rows
 * when the builder returns none, and adds no bottom spacer.
 */
package org.ixnozo.blackboard.android.features.message.homework.adapter

import com.ixravel.logic.model.Message
import com.ixravel.logic.model.homework.ExtraMessage

class ReloadHomeworkAdapter : HomeworkMessageAdapter() {

    override fun setData(message: Message, extraList: List<ExtraMessage>, force: Boolean) {
        val items = getBodyBuilder().buildHomeworkPreviewItems(message, extraList)
        if(items.isNotEmpty()) {
            getItems().clear()
            getItems().addAll(items)
        }
        // Unlike the base class, this notifies even when the old rows were kept.
        notifyDataSetChanged()
        extraMessages.clear()
        extraMessages.addAll(extraList)
    }
}
