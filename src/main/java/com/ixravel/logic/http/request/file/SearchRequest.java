/*
 * Search criteria for files: a classroom, a keyword, a storage type, and either one media type or
 * a list of them. It is a plain holder with no validation here, so any field may be null.
 */
package com.ixravel.logic.http.request.file;

import com.ixravel.core.network.MediaType;
import com.ixravel.logic.http.request.AbstractRequest;
import com.ixravel.logic.model.media.FileDescriber;

import java.util.List;

public class SearchRequest extends AbstractRequest {
    private String classroomId;
    private String keyword;
    private FileDescriber.StorageType storageType;

    // 查询多种类型
    private List<MediaType> allFileTypes;

    /**
     * A single-type filter kept alongside allFileTypes. Nothing in this class makes the two agree
     * or picks one over the other.
     */
    private MediaType fileType;

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    public MediaType getFileType() {
        return fileType;
    }

    public void setFileType(MediaType fileType) {
        this.fileType = fileType;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public FileDescriber.StorageType getStorageType() {
        return storageType;
    }

    public void setStorageType(FileDescriber.StorageType storageType) {
        this.storageType = storageType;
    }

    public List<MediaType> getAllFileTypes() {
        return allFileTypes;
    }

    public void setAllFileTypes(List<MediaType> allFileTypes) {
        this.allFileTypes = allFileTypes;
    }
}
