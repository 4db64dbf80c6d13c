/*
 * Parses one page of a media listing from an HTTP JSON response. The constructor reads the paging
 * fields and the storage usage and limit values, then turns each element of the bagFiles array
 * into a FileDescriber through FileDescriberParser, keeping the array order. All values are set at
 * construction, and the class exposes only getters.
 */
package com.ixravel.logic.http.response.media;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.SafeJson;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.http.packet.parser.FileDescriberParser;
import com.ixravel.logic.model.media.FileDescriber;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaListResponse extends HttpResponseData {

    private boolean hasMore;
    private int totalSize;
    private int nextPage;
    private long usedSize;
    private long maxSize;
    private int page;
    /**
     * Starts as an empty list, so after construction it is non-null even when bagFiles has no
     * elements.
     */
    private List<FileDescriber> bagFiles = new ArrayList<>();

    public MediaListResponse(JsonString httpResponse) {
        super(httpResponse);
        // Fields are read from the whole response object given by toJsonObject, not from a nested
        // data object.
        JSONObject data = httpResponse.toJsonObject();
        this.hasMore = SafeJson.optBoolean(data, "hasMore");
        this.totalSize = SafeJson.optIntOrZero(data, "totalSize");
        this.nextPage = SafeJson.optIntOrZero(data, "nextPage");
        this.usedSize = SafeJson.optLongOrMinusOne(data, "usedSize");
        this.maxSize = SafeJson.optLongOrMinusOne(data, "maxSize");
        this.page = SafeJson.optIntOrZero(data, "page");

        JSONArray array = SafeJson.optJsonArray(data, "bagFiles");
        // Each element is parsed and appended in index order, so getBagFiles matches the server's
        // order.
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = SafeJson.optJsonObject(array, i);
            FileDescriber fileDescriber = FileDescriberParser.parseFileDescriber(object);
            this.bagFiles.add(fileDescriber);
        }
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public int getNextPage() {
        return nextPage;
    }

    public long getUsedSize() {
        // Any negative stored value is reported as 0: -1 gives 0 and 2048 gives 2048. getMaxSize
        // does no such clamping.
        return usedSize < 0 ? 0 : usedSize;
    }

    public long getMaxSize() {
        return maxSize;
    }

    /**
     * Returns the internal list itself, so a caller's changes show up in this response.
     */
    public List<FileDescriber> getBagFiles() {
        return bagFiles;
    }

    public int getPage() {
        return page;
    }
}
