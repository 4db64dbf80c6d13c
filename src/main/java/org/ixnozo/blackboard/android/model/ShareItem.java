package org.ixnozo.blackboard.android.model;

import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.media.FileDescriber;

import java.io.Serializable;

/**
 * What is shared into a chat or class: a local file (path and type) from outside the app, or an
 * attachment of a message with its file description.
 */
public class ShareItem implements Serializable {
    private int fileType;
    private String filePath;
    private MessageAttachment attachment;
    private FileDescriber filesBean;
    private String attachmentText;

    public ShareItem() {
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public MessageAttachment getAttachment() {
        return attachment;
    }

    public void setAttachment(MessageAttachment attachment) {
        this.attachment = attachment;
    }

    /** The text sent with the shared attachment: the one set, else its name (null without an attachment). */
    public String getAttachmentText() {
        if (attachmentText != null) {
            return attachmentText;
        }
        return attachment == null ? null : attachment.getName();
    }

    public void setAttachmentText(String attachmentText) {
        this.attachmentText = attachmentText;
    }

    public FileDescriber getFilesBean() {
        return filesBean;
    }

    public void setFilesBean(FileDescriber filesBean) {
        this.filesBean = filesBean;
    }
}
