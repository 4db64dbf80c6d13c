/*
 * Holds one page of comment-reply messages together with paging data (whether more pages exist,
 * the total count and the last timestamp), built from a JSON object by parse. The classroom id is
 * not read from the top-level JSON; it is copied from the first parsed message, so it only has a
 * value once the list has been set.
 */
package com.ixravel.logic.model.punch;

import com.ixravel.commons.SafeJson;

import java.util.List;

import org.json.JSONObject;

public class CommentMsgListResponse {
    private boolean hasMore;     //是否还有下页
    private int totalSize;       //数据总数
    private long lastTimestamp;
    private String classroomId;  //取自第一条数据，没数据时为null
    private List<CommentReplyMessage> list;  //分页数据

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public long getLastTimestamp() {
        return lastTimestamp;
    }

    public void setLastTimestamp(long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    public List<CommentReplyMessage> getList() {
        return list;
    }

    public void setList(List<CommentReplyMessage> list) {
        this.list = list;
    }

    /**
     * Fills the scalar paging fields first, then the list, and only then derives classroomId,
     * because that step reads the list that was just set.
     */
    public static CommentMsgListResponse parse(JSONObject json) {
        CommentMsgListResponse response = new CommentMsgListResponse();
        response.setHasMore(SafeJson.optBoolean(json, "hasMore"));
        response.setTotalSize(SafeJson.optIntOrZero(json, "totalSize"));
        response.setLastTimestamp(SafeJson.optLong2(json, "lastTimestamp", 0L));

        response.setList(CommentReplyMessage.parseList(SafeJson.optJsonArray(json, "list")));

        // The null and empty checks keep get(0) from failing; with no messages classroomId keeps
        // its default null. Example: three messages whose first has classroomId "c1" give "c1",
        // whatever the other two hold.
        if (response.getList() != null && !response.getList().isEmpty()) {
            response.setClassroomId(response.getList().get(0).getClassroomId());
        }

        return response;
    }

}
