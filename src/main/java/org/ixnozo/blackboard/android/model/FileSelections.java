/*
 * Keeps one process-wide file selection in static state. Picked FileDescribers and pending
 * MediaFileRequests live in two lists, beside a storage type and the classroom and folder ids. The
 * add methods toggle membership, and the count and size helpers read both lists. clear resets
 * every field, so a fresh selection should begin with clear. All callers share and change the same
 * selection.
 */
package org.ixnozo.blackboard.android.model;

import com.ixravel.commons.StringUtils;
import com.ixravel.core.network.MediaType;
import com.ixravel.logic.http.request.file.MediaFileRequest;
import com.ixravel.logic.model.media.FileDescriber;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选文件的静态集合
 */
public class FileSelections {

    public static String CLASSROOM_ID = "";
    public static String FOLD_ID = "";
    /**
     * Cap on the combined size of both lists, checked by canSelectMore.
     */
    private static final int MAX_SELECT_COUNT = 30;
    public static String TYPE_PRIVATE = FileDescriber.StorageType.PRIVATE.name();
    public static String TYPE_CLASSROOM = FileDescriber.StorageType.CLASSROOM.name();
    private static List<MediaFileRequest> requestList = new ArrayList<>();//已选的上传请求
    private static List<FileDescriber> fileDescriberList = new ArrayList<>();//已选的文件
    /**
     * Caches only the last getSize result; getSize rebuilds it from zero on every call.
     */
    private static int size = 0;
    private static String storageType = "";

    public static void addMediaFileRequest(MediaFileRequest mediaFileRequest) {
        // Acts as a toggle: an item already present (by equals) is removed, so calling twice with
        // the same item leaves the list as it was.
        if (!requestList.contains(mediaFileRequest)) {
            requestList.add(mediaFileRequest);
        } else {
            requestList.remove(mediaFileRequest);
        }
    }

    public static void addFileDescriber(FileDescriber fileDescriber) {
        // Same toggle rule as addMediaFileRequest, applied to the describer list.
        if (!fileDescriberList.contains(fileDescriber)) {
            fileDescriberList.add(fileDescriber);
        } else {
            fileDescriberList.remove(fileDescriber);
        }
    }

    public static List<MediaFileRequest> getRequestList() {
        return requestList;
    }

    public static List<FileDescriber> getFileDescriberList() {
        return fileDescriberList;
    }

    public static void clear() {
        requestList.clear();
        fileDescriberList.clear();
        size = 0;
        storageType = "";
        CLASSROOM_ID = "";
        FOLD_ID = "";
    }

    /**
     * 将文件描述转换为上传请求
     */
    public static MediaFileRequest convert(FileDescriber fileDescriber) {
        MediaFileRequest mediaFileRequest = new MediaFileRequest();
        mediaFileRequest.setName(fileDescriber.getName());
        mediaFileRequest.setClassroomId(fileDescriber.getClassroomId());
        mediaFileRequest.setParentDirectory(fileDescriber.getParentDirectory());
        mediaFileRequest.setFileExtension(fileDescriber.getFileExtension());
        mediaFileRequest.setStorageType(fileDescriber.getStorageType());
        // The free-text file type becomes a MediaType through getMediaType; any unknown value
        // becomes FILE.
        mediaFileRequest.setMediaType(getMediaType(fileDescriber.getFileType()));
        mediaFileRequest.setUrl(fileDescriber.getUrl());
        mediaFileRequest.setFolder(fileDescriber.isFolder());
        mediaFileRequest.setSize(fileDescriber.getSize());
        mediaFileRequest.setCoverUrl(fileDescriber.getCoverUrl());
        return mediaFileRequest;
    }

    /**
     * 转换文件类型
     */
    private static MediaType getMediaType(String fileType) {
        // Null and unrecognised strings both give FILE. Matching ignores case, so "IMAGE" and
        // "Image" both map to IMAGE.
        if (fileType == null) {
            return MediaType.FILE;
        } else if (StringUtils.equalsIgnoreCaseNullSafe(fileType, "image")) {
            return MediaType.IMAGE;
        } else if (StringUtils.equalsIgnoreCaseNullSafe(fileType, "video")) {
            return MediaType.VIDEO;
        } else if (StringUtils.equalsIgnoreCaseNullSafe(fileType, "audio")) {
            return MediaType.AUDIO;
        } else {
            return MediaType.FILE;
        }
    }

    public static int getSize() {
        // Reset before summing; otherwise each call would add onto the previous total.
        size = 0;
        for (FileDescriber fileDescriber : fileDescriberList) {
            size += fileDescriber.getSize();
        }
        for (MediaFileRequest mediaFileRequest : requestList) {
            size += mediaFileRequest.getSize();
        }
        return size;
    }

    public static String getSizeText() {
        // Called for its side effect of refreshing the static size field read below.
        getSize();
        // The sum is labelled KB below 1024 and whole MB otherwise, using integer division: 1500
        // gives "1MB" and 2500 gives "2MB".
        if (size < 1024) {
            return size + "KB";
        } else {
            return size / 1024 + "MB";
        }
    }

    public static int getSelectedCount() {
        return fileDescriberList.size() + requestList.size();
    }

    public static boolean canSelectMore() {
        // Counts both lists together: 20 describers plus 10 requests make 30, so nothing more can
        // be selected.
        return getSelectedCount() < MAX_SELECT_COUNT;
    }


    public static String getStorageType() {
        return storageType;
    }


    public static void setStorageType(String storageType) {
        FileSelections.storageType = storageType;
    }
}
