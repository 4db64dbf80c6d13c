/*
 * Turns a JSON array into a list of FileDescriber objects and exposes that list through a single
 * getter.
 */
package com.ixravel.logic.http.response;

import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.http.packet.parser.FileDescriberParser;
import com.ixravel.logic.http.packet.parser.ListParser;
import com.ixravel.logic.model.media.FileDescriber;

import java.util.List;

import org.json.JSONArray;

/**
 * 文件结果
 */
public class FileDescriberListResponse extends HttpResponseData {

    private List<FileDescriber> mFileDescriberList;

    public List<FileDescriber> getFileDescriberList() {
        return mFileDescriberList;
    }

    /**
     * Private, so parse is the only way to create an instance.
     */
    private FileDescriberListResponse(List<FileDescriber> fileDescriberList) {
        mFileDescriberList = fileDescriberList;
    }

    /**
     * ListParser.parseList applies FileDescriberParser::parseFileDescriber to the array's
     * elements, and the resulting list is stored as returned.
     */
    public static FileDescriberListResponse parse(JSONArray array) {

        return new FileDescriberListResponse(ListParser.parseList(array, FileDescriberParser::parseFileDescriber));
    }
}
