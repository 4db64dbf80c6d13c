/*
 * Holds what a file list shows about one file or directory: its path and name, size, modified
 * time, a type code and several flags such as selection and permissions. The fields are set and
 * read through plain accessors with no checks, and FileSortHelper reads name, size, modified time
 * and isDir to order entries.
 */
package org.ixnozo.blackboard.android.support.file.info;

/*
 * FileInfo：文件信息类
 */
public class FileInfo {
    private String filePath;
    private String fileName;
    private long fileSize;
    /**
     * FileSortHelper compares this as a raw long, with a larger value sorting as newer.
     */
    private long modifiedDate;
    private boolean selected;
    private int type;
    private long dbId;
    private int count;
    private boolean started;
    private boolean canRead;
    private boolean canWrite;
    private boolean isHidden;
    /**
     * Defaults to false, so an entry counts as a file until setDir(true) is called; the sort
     * comparators group entries by this flag.
     */
    private boolean isDir = false;

    public String toString() {
        // Writes all thirteen fields on one line, including dbId, count and started.
        final StringBuilder sb = new StringBuilder("FileInfo{");
        sb.append("fileName='").append(fileName).append('\'');
        sb.append(", filePath='").append(filePath).append('\'');
        sb.append(", fileSize=").append(fileSize);
        sb.append(", isDir=").append(isDir);
        sb.append(", count=").append(count);
        sb.append(", modifiedDate=").append(modifiedDate);
        sb.append(", selected=").append(selected);
        sb.append(", started=").append(started);
        sb.append(", canRead=").append(canRead);
        sb.append(", canWrite=").append(canWrite);
        sb.append(", isHidden=").append(isHidden);
        sb.append(", type=").append(type);
        sb.append(", dbId=").append(dbId);
        sb.append('}');
        return sb.toString();
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isDir() {
        return isDir;
    }

    public void setDir(boolean isDir) {
        this.isDir = isDir;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setCanRead(boolean canRead) {
        this.canRead = canRead;
    }

    public void setCanWrite(boolean canWrite) {
        this.canWrite = canWrite;
    }

    public void setHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
