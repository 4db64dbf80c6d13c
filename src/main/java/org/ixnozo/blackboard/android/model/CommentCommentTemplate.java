/*
 * Wraps a CommentTemplate as an adapter list item whose item type picks its layout. Some items
 * carry only a view type, such as an add-custom entry. newList wraps raw templates as content
 * items, and filter turns wrapped items back into templates, dropping add-custom entries. The
 * reported type is the stored one, except that a wrapped template with deleteFlag 1 forces
 * VIEW_TYPE_DELETE.
 */
package org.ixnozo.blackboard.android.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ixravel.logic.model.template.CommentTemplate;

import java.util.ArrayList;
import java.util.List;

public class CommentCommentTemplate implements MultiItemEntity {


    public static int VIEW_TYPE_CONTENT = 1;
    public static int VIEW_TYPE_ADD_CUSTOM =2;
    public static int VIEW_TYPE_DELETE = -1;
    private CommentTemplate commentTemplate;
    private int viewType = VIEW_TYPE_CONTENT;

    /**
     * Used for items with no template, for example an entry built with VIEW_TYPE_ADD_CUSTOM.
     */
    public CommentCommentTemplate(int viewType) {
        this.viewType = viewType;
    }

    public CommentCommentTemplate(CommentTemplate commentTemplate) {
        this.commentTemplate = commentTemplate;
    }

    public CommentCommentTemplate(CommentTemplate commentTemplate, int viewType) {
        this.commentTemplate = commentTemplate;
        this.viewType = viewType;
    }

    public CommentTemplate getCommentTemplate() {
        return commentTemplate;
    }

    public void setCommentTemplate(CommentTemplate commentTemplate) {
        this.commentTemplate = commentTemplate;
    }

    public int getViewType() {
        // The delete type is written into the field, so it remains even if the template is later
        // swapped for one without the flag, until setViewType stores a new value.
        if (null!=commentTemplate&&commentTemplate.getDeleteFlag() == 1) {
           viewType = VIEW_TYPE_DELETE;
        }
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Returns the same type as getViewType, so a template with deleteFlag 1 shows
     * VIEW_TYPE_DELETE.
     */
    @Override
    public int getItemType() {
        return getViewType();
    }

    public static ArrayList<CommentCommentTemplate> newList(List<CommentTemplate> list) {
        // A null input gives an empty list instead of null, so callers can iterate without a
        // check.
        if(list==null){
            return new ArrayList<CommentCommentTemplate>();
        }
        ArrayList<CommentCommentTemplate> commentCommentTemplates= new ArrayList<CommentCommentTemplate>();
        for (int i = 0; i < list.size(); i++) {
            commentCommentTemplates.add(new CommentCommentTemplate(list.get(i)));
        }
        return commentCommentTemplates;
    }

    public static ArrayList<CommentTemplate> filter(List<CommentCommentTemplate> list) {
        if(list==null){
            return new ArrayList<CommentTemplate>();
        }
        ArrayList<CommentTemplate> commentTemplates= new ArrayList<CommentTemplate>();
        for (int i = 0; i < list.size(); i++) {
            // Goes through getViewType, so deleted templates are kept and only add-custom entries
            // are skipped: [content, add-custom, deleted] yields two templates.
            if(list.get(i).getViewType()!=VIEW_TYPE_ADD_CUSTOM){
                commentTemplates.add(list.get(i).commentTemplate);
            }
        }
        return commentTemplates;
    }
}
