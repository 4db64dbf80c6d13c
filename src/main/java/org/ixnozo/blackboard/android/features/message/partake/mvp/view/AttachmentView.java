/*
 * Extends the message view with an attachment's id, its image and whether submitting is allowed.
 */
package org.ixnozo.blackboard.android.features.message.partake.mvp.view;

import com.ixravel.logic.model.Image;

public interface AttachmentView extends MessageView {

    void setAttachmentId(long id);

    void setImage(Image image);

    void setSubmitEnabled(boolean enabled);

}
