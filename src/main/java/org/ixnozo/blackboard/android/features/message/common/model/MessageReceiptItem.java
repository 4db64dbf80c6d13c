/*
 * Holds one row of a message receipt list: its position, read state, title, content and personal
 * receipt response, plus optional homework mark data. The five-argument constructor leaves the
 * mark type INVALID, both counts at zero and isMarked false. The nine-argument constructor
 * delegates to it and then overwrites those fields. After construction only user can change.
 */
package org.ixnozo.blackboard.android.features.message.common.model;

import com.ixravel.logic.http.response.MessageReceiptPersonalResponse;
import com.ixravel.logic.model.HomeworkResultMark;
import com.ixravel.logic.model.User;

public class MessageReceiptItem {
    public MessageReceiptItem(int index, boolean isRead, String title, String content, MessageReceiptPersonalResponse receipt) {
        this.index = index;
        this.isRead = isRead;
        this.title = title;
        this.content = content;
        this.receipt = receipt;
    }

    /**
     * Delegates first so the shared fields are set by one path, then fills the mark fields; a null
     * markType here replaces the INVALID default with null.
     */
    public MessageReceiptItem(int index, boolean isRead, String title, String content, MessageReceiptPersonalResponse receipt, HomeworkResultMark.Type markType, int readCount, int totalCount,boolean isMarked) {
        this(index, isRead, title, content,receipt);
        this.markType = markType;
        this.readCount = readCount;
        this.totalCount = totalCount;
        this.isMarked = isMarked;
    }

    private String title;
    private String content;
    private boolean isRead;
    private int index;
    private boolean isMarked = false;
    /**
     * Neither constructor sets this, so it stays null until setUser is called.
     */
    private User user;
    private int readCount;
    private int totalCount;
    private MessageReceiptPersonalResponse receipt;
    /**
     * Stays INVALID for items built with the short constructor, which lets callers tell unmarked
     * rows apart without a null check.
     */
    private HomeworkResultMark.Type markType = HomeworkResultMark.Type.INVALID;

    public String getTitle() {
        return title;
    }

    /**
     * Returns the title field; no separate child name is stored.
     */
    public String getChildName() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public boolean isRead() {
        return isRead;
    }

    public int getIndex() {
        return index;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public MessageReceiptPersonalResponse getReceipt() {
        return receipt;
    }

    public HomeworkResultMark.Type getMarkType() {
        return markType;
    }

    public int getReadCount() {
        return readCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public boolean isMarked() {
        return isMarked;
    }
}
