/*
 * Adapts a FileDescriber into a MessageAttachment through ContentUtils.toMessageAttachment, so it
 * can be handed to ContentUtils.mapList as a Transformer.
 */
package org.ixnozo.blackboard.android.features.message.activity.fragment

import com.ixravel.logic.model.MessageAttachment
import com.ixravel.logic.model.media.FileDescriber
import org.ixnozo.blackboard.android.callback.Transformer
import org.ixnozo.blackboard.android.utils.ContentUtils

internal object DescriberAttachmentConverter: Transformer<FileDescriber, MessageAttachment> {
    override fun transform(value: FileDescriber?): MessageAttachment {
        return ContentUtils.toMessageAttachment(value)
    }
}
