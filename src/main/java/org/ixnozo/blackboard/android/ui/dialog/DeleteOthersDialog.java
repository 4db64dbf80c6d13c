/*
 * Bottom sheet with two actions and a cancel row for a comment, with behavior that depends on
 * actionType. For type 3 the rows are relabelled and act on a message id, taken from the comment
 * when it has a non-blank one and otherwise from the messageId field. For other types they act on
 * the comment and its author and do nothing when either is missing. Each row click arrives through
 * a small listener class, runs its action through the presenter or EditReasonActivity, then
 * dismisses.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.model.Comment;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.growth.activity.EditReasonActivity;
import org.ixnozo.blackboard.android.features.growth.presenter.BaseGrowthPresenter;
import org.ixnozo.blackboard.android.utils.ScreenUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

public class DeleteOthersDialog extends AlertDialog {

    private Context context;
    private TextView titleView1, titleView2, cancelView;
    private BaseGrowthPresenter presenter;
    private Comment comment;
    /**
     * Fallback id used when the comment has no usable message id.
     */
    private String messageId;
    private int actionType;

    public DeleteOthersDialog(Context context, Comment comment, BaseGrowthPresenter presenter, int actionType) {
        super(context, R.style.dialog_share);
        this.context = context;
        this.comment = comment;
        this.presenter = presenter;
        this.actionType = actionType;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete_others);

        initViews();
    }

    /**
     * Changes which comment later clicks act on. The labels do not depend on it.
     */
    public void setComment(Comment comment) {
        this.comment = comment;
    }

    @Override
    public void show() {
        super.show();


        // Labels are refreshed after super.show(), which on the first show runs onCreate and
        // creates the views.
        updateTexts();
    }

    private void initViews() {
        titleView1 = findViewById(R.id.tv_title1);
        titleView2 = findViewById(R.id.tv_title2);
        cancelView = findViewById(R.id.tv_cancel);

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (ScreenUtils.getScreenWidth(context)); // 设置宽度;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);

        updateTexts();

        titleView1.setOnClickListener(new DeleteOthersFirstListener(this));
        titleView2.setOnClickListener(new DeleteOthersSecondListener(this));
        cancelView.setOnClickListener(new DeleteOthersThirdListener(this));
    }

    final void onPrimaryClick(View view) {
        // For type 3 nothing is sent when no message id is available, but the dialog still closes.
        if (actionType == 3) {
            // The presenter receives the id with a null second argument.
            String id = null != comment && StringHelper.isNotBlank(comment.getMessageId()) ? comment.getMessageId() : messageId;
            if (StringHelper.isNotBlank(id))
                presenter.onCommentUpdated(id, null);
        } else {
            if (null != comment && null != comment.getAuthor()) {
                // The reporter is the current user from Myself, and the first row view goes along
                // as the last argument.
                presenter.reportComment(comment.getId(), Myself.get().getUserId(), comment.getAuthor().getId(), null, titleView1);
            }
        }
        dismiss();
    }

    final void onEditReasonClick(View view) {
        if (actionType == 3) {
            // Type 3 starts the editor with null comment and author ids and only the message id.
            EditReasonActivity.start(context, actionType, null, Myself.get().getUserId(), null,
                    null != comment && StringHelper.isNotBlank(comment.getMessageId()) ? comment.getMessageId() : messageId);
        } else {
            // Here the fallback applies when the comment's message id is null, not when it is
            // blank as in type 3.
            if (null != comment && null != comment.getAuthor())
                EditReasonActivity.start(context, actionType, comment.getId(), Myself.get().getUserId(),
                        comment.getAuthor().getId(), comment.getMessageId() != null ? comment.getMessageId() : messageId);
        }
        dismiss();
    }

    final void onCancelClick(View view) {
        dismiss();
    }

    private void updateTexts() {
        // Other types keep the texts from the layout.
        if (actionType == 3) {
            titleView1.setText(context.getResources().getString(R.string.abandon_chat_speak));
            titleView2.setText(context.getResources().getString(R.string.abandon_chat_speak_message));
        }
    }
}
