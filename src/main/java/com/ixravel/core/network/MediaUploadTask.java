/*
 * Carries one file through its upload as a mutable bean: the caller fills in the path, kind and
 * destination, and the uploader writes back what it finds. Every field starts at its Java default
 * (null, 0 or false) until its setter runs, and no check ties the fields together.
 */
package com.ixravel.core.network;

/**
 * One file to upload: the local path and kind, where it goes, and what the uploader learns about
 * it (size in KB, image size, remote URL).
 */
public class MediaUploadTask {

    private String filePath;
    private MediaType mediaType;
    private String persistenceId;
    /**
     * In kilobytes, not bytes.
     */
    private long fileSize;
    private long duration;
    /**
     * Width and height stay 0 when the file is not an image or they were never set.
     */
    private int width;
    private int height;
    /**
     * Null until setRemoteUrl is called, so null means the file has no remote address yet.
     */
    private String remoteUrl;
    /**
     * The temporary key used for this one file; it stays null until a caller sets it.
     */
    private OssCredential ossCredential;
    private String folder;
    /**
     * False by default, so the file is sent as it is unless a caller opts in.
     */
    private boolean compressUpload;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public String getPersistenceId() {
        return persistenceId;
    }

    public void setPersistenceId(String persistenceId) {
        this.persistenceId = persistenceId;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * Expects kilobytes: passing a byte count here would make the stored size 1024 times too
     * large.
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public OssCredential getOssCredential() {
        return ossCredential;
    }

    public void setOssCredential(OssCredential ossCredential) {
        this.ossCredential = ossCredential;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public boolean isCompressUpload() {
        return compressUpload;
    }

    public void setCompressUpload(boolean compressUpload) {
        this.compressUpload = compressUpload;
    }
}
