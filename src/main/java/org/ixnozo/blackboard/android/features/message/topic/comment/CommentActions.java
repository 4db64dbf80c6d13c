/*
 * Turns a list of comments into CommentItem rows, each carrying a MenuProvider whose entries are
 * built only when getItems is called. The copy entry is always present; the delete entry is added
 * only when the signed-in user matches currentUserId or the comment's author. Each entry gets a
 * listener object that calls back into this class: copy goes to the static copyContent, and delete
 * goes to onActionClick, which forwards the comment to the delete or reply callback given at
 * construction.
 */
package org.ixnozo.blackboard.android.features.message.topic.comment;

import android.view.View;

import com.common.module.view.ToastHelper.ToastUtils;
import com.ixravel.coremedia.core.Starter;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.model.Comment;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.ItemCallback;
import org.ixnozo.blackboard.android.features.message.topic.item2.CommentItem;
import org.ixnozo.blackboard.android.ui.dialog.menu.MenuProvider;
import org.ixnozo.blackboard.android.utils.ClipboardUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

public class CommentActions {

    private String currentUserId;
    private ItemCallback<Comment> deleteListener, replyListener;

    public CommentActions(String currentUserId,
                          ItemCallback<Comment> deleteListener,
                          ItemCallback<Comment> replyListener) {
        this.currentUserId = currentUserId;
        this.deleteListener = deleteListener;
        this.replyListener = replyListener;
    }

    /**
     * Keeps input order with one item per comment; a null list throws on iteration.
     */
    public List<CommentItem> buildItems(List<Comment> commentList) {
        List<CommentItem> commentItems = new ArrayList<>();
        for (Comment comment : commentList) {
            commentItems.add(buildItem(comment));
        }
        return commentItems;
    }

    private CommentItem buildItem(Comment comment) {
        final CommentItem item = new CommentItem(comment);
        MenuProvider<Comment> actionMenu = new MenuProvider<Comment>() {

            @Override
            public List<MenuProvider.MenuItem> getItems() {
                // Both entries are rebuilt on every getItems call, so the signed-in user id from
                // Myself is read again each time the menu is shown.
                MenuItem copy = createCopyAction(item.getComment());
                MenuItem delete = createDeleteAction(item.getComment());

                String myId = Myself.get().getUserId();
                List<MenuItem> menuItems = new ArrayList<MenuItem>();
                menuItems.add(copy);
                // Example: with currentUserId "u1", a signed-in user "u1" sees delete on every
                // comment that has an author, while "u2" sees it only on comments written by "u2";
                // a comment without an author shows copy only.
                if (item.getComment() != null && item.getComment().getAuthor() != null
                        && (myId.equals(currentUserId) || myId.equals(item.getComment().getAuthor().getId()))) {
                    menuItems.add(delete);
                }
                return menuItems;
            }
        };
        item.setActionMenu(actionMenu);
        return item;
    }

    /**
     * 创建删除选项
     */
    private MenuProvider.MenuItem createDeleteAction(Comment comment) {
        MenuProvider.MenuItem menuItem = new MenuProvider.MenuItem();
        // deletable is true only when the signed-in user wrote the comment; it selects the label
        // and is carried by the listener as the isOwnComment flag.
        boolean deletable = comment != null && comment.getAuthor() != null
                && comment.getAuthor().getId().equals(Myself.get().getUserId());
        if (deletable) {
            menuItem.setResId(R.string.msg_delete);
        } else {
            menuItem.setResId(R.string.delete);
        }
        menuItem.setListener(new ActionClickListener(this, deletable, comment));
        return menuItem;
    }

    /**
     * Both callbacks are optional; when the chosen one is null the click does nothing.
     */
    final void onActionClick(boolean isOwnTid, Comment comment, View v) {
        if (isOwnTid) {
            if (deleteListener != null) {
                deleteListener.accept(comment);
            }
        } else {
            if (replyListener != null) {
                replyListener.accept(comment);
            }
        }
    }

    /**
     * 创建复制操作
     */
    private MenuProvider.MenuItem createCopyAction(final Comment comment) {
        MenuProvider.MenuItem menuItem = new MenuProvider.MenuItem();
        menuItem.setResId(R.string.msg_copy);
        menuItem.setListener(new CopyClickListener(comment));
        return menuItem;
    }

    /**
     * Empty content shows the "copy none" toast and leaves the clipboard untouched; otherwise the
     * text goes to the clipboard through the app context from Starter.
     */
    final static void copyContent(Comment comment, View view) {
        if (StringHelper.isEmpty(comment.getContent())) {
            ToastUtils.show(R.string.message_copy_none);
            return;
        }
        ClipboardUtils.copy(Starter.getContext(), comment.getContent());
        ToastUtils.show(R.string.message_copy_successful);
    }
}
