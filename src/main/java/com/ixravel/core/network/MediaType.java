/*
 * Lists the kinds of media an upload task can carry, with a lenient lookup from a string name.
 */
package com.ixravel.core.network;

import com.ixravel.commons.StringUtils;

public enum  MediaType {

    /**
     * 图片
     */
    IMAGE,

    /**
     * 视频
     */
    VIDEO,

    /**
     * 音频
     */
    AUDIO,

    /**
     * 普通文件
     */
    FILE,

    /**
     * 文档
     */
    DOCUMENT;

    /**
     * Matches constant names ignoring case; any string matching none of them falls back to FILE.
     */
    public static MediaType from(String mediaType) {
        for (MediaType type : values()) {
            if (StringUtils.equalsIgnoreCaseNullSafe(type.name(), mediaType)) {
                return type;
            }
        }
        return FILE;
    }
}
