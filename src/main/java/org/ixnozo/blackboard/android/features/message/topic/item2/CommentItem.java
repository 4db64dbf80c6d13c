/*
 * Adapter row model that wraps one Comment together with the action menu that CommentActions
 * attaches after construction; the menu stays null until setActionMenu is called.
 */
package org.ixnozo.blackboard.android.features.message.topic.item2;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ixravel.logic.model.Comment;

import org.ixnozo.blackboard.android.ui.dialog.menu.MenuProvider;

public class CommentItem implements MultiItemEntity {

    private Comment comment;
    private MenuProvider<Comment> actionMenu;

    public CommentItem(Comment comment) {
        this.comment = comment;
    }

    public Comment getComment() {
        return comment;
    }


    @Override
    public int getItemType() {
        // Row type is 1 for comments with audio and 2 for all others; a null comment throws here.
        if (comment.getAudio() != null) {
            return 1;
        }
        return 2;
    }

    public MenuProvider<Comment> getActionMenu() {
        return actionMenu;
    }

    public void setActionMenu(MenuProvider<Comment> actionMenu) {
        this.actionMenu = actionMenu;
    }

}
