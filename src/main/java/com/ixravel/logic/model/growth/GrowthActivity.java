/*
 * Models one growth-record activity as delivered in JSON. The constructor splits the input into
 * the "activity" object, parsed into a Content, and the "comments" array, parsed into Comment
 * objects in array order. Content in turn reads text and author from the activity's "content"
 * object, and media from its "extraContent" object through the image, audio and video parsers.
 * Both the activity's and each comment's delete check compare the author's id with the current
 * user's id from Myself.
 */
package com.ixravel.logic.model.growth;

import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.http.packet.parser.AudioParser;
import com.ixravel.logic.http.packet.parser.ImageParser;
import com.ixravel.logic.http.packet.parser.UserParser;
import com.ixravel.logic.http.packet.parser.VideoParser;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.Video;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 成长档案活动实体
 */
public class GrowthActivity implements Serializable {

    private boolean hasVote;
    private int commentNum;
    private List<Comment> comments = new ArrayList<>();
    private Content content;

    /**
     * Content is built first, and vote state is read from the same activity object ao. commentNum
     * comes from the top-level jo and is read separately from the comments array, so nothing ties
     * it to comments.size().
     */
    public GrowthActivity(JSONObject jo) {
        JSONObject ao = SafeJson.optJsonObject(jo, "activity");
        content = new Content(ao);
        JSONArray comments = SafeJson.optJsonArray(jo, "comments");
        for (int i = 0; i < comments.length(); i++) {
            JSONObject co = SafeJson.optJsonObject(comments, i);
            this.comments.add(new Comment(co));
        }
        // Only a voteStatus of exactly 1 counts as voted; for example, 0 or 2 give false.
        this.hasVote = SafeJson.optIntOrZero(ao, "voteStatus") == 1;
        this.commentNum = SafeJson.optIntOrZero(jo, "commentNum");
    }

    public boolean isHasVote() {
        return hasVote;
    }

    public void setHasVote(boolean hasVote) {
        this.hasVote = hasVote;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public Content getContent() {
        return this.content;
    }

    /**
     * True only when the activity has an author whose id equals the current user's id. A null
     * content or user gives false before any id comparison.
     */
    public boolean canDelete() {
        return content != null && content.getUser() != null && StringUtils.equals(content
                .getUser().getId(), Myself.get().getUserId());
    }

    /**
     * Declared as an inner (non-static) class, so each Content keeps a reference to its enclosing
     * GrowthActivity, and serializing a Content also serializes that activity.
     */
    public class Content implements Serializable {

        private long recordId;
        private long createTime;
        private String tag;
        private String content;
        private User user;
        private List<Image> images = new ArrayList<>();
        private Audio audio;
        private Video video;

        Content(JSONObject jo) {
            JSONObject co = SafeJson.optJsonObject(jo, "content");
            this.recordId = SafeJson.optLongOrMinusOne(co, "recordId");
            this.createTime = SafeJson.optLongOrMinusOne(co, "createTime");
            this.tag = SafeJson.optStringOrEmpty(co, "tag");
            this.content = SafeJson.optStringOrEmpty(co, "content");
            this.user = UserParser.parse(SafeJson.optJsonObject(co, "user"));

            // Media sit beside "content" in the activity object, under "extraContent". Audio and
            // video stay null unless their keys are present, while the images list is filled from
            // the parser's result on every call.
            JSONObject eo = SafeJson.optJsonObject(jo, "extraContent");
            images.addAll(ImageParser.parseImages(SafeJson.optJsonArray(eo, "images")));
            if(eo.has("audio")) {
                this.audio = AudioParser.parseAudio(SafeJson.optJsonObject(eo, "audio"));
            }
            if (eo.has("video")) {
                this.video = VideoParser.parseVideo(SafeJson.optJsonObject(eo, "video"));
            }
        }

        public long getRecordId() {
            return recordId;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getTag() {
            return tag;
        }

        public String getContent() {
            return content;
        }

        public User getUser() {
            return user;
        }

        public List<Image> getImages() {
            return images;
        }

        public Audio getAudio() {
            return audio;
        }

        public Video getVideo() {
            return video;
        }
    }

    public static class Comment implements Serializable {

        private long id;
        private String content;
        private User sender;
        private User receiver;

        /**
         * Builds a comment from one element of the comments array; the id is read from the
         * "commentId" key.
         */
        public Comment(JSONObject jo) {
            this.id = SafeJson.optLongOrMinusOne(jo, "commentId");
            this.content = SafeJson.optStringOrEmpty(jo, "content");
            this.sender = UserParser.parse(SafeJson.optJsonObject(jo, "sender"));
            this.receiver = UserParser.parse(SafeJson.optJsonObject(jo, "receiver"));
        }

        public Comment(long id, String content, User sender, User receiver) {
            this.id = id;
            this.content = content;
            this.sender = sender;
            this.receiver = receiver;
        }

        public String getContent() {
            return content;
        }

        public User getSender() {
            return sender;
        }

        public User getReceiver() {
            return receiver;
        }

        public long getId() {
            return id;
        }

        /**
         * Only the sender can delete a comment; a null sender yields false.
         */
        public boolean canDelete() {
            return sender != null && StringUtils.equals(sender.getId(), Myself.get().getUserId());
        }
    }
}
