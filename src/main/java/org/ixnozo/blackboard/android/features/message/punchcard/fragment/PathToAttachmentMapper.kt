package org.ixnozo.blackboard.android.features.message.punchcard.fragment

import com.ixravel.logic.model.MessageAttachment
import org.ixnozo.blackboard.android.callback.Transformer
import org.ixnozo.blackboard.android.utils.ContentUtils

/**
 * 将文件路径转换为消息附件
 */
object PathToAttachmentMapper : Transformer<String, MessageAttachment> {
    /**
     * Delegates to ContentUtils.toMessageAttachmentFromPath, building one attachment for each file path.
     */
    override fun transform(path: String): MessageAttachment = ContentUtils.toMessageAttachmentFromPath(path)
}
