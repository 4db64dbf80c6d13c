package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.response.TrashResponse;

import org.json.JSONObject;

public class TrashFileParser {

    public static TrashResponse.TrashFile parse(JSONObject packet) {
        TrashResponse.TrashFile trashFile = new TrashResponse.TrashFile();
        trashFile.setId(SafeJson.optStringOrEmpty(packet,"id"));
        trashFile.setName(SafeJson.optStringOrEmpty(packet,"name"));
        trashFile.setFileType(SafeJson.optStringOrEmpty(packet,"fileType"));
        // folder passes false as its default.
        trashFile.setFolder(SafeJson.optBoolean(packet,"folder",false));
        trashFile.setFileExtension(SafeJson.optStringOrEmpty(packet,"fileExtension"));
        trashFile.setParentDirectory(SafeJson.optStringOrEmpty(packet,"parentDirectory"));
        // Size is read as an int, so values past the int range can't be held.
        trashFile.setSize(SafeJson.optInt2(packet,"size",0));
        trashFile.setSource(SafeJson.optStringOrEmpty(packet,"source"));
        trashFile.setDeleter(SafeJson.optStringOrEmpty(packet,"deleter"));
        // deleteTime is read as a long with default 0.
        trashFile.setDeleteTime(SafeJson.optLong2(packet,"deleteTime",0));
        trashFile.setCoverUrl(SafeJson.optStringOrEmpty(packet,"coverUrl"));
        trashFile.setUrl(SafeJson.optStringOrEmpty(packet,"url"));
        return trashFile;
    }
}
