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

    public void setAttachment(MessageAttachment attachment) {
        this.attachment = attachment;
    }

    /** The text sent with the shared attachment: its name (null without an attachment). */
    public String getAttachmentText() {
        return attachment == null ? null : attachment.getName();
    }

    public FileDescriber getFilesBean() {
        return filesBean;
    }

    public void setFilesBean(FileDescriber filesBean) {
        this.filesBean = filesBean;
    }
}
