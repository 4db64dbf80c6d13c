/*
 * Adapts a file path string into a MessageAttachment through
 * ContentUtils.toMessageAttachmentFromPath, for use with ContentUtils.mapList.
 */
package org.ixnozo.blackboard.android.features.message.activity.fragment

import com.ixravel.logic.model.MessageAttachment
import org.ixnozo.blackboard.android.callback.Transformer
import org.ixnozo.blackboard.android.utils.ContentUtils

internal object PathAttachmentConverter: Transformer<String, MessageAttachment> {
    override fun transform(value: String?) = ContentUtils.toMessageAttachmentFromPath(value)
}
