package com.ixravel.logic.model;

import com.ixravel.commons.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A file sent with a message. The id is its URL once uploaded; "size" (KB) and other facts are kept
 * as strings in attrs. The token ties a file to its pending upload request.
 */
public class MessageAttachment implements Serializable {

    public static final String SIZE = "size";

    private String id = "";
    private String name = "";
    private String mimeType = "";
    private HashMap<String, String> attrs = new HashMap<>();
    private long updateTime;
    /** 上传令牌 */
    private Integer token;

    public MessageAttachment() {
    }

    public MessageAttachment(int token) {
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public Map<String, String> getAttrs() {
        return attrs;
    }

    public void setAttrs(Map<String, String> attrs) {
        this.attrs = attrs == null ? new HashMap<>() : new HashMap<>(attrs);
    }

    public void addAttr(String key, String value) {
        attrs.put(key, value);
    }

    /** @param size in KB */
    public void addSizeAttr(long size) {
        attrs.put(SIZE, String.valueOf(size));
    }

    /** The "size" attribute in KB; 0 when absent or not a number. */
    public long getSize() {
        String size = attrs.get(SIZE);
        if (StringUtils.isEmpty(size)) {
            return 0;
        }
        try {
            return Long.parseLong(size.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getToken() {
        return token;
    }
}
