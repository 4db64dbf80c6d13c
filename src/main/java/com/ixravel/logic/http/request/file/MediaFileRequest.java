/*
 * Describes one file or folder to register in a store. The caller fills the fields through plain
 * setters, and each instance takes a unique id from a shared counter when it is created. The id
 * and the image compression flag are marked transient, so Java serialization and any serializer
 * that honours that modifier leave them out.
 */
package com.ixravel.logic.http.request.file;

import com.ixravel.core.network.MediaType;
import com.ixravel.logic.model.media.FileDescriber;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A file or folder to put into the class or private file store. The local file is uploaded first
 * (url then holds its remote address, size its KB), then this request registers it. The id ties the
 * request to the uploaded item and is not sent.
 */
public class MediaFileRequest {

    /**
     * Shared by all instances and atomic, so requests created on different threads still get
     * distinct ids; it starts at 1, so the first request gets id 1 and the second gets id 2.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    /**
     * Final and taken once at construction, so it never changes for an instance. Two requests in
     * one process never share it unless the counter wraps past Integer.MAX_VALUE.
     */
    private final transient int id = NEXT_ID.getAndIncrement();
    /**
     * Starts true and has no setter in this class, so isImageCompress returns true for every
     * instance.
     */
    private transient boolean imageCompress = true;
    private String name;
    private String url;
    private long size;
    private String coverUrl;
    private String fileExtension;
    private String classroomId;
    private String parentDirectory;
    private boolean folder;
    private FileDescriber.StorageType storageType;
    private MediaType mediaType;

    public int getId() {
        return id;
    }

    public boolean isImageCompress() {
        return imageCompress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    public String getParentDirectory() {
        return parentDirectory;
    }

    public void setParentDirectory(String parentDirectory) {
        this.parentDirectory = parentDirectory;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public FileDescriber.StorageType getStorageType() {
        return storageType;
    }

    public void setStorageType(FileDescriber.StorageType storageType) {
        this.storageType = storageType;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }
}
