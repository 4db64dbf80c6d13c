/*
 * Turns one Message into the ordered list of display items for its body, with one method each for
 * punch card, topic, activity and homework content. Each method reads the matching sub-object of
 * the message and asks MessageItemFactory for each piece in a fixed order: text, audio, images,
 * video, attachments, links, tags. Only pieces the factory actually built are appended, so the
 * list position of an item is its display order. The text, audio, image, video and attachment
 * results are also stored in the private fields, so every collect call overwrites what an earlier
 * call left there. Each call returns a new list, which is empty when the message lacks the needed
 * sub-object.
 */
package org.ixnozo.blackboard.android.features.message.notice.builder

import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageAttachmentBean
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageAudio
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageImage
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageImagePage
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageText
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageVideo

class MessageItemCollector {
    /**
     * Each field holds the item built by the latest collect call. If the sub-object is null, no
     * field is touched. Only one of the two image fields is written per call, and neither is
     * written when there are no images, so the other can keep a value from an earlier message.
     */
    private var textItem: MessageText? = null
    private var audioItem: MessageAudio? = null
    private var imagesItem: MessageImage? = null
    private var imageGridItem: MessageImagePage? = null
    private var videoItem: MessageVideo? = null
    private var attachmentItems: MutableList<MessageAttachmentBean>? = null

    /**
     * Returns an empty list when message.punchcard is null. Otherwise the append order below is
     * the order the items are shown in.
     */
    fun collectPunchcardItems(message: Message): MutableList<Any> {
        return mutableListOf<Any>().apply {
            message.punchcard?.let { punchcard ->
                textItem = MessageItemFactory
                    .buildTextContent(punchcard.content, message)
                    ?.also { add(it) }

                audioItem = MessageItemFactory
                    .buildAudio(punchcard.audio, message)
                    ?.also { add(it) }

                if (!punchcard.images.isNullOrEmpty()) {
                    // Up to 8 images go into a single MessageImage. With 9 or more, they are paged
                    // in eights, so 20 images become pages of 8, 8 and 4.
                    if (punchcard.images.size <= 8) {
                        imagesItem = MessageItemFactory
                            .buildImages(punchcard.images, message)
                            ?.also { add(it) }
                    } else {
                        imageGridItem = MessageItemFactory
                            .buildImageGrid(punchcard.images, message, 8)
                            ?.also { add(it) }
                    }
                }

                videoItem = MessageItemFactory
                    .buildVideo(punchcard.video, message)
                    ?.also { add(it) }

                // buildAttachments never returns null, so the field gets an empty list when there
                // are no attachments.
                attachmentItems = MessageItemFactory
                    .buildAttachments(punchcard.attachments, message)
                    .also { if (it.isNotEmpty()) addAll(it) }

                // Links come from extractExtras. For punch card messages it reads the punch card's
                // extras instead of the message-level ones.
                MessageItemFactory
                    .buildLinks(MessageItemFactory.extractExtras(message), message)
                    .also { if (it.isNotEmpty()) addAll(it) }

                // buildTags chooses by message.category, not by which collect method is running,
                // so the tag result depends on the category alone.
                MessageItemFactory
                    .buildTags(message)
                    ?.also { add(it) }

            }
        }
    }

    /**
     * Follows the same sequence as the punch card method but reads message.topic and returns an
     * empty list when that is null.
     */
    fun collectTopicItems(message: Message): MutableList<Any> {
        return mutableListOf<Any>().apply {
            message.topic?.let { topic ->
                textItem = MessageItemFactory
                    .buildTextContent(topic.content, message)
                    ?.also { add(it) }

                audioItem = MessageItemFactory
                    .buildAudio(topic.audio, message)
                    ?.also { add(it) }

                if (!topic.images.isNullOrEmpty()) {
                    // Topics allow up to 9 images in one item. 10 images become pages of 9 and 1.
                    if (topic.images.size <= 9) {
                        imagesItem = MessageItemFactory
                            .buildImages(topic.images, message)
                            ?.also { add(it) }
                    } else {
                        imageGridItem = MessageItemFactory
                            .buildImageGrid(topic.images, message, 9)
                            ?.also { add(it) }
                    }
                }

                videoItem = MessageItemFactory
                    .buildVideo(topic.video, message)
                    ?.also { add(it) }

                attachmentItems = MessageItemFactory
                    .buildAttachments(topic.attachments, message)
                    .also { if (it.isNotEmpty()) addAll(it) }

                MessageItemFactory
                    .buildLinks(MessageItemFactory.extractExtras(message), message)
                    .also { if (it.isNotEmpty()) addAll(it) }

                MessageItemFactory
                    .buildTags(message)
                    ?.also { add(it) }

            }
        }
    }

    /**
     * Follows the same sequence for message.activity, with the same 9-image threshold as topics.
     */
    fun collectActivityItems(message: Message): MutableList<Any> {
        return mutableListOf<Any>().apply {
            message.activity?.let { activity ->
                textItem = MessageItemFactory
                    .buildTextContent(activity.content, message)
                    ?.also { add(it) }

                audioItem = MessageItemFactory
                    .buildAudio(activity.audio, message)
                    ?.also { add(it) }

                if (!activity.images.isNullOrEmpty()) {
                    if (activity.images.size <= 9) {
                        imagesItem = MessageItemFactory
                            .buildImages(activity.images, message)
                            ?.also { add(it) }
                    } else {
                        imageGridItem = MessageItemFactory
                            .buildImageGrid(activity.images, message, 9)
                            ?.also { add(it) }
                    }
                }

                // A video is added only when the factory finds a non-blank play URL.
                videoItem = MessageItemFactory
                    .buildVideo(activity.video, message)
                    ?.also { add(it) }

                attachmentItems = MessageItemFactory
                    .buildAttachments(activity.attachments, message)
                    .also { if (it.isNotEmpty()) addAll(it) }

                MessageItemFactory
                    .buildLinks(MessageItemFactory.extractExtras(message), message)
                    .also { if (it.isNotEmpty()) addAll(it) }

                MessageItemFactory
                    .buildTags(message)
                    ?.also { add(it) }

            }
        }
    }

    /**
     * Follows the same sequence for message.homeworkView, with a 9-image limit before paging.
     */
    fun collectHomeworkItems(message: Message): MutableList<Any> {
        return mutableListOf<Any>().apply {
            message.homeworkView?.let { homeworkView ->
                textItem = MessageItemFactory
                    .buildTextContent(homeworkView.content, message)
                    ?.also { add(it) }

                audioItem = MessageItemFactory
                    .buildAudio(homeworkView.audio, message)
                    ?.also { add(it) }

                if (!homeworkView.images.isNullOrEmpty()) {
                    if (homeworkView.images.size <= 9) {
                        imagesItem = MessageItemFactory
                            .buildImages(homeworkView.images, message)
                            ?.also { add(it) }
                    } else {
                        imageGridItem = MessageItemFactory
                            .buildImageGrid(homeworkView.images, message, 9)
                            ?.also { add(it) }
                    }
                }

                videoItem = MessageItemFactory
                    .buildVideo(homeworkView.video, message)
                    ?.also { add(it) }

                // Attachments are appended one item per attachment, in their original order.
                attachmentItems = MessageItemFactory
                    .buildAttachments(homeworkView.attachments, message)
                    .also { if (it.isNotEmpty()) addAll(it) }

                MessageItemFactory
                    .buildLinks(MessageItemFactory.extractExtras(message), message)
                    .also { if (it.isNotEmpty()) addAll(it) }

                MessageItemFactory
                    .buildTags(message)
                    ?.also { add(it) }

            }
        }
    }


}
