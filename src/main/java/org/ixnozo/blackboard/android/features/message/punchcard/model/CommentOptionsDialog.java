/*
 * Builds the option menu for one comment: a copy item always comes first, and a delete item
 * follows when the dialog was built with delete rights or the comment was sent by the current
 * user. Each item carries a click listener that calls back into this class: copying reads the
 * comment text, and deleting asks the presenter set through setPresenter to remove the comment by
 * its id. The presenter must be set before a delete item is clicked, since deleteComment calls it
 * directly.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.model;

import android.view.View;

import com.common.module.view.ToastUtils;
import com.ixravel.commons.StringUtils;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.model.punch.CommentData;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.features.growth.presenter.BaseGrowthPresenter;
import org.ixnozo.blackboard.android.ui.dialog.menu.MenuProvider;
import org.ixnozo.blackboard.android.utils.ClipboardUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

public class CommentOptionsDialog extends MenuProvider<CommentData> {

    private BaseGrowthPresenter presenter;

    private boolean canDelete;

    public CommentOptionsDialog(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public void setPresenter(BaseGrowthPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public List<MenuItem> getItems() {
        List<MenuItem> options = new ArrayList<>();
        options.add(createCopyOption(model));
        // A comment with no sender is never counted as the user's own; the ids are compared
        // null-safely.
        boolean isMine = model.getSender() != null
                && StringUtils.equalsNullSafe(Myself.get().getUserId(), model.getSender().getId());
        if (canDelete || isMine) {
            options.add(createDeleteOption(isMine));
        }
        return options;
    }

    private MenuItem createCopyOption(final CommentData comment) {
        MenuItem copyOption = new MenuItem();
        copyOption.setResId(R.string.msg_copy);
        copyOption.setListener(new CopyClickListener(comment));
        return copyOption;
    }

    /**
     * Static so the copy listener can call it without a dialog instance; empty content shows a
     * notice instead of copying.
     */
    static final void copyComment(CommentData comment, View v) {
        if (StringHelper.isEmpty(comment.getComment().getContent())) {
            ToastUtils.show(R.string.message_copy_none);
        } else {
            String text = comment.getComment().getContent();
            ClipboardUtils.copy(MainApplication.context, text);
            ToastUtils.show(R.string.message_copy_successful);
        }
    }

    private MenuItem createDeleteOption(boolean isMine) {
        MenuItem deleteOption = new MenuItem();
        // The same delete action is labelled withdraw on the user's own comment and delete on
        // anyone else's.
        deleteOption.setResId(isMine ? R.string.common_withdraw : R.string.delete);
        deleteOption.setListener(new DeleteClickListener(this));
        return deleteOption;
    }

    final void deleteComment(View v) {
        presenter.deleteComment(model.getComment().getId());
    }

}
