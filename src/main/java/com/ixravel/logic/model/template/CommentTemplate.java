package com.ixravel.logic.model.template;

import com.ixravel.logic.entity.Myself;

import java.io.Serializable;

/**
 * A quick-review phrase of the user's own, per kind of item it is used on. Type travels as the
 * Type name; deleteFlag 1 marks a template removed from the list.
 */
public class CommentTemplate implements Serializable {

    /** Where the templates are offered. */
    public enum Type {
        HOMEWORK, PUNCHCARD, ACTIVITY, DISCUSS
    }

    private String id = "";
    private String createRole = "";
    private String type = "";
    private String comment = "";
    private int deleteFlag;

    /** A new homework template by the current user, not yet saved (empty id). */
    public static CommentTemplate createAddHomeworkTemplate(String comment) {
        CommentTemplate template = new CommentTemplate();
        template.setType(Type.HOMEWORK.name());
        template.setCreateRole(Myself.get().getRole().name());
        template.setComment(comment);
        return template;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreateRole() {
        return createRole;
    }

    public void setCreateRole(String createRole) {
        this.createRole = createRole;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }
}
