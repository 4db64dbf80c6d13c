package org.ixnozo.blackboard.android.features.message.punchcard.fragment

import com.ixravel.logic.model.MessageAttachment
import com.ixravel.logic.model.media.FileDescriber
import org.ixnozo.blackboard.android.callback.Transformer
import org.ixnozo.blackboard.android.utils.ContentUtils

/**
 * 将文件描述转换为消息附件
 */
object FileDescriberToAttachmentMapper : Transformer<FileDescriber, MessageAttachment> {
    /**
     * Delegates to ContentUtils.toMessageAttachment, building one attachment for each file
     * describer.
     */
    override fun transform(describer: FileDescriber): MessageAttachment = ContentUtils.toMessageAttachment(describer)
}
