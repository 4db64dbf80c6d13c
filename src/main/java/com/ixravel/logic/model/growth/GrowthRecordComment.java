/*
 * Holds one comment on a growth record as a mutable bean, with static from and parseList entry
 * points that hand the JSON to GrowthRecordCommentParser. parseList applies the same per-item
 * parser as from, through ListParser, so single and list parsing give the same kind of object.
 * sender and receiver are package-private, so other classes in this package can read or write them
 * directly as well as through the getters and setters.
 */
package com.ixravel.logic.model.growth;

import org.json.JSONObject;
import org.json.JSONArray;
import com.ixravel.logic.http.packet.parser.ListParser;
import com.ixravel.logic.http.packet.parser.GrowthRecordCommentParser;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.User;
import java.util.List;
import java.io.Serializable;

/**
 * A comment on a growth record: author, receiver of a reply, text, voice and images.
 */
public class GrowthRecordComment implements Serializable {
    /**
     * Package-private, unlike most fields, so code in this package can bypass setSender.
     */
    User sender;

    private String commentId = "";
    private String content = "";
    private long createTime;
    private String recordCreateBy = "";
    private String createBy = "";
    private String recordId = "";
    private int status;
    /**
     * Also package-private, and null until setReceiver runs or the field is written directly.
     */
    User receiver;
    /**
     * audio and images start as null, not empty, so readers must null-check them.
     */
    private Audio audio;
    private List<Image> images;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getRecordCreateBy() {
        return recordCreateBy;
    }

    public void setRecordCreateBy(String recordCreateBy) {
        this.recordCreateBy = recordCreateBy;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public User getReceiver() {
        return receiver;
    }

    public void setReceiver(User receiver) {
        this.receiver = receiver;
    }

    public Audio getAudio() {
        return audio;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public User getSender() {
        return sender;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }

    /**
     * Delegates all field mapping to GrowthRecordCommentParser; which JSON keys feed which fields
     * is decided there, not here.
     */
    public static GrowthRecordComment from(JSONObject json) {
        return GrowthRecordCommentParser.parseGrowthRecordComment(json);
    }

    /**
     * Equivalent to calling from on each element of the array, collected by ListParser.
     */
    public static List<GrowthRecordComment> parseList(JSONArray array) {
        return ListParser.parseList(array, GrowthRecordCommentParser::parseGrowthRecordComment);
    }
}
