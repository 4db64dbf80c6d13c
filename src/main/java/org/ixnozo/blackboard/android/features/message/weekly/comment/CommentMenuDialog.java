/*
 * Builds the menu for a growth-activity comment, with a copy entry on every menu and a delete
 * entry only when allowed. Each entry is wired to a small listener class that calls back into the
 * static copy routine or the instance delete routine. Delete passes the comment id and the
 * activity id stored at construction to the helper given by setHelper.
 */
package org.ixnozo.blackboard.android.features.message.weekly.comment;

import android.view.View;

import com.common.module.view.ToastUtils;
import com.ixravel.logic.model.growth.GrowthActivity;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.features.growth.presenter.BaseGrowthPresenter;
import org.ixnozo.blackboard.android.ui.dialog.menu.MenuProvider;
import org.ixnozo.blackboard.android.utils.ClipboardUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

public class CommentMenuDialog extends MenuProvider<GrowthActivity.Comment> {
    private BaseGrowthPresenter helper;

    private long activityId;

    private boolean allowDelete;

    public CommentMenuDialog(long activityId, boolean allowDelete){
        this.activityId = activityId;
        this.allowDelete = allowDelete;

    }

    public void setHelper(BaseGrowthPresenter helper) {
        this.helper = helper;
    }

    @Override
    public List<MenuItem> getItems() {
        List<MenuItem> items = new ArrayList<>();

        items.add(createCopyItem(model));

        // Either flag is enough: the flag passed at construction or the comment's own canDelete
        // permission.
        if (allowDelete||model.canDelete()) {
            items.add(createDeleteItem());
        }

        return items;
    }

    private MenuItem createCopyItem(GrowthActivity.Comment comment) {
        MenuItem copyItem = new MenuItem();
        copyItem.setResId(R.string.msg_copy);
        // The listener captures the comment as it is when the menu is built, not the model at
        // click time.
        copyItem.setListener(new CopyClickListener(comment));
        return copyItem;
    }
    /**
     * Empty content only shows a toast and leaves the clipboard untouched.
     */
    static final void onCopyClick(GrowthActivity.Comment comment, View v){
        if (StringHelper.isEmpty(comment.getContent())) {
            ToastUtils.show(R.string.message_copy_none);
        } else {
            ClipboardUtils.copyText(MainApplication.context, comment.getContent());
            ToastUtils.show(R.string.message_copy_successful);
        }
    }

    private MenuItem createDeleteItem() {
        MenuItem deleteItem = new MenuItem();
        deleteItem.setResId(R.string.delete);
        deleteItem.setListener(new DeleteClickListener(this));

        return deleteItem;
    }
    /**
     * setHelper must have been called before this runs, since helper is dereferenced without a
     * check.
     */
    final void onDeleteClick(View v){
        helper.updateProgress(model.getId(), activityId);
    }
}
