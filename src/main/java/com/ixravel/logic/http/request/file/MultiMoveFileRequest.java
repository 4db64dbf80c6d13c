/*
 * Holds the ids of the files to move, the target directory, the store type and the class id, each
 * set and read through plain accessors with no checks. The file list is kept by reference, so
 * later changes the caller makes to that list show in the request.
 */
package com.ixravel.logic.http.request.file;

import com.ixravel.logic.http.request.AbstractRequest;
import com.ixravel.logic.model.media.FileDescriber;

import java.util.List;

/**
 * Moves stored files into a folder (directory) of the class or private store.
 */
public class MultiMoveFileRequest extends AbstractRequest {

    /**
     * Null until setFileIds is called.
     */
    private List<String> fileIds;
    private String directory;
    private FileDescriber.StorageType storageType;
    private String classroomId;

    public List<String> getFileIds() {
        return fileIds;
    }

    public void setFileIds(List<String> fileIds) {
        this.fileIds = fileIds;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public FileDescriber.StorageType getStorageType() {
        return storageType;
    }

    public void setStorageType(FileDescriber.StorageType storageType) {
        this.storageType = storageType;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }
}
