/*
 * Uploads a batch of cached statistic rows in a single POST. getParams builds {"statistics": [{id,
 * userId, components}, ...]}, where components is each row's stored content parsed back into a
 * JSON array. The reply is read as a code-based BooleanResponse, and error reports for this
 * request are skipped.
 */
package com.ixravel.logic.http.packet.user;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.SafeJson;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.db.entity.StatisticCacheTable;
import com.ixravel.logic.http.response.BooleanResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 上传统计。Sends cached rows of tracked actions: each row's id, user and its components (the JSON
 * array kept in the row).
 */
public class UploadStatisticsPacket extends ServerHttpPacket<BooleanResponse> {

    /**
     * The rows to send, in list order; the constructor keeps the caller's list itself rather than
     * a copy.
     */
    private final List<StatisticCacheTable> tables;

    public UploadStatisticsPacket(List<StatisticCacheTable> tables) {
        this.tables = tables;
    }

    @Override
    public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.POST;
    }

    @Override
    public String getPath() {
        return "statistics/upload/" + getToken2();
    }

    @Override
    protected JSONObject getParams() {
        JSONObject params = new JSONObject();
        JSONArray rows = new JSONArray();
        // A JSONException ends the loop before "statistics" is put, so the exception is logged and
        // an empty params object is returned.
        try {
            for (StatisticCacheTable table : tables) {
                JSONObject row = new JSONObject();
                row.put("id", table.getId());
                row.put("userId", table.getUserId());
                // The content is stored as JSON text; parsing it here sends components as a nested
                // array instead of a quoted string.
                row.put("components", SafeJson.parseArray(table.getContent()));
                rows.put(row);
            }
            params.put("statistics", rows);
        } catch (JSONException e) {
            Logger2.logStackTrace(e);
        }
        return params;
    }

    @Override
    public BooleanResponse parseResponse(JsonString response) {
        return BooleanResponse.fromCodeApi(response.toJsonObject());
    }

    @Override
    protected boolean isErrorReportSkipped() {
        return true;
    }
}
