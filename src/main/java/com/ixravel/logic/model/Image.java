/*
 * Describes one image by its original, thumbnail and preview strings, plus optional width, height
 * and size, a compression flag, a token and a runtime tag. Width, height and size are boxed so
 * they can be unset, and their getters report 0 in that case.
 */
package com.ixravel.logic.model;

import java.io.Serializable;

public class Image implements Serializable{

    public static final String ORIGINAL = "original";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";

    /**
     * These strings start empty rather than null, but the constructors and setters store whatever
     * they are given, including null.
     */
    private String original = "";
    private String thumbnail = "";
    private String preview = "";
    private Integer width;
    private Integer height;
    private Long size;
    /**
     * Starts true, so an image counts as compressed unless setCompressed(false) is called.
     */
    private boolean compressed = true;
    /** Not serialized */
    private transient Serializable tag;
    /** 图片令牌 */
    private Integer token;

    public Image() {

    }

    /**
     * @param token 图片令牌
     */
    public Image(int token) {
        // This is the only constructor that sets token; getToken returns null for images built any
        // other way.
        this.token = token;
    }

    public Image(String original, String thumbnail) {
        this.original = original;
        this.thumbnail = thumbnail;
    }

    public Image(String original, String thumbnail, String preview, long size) {
        this.original = original;
        this.thumbnail = thumbnail;
        this.preview = preview;
        this.size = size;
    }

    public void setTag(Serializable tag) {
        this.tag = tag;
    }

    public Serializable getTag() {
        return tag;
    }

    public int getWidth() {
        // An unset width reads as 0, e.g. new Image("a", "b").getWidth() returns 0; getHeight and
        // getSize follow the same rule.
        return width == null ? 0 : width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height == null ? 0 : height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public long getSize() {
        return size == null ? 0L : size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public Integer getToken() {
        return token;
    }
}
