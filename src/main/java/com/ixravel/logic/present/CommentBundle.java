/*
 * Holds either a comment count, a single growth-record comment or a single user draft message,
 * chosen by which constructor is used. Only the state passed in is filled; the other lists stay
 * empty and the count stays zero unless the int constructor is used.
 */
package com.ixravel.logic.present;

import com.ixravel.logic.model.User;
import com.ixravel.logic.model.growth.GrowthRecordComment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommentBundle {

    private List<GrowthRecordComment> growthComments;
    private List<UserMessage> drafts;
    private int count;

    public CommentBundle(int count) {
        this.growthComments = new ArrayList<>();
        this.drafts = new ArrayList<>();
        this.count = 0;
        // Overwrites the zero set just above, so getCount() returns exactly the value passed in.
        this.count = count;
    }

    public CommentBundle(GrowthRecordComment comment) {
        this.growthComments = new ArrayList<>();
        this.drafts = new ArrayList<>();
        this.count = 0;
        // Arrays.asList returns a fixed-size list, so add or remove on getGrowthComments() throws
        // UnsupportedOperationException.
        this.growthComments = Arrays.asList(comment);
    }

    public CommentBundle(UserMessage message) {
        this.growthComments = new ArrayList<>();
        this.drafts = new ArrayList<>();
        this.count = 0;
        // Same fixed-size rule applies to getDrafts() for a bundle built from a message.
        this.drafts = Arrays.asList(message);
    }

    public int getCount() {
        return count;
    }

    public List<GrowthRecordComment> getGrowthComments() {
        return this.growthComments;
    }

    public List<UserMessage> getDrafts() { return this.drafts; }

    /**
     * Pairs the author with the text of a draft message.
     */
    public static class UserMessage {
        private User user;
        private String text;

        public UserMessage(User user, String text) {
            this.user = user;
            this.text = text;
        }

        public User getUser() { return user; }

        public String getText() {
            return text;
        }
    }
}
