/*
 * Copies a file entry from JSON into a FileDescriber, one field per key. Strings default through
 * optStringOrEmpty, numbers to 0 and flags to false. Only coverUrl passes through
 * UrlAdapter.convertTencentUrl; the file url is stored as received.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.commons.UrlAdapter;
import com.ixravel.logic.model.media.FileDescriber;

import org.json.JSONObject;

/**
 * 文件解析器
 */
public class FileDescriberParser {

    /**
     * 解析文件
     *
     * @param jsonObject json
     * @return FileDescriber
     */
    public static FileDescriber parseFileDescriber(JSONObject jsonObject) {
        FileDescriber describer = new FileDescriber();

        describer.setId(SafeJson.optStringOrEmpty(jsonObject, "id"));
        describer.setName(SafeJson.optStringOrEmpty(jsonObject, "name"));
        describer.setFileType(SafeJson.optStringOrEmpty(jsonObject, "fileType"));
        describer.setFolder(SafeJson.optBoolean(jsonObject, "folder", false));
        describer.setFileExtension(SafeJson.optStringOrEmpty(jsonObject, "fileExtension"));
        describer.setParentDirectory(SafeJson.optStringOrEmpty(jsonObject, "parentDirectory"));
        describer.setSender(SafeJson.optStringOrEmpty(jsonObject, "sender"));
        describer.setClassroomId(SafeJson.optStringOrEmpty(jsonObject, "classroomId"));
        describer.setSenderName(SafeJson.optStringOrEmpty(jsonObject, "senderName"));
        describer.setUrl(SafeJson.optStringOrEmpty(jsonObject, "url"));
        describer.setCoverUrl(UrlAdapter.convertTencentUrl(SafeJson.optStringOrEmpty(jsonObject, "coverUrl")));
        // FileDescriber.StorageType.from turns the storage type string into its enum, so unknown
        // strings are handled there and not in this parser.
        describer.setStorageType(FileDescriber.StorageType.from(SafeJson.optStringOrEmpty(jsonObject, "storageType")));
        describer.setCreateTime(SafeJson.optLong2(jsonObject, "createTime", 0));
        // size is read as an int, while createTime and updateTime are longs. Each defaults to 0
        // when absent.
        describer.setSize(SafeJson.optInt2(jsonObject, "size", 0));
        describer.setUpdateTime(SafeJson.optLong2(jsonObject, "updateTime", 0));
        // selected is also taken from the payload and defaults to false.
        describer.setSelected(SafeJson.optBoolean(jsonObject, "selected", false));

        return describer;
    }
}
