/*
 * Describes one entry of a file list, folder or file, as mutable fields set through setters, and
 * maps it to a StorageType and a MediaType for display. StorageType.from turns a store name into
 * an enum and falls back to PRIVATE. getMediaType checks fileType first and looks at the extension
 * only when fileType names none of image, video or audio. Every string field except coverUrl
 * starts as "", so getters give "" rather than null unless a setter passes null.
 */
package com.ixravel.logic.model.media;

import com.ixravel.commons.StringUtils;

import java.io.Serializable;
import java.util.Locale;

/**
 * A file or folder in the class or private file store. Size in KB.
 */
public class FileDescriber implements Serializable {

    /** Where a file is stored: a class's files or the user's own. */
    public enum StorageType {
        CLASSROOM, PRIVATE;

        /** Case-insensitive; unknown or empty gives PRIVATE. */
        public static StorageType from(String value) {
            // Compares each constant's name while ignoring case, so "classroom" and "Classroom"
            // both give CLASSROOM; a null value matches nothing, because equalsIgnoreCase returns
            // false for null.
            for (StorageType type : values()) {
                if (type.name().equalsIgnoreCase(value)) {
                    return type;
                }
            }
            // Reached when nothing matches, so null and misspelled values all end up as PRIVATE,
            // the same as the storageType field's default.
            return PRIVATE;
        }
    }

    /** A sort filter of a file list: 1 documents, 2 images, 4 audio, 8 video, 16 Excel. */
    @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.SOURCE)
    public @interface SortedMode {
    }

    /** What a file holds, as shown by its icon. */
    public enum MediaType {
        IMAGE, VIDEO, AUDIO, WORD, PDF, EXCEL, PPT, UNKNOWN
    }

    private String id = "";
    private String name = "";
    private String fileType = "";
    /**
     * getMediaType never reads this flag, so a folder gets its media type from fileType and
     * extension exactly like a file.
     */
    private boolean folder;
    private String fileExtension = "";
    private String parentDirectory = "";
    private String sender = "";
    private String senderName = "";
    private String classroomId = "";
    private String url = "";
    /**
     * The only string field without a default, so it stays null until setCoverUrl is called.
     */
    private String coverUrl;
    private StorageType storageType = StorageType.PRIVATE;
    private long createTime;
    private long updateTime;
    private int size;
    private boolean selected;

    /** From fileType (image, video, audio), else from the extension of a document. */
    public MediaType getMediaType() {
        // fileType wins over the extension: an entry with fileType "Video" and extension "pdf"
        // gives VIDEO. A null fileType matches none of the three checks and falls through to the
        // extension.
        if ("image".equalsIgnoreCase(fileType)) {
            return MediaType.IMAGE;
        } else if ("video".equalsIgnoreCase(fileType)) {
            return MediaType.VIDEO;
        } else if ("audio".equalsIgnoreCase(fileType)) {
            return MediaType.AUDIO;
        }
        // An empty extension becomes "" so the switch below always gets a string; Locale.ROOT
        // keeps the lowercasing the same on every device locale, e.g. "DOCX" always gives "docx".
        String ext = StringUtils.isEmpty(fileExtension) ? "" : fileExtension.toLowerCase(Locale.ROOT);
        // Accepts both ".pdf" and "pdf": one leading dot is dropped, so ".PDF" becomes "pdf" and
        // then PDF.
        if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        // Only these eight extensions are known; any other, including "", gives UNKNOWN.
        switch (ext) {
            case "doc":
            case "docx":
                return MediaType.WORD;
            case "pdf":
                return MediaType.PDF;
            case "xls":
            case "xlsx":
                return MediaType.EXCEL;
            case "ppt":
            case "pptx":
                return MediaType.PPT;
            default:
                return MediaType.UNKNOWN;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String getParentDirectory() {
        return parentDirectory;
    }

    public void setParentDirectory(String parentDirectory) {
        this.parentDirectory = parentDirectory;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public StorageType getStorageType() {
        return storageType;
    }

    public void setStorageType(StorageType storageType) {
        this.storageType = storageType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
