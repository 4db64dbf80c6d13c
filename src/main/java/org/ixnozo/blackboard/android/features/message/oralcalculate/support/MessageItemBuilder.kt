/*
 * Turns a Message's oral-calculation part into an ordered list of display items: a MessageTitle
 * first, then a text item, then either an image item or a template. Both methods return an empty
 * list when the message has no oral calculation. Items that MessageItemFactory returns as null are
 * left out.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.support

import com.ixravel.logic.model.Message
import com.ixravel.logic.model.oralcalculation.OralCalculationTemplate
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageImage
import org.ixnozo.blackboard.android.features.message.notice.builder.MessageItemFactory
import org.ixnozo.blackboard.android.features.message.oralcalculate.data.MessageTitle

class MessageItemBuilder {
    /**
     * Holds the image item from the last buildItems call that had images, even when the factory
     * returned null. Calls without images leave it as it was.
     */
    private var noticeImageItem: MessageImage? = null

    fun buildItems(message: Message): List<Any> {
        val result = arrayListOf<Any>()

        val oralCalculation = message.oralCalculation
        if (oralCalculation != null) {
            result.add(MessageTitle(message))
            val text = MessageItemFactory.buildTextContent(oralCalculation.content, message)
            if (text != null) {
                result.add(text)
            }

            val images = oralCalculation.images
            // Only a non-empty image list reaches the factory, so an empty list neither adds an
            // item nor resets noticeImageItem.
            if (images != null && !images.isEmpty()) {
                val item = MessageItemFactory.buildImages(oralCalculation.images, message)
                noticeImageItem = item
                if (item != null) {
                    result.add(item)
                }
            }

        }

        return result
    }

    /**
     * Adds no image item and leaves noticeImageItem untouched; the template object itself is the
     * last item.
     */
    fun buildItemsWithTemplate(message: Message, template: OralCalculationTemplate): List<Any> {
        val result = arrayListOf<Any>()

        if (message.oralCalculation != null) {
            result.add(MessageTitle(message))
            val oralCalculation = message.oralCalculation

            // 先显示文字内容，再显示模版命题
            val text = MessageItemFactory.buildTextContent(oralCalculation.content, message)
            if (text != null) {
                result.add(text)
            }

            result.add(template)
        }

        return result
    }
}
