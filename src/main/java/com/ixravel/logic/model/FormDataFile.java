package com.ixravel.logic.model;

/**
 * The file part of a multipart upload: the file name sent and what the file is.
 */
public class FormDataFile {

    /** What the uploaded file holds. */
    public enum FileType {
        IMAGE, EXCEL
    }

    private final String fileName;
    private final FileType fileType;

    public FormDataFile(String fileName, FileType fileType) {
        this.fileName = fileName;
        this.fileType = fileType;
    }

    public String getFileName() {
        return fileName;
    }

    public FileType getFileType() {
        return fileType;
    }
}
