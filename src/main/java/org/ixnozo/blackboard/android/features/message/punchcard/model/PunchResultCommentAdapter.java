/*
 * Acts as the comment presenter for one punch result, implementing only deleting and converting
 * comments; the progress, update, report and selection hooks do nothing, and checkEnabled always
 * returns false. Deleting sends the comment id and the result id to the punch card facade. A
 * non-empty list of removed ids shows a success notice and posts a removal event, and any other
 * reply shows a failure notice. convertComments turns CommentData items into Comment objects.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.model;

import android.content.Context;
import android.view.View;

import com.common.module.rx.RxBusUtils;
import com.common.module.view.ToastUtils;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.facade.PunchCardFacade;
import com.ixravel.logic.model.Comment;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.punch.CommentData;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.growth.presenter.BaseGrowthPresenter;
import org.ixnozo.blackboard.android.model.RemoveCommentEvent;

public class PunchResultCommentAdapter extends BaseGrowthPresenter<CommentData> {

    /**
     * Result the comments belong to, sent with every delete request alongside the comment id.
     */
    private String resultId;

    public PunchResultCommentAdapter(Context context, String recordId, String resultId, boolean enable) {
        super(context, recordId, enable);
        this.resultId = resultId;
    }

    @Override
    public boolean checkEnabled(ResultCallback2 callback2) {
        return false;
    }

    @Override
    public void updateProgress(long now, long total) {

    }

    @Override
    public void deleteComment(String id) {
        PunchCardFacade.getInstance().removeComments(id, resultId).subscribe(new ValueListener.Base() {
            @Override
            public void onValue(Object object) {
                handleResult((List<String>) object);
            }

            public void handleResult(List<String> ids) {
                // A null or empty id list counts as failure, so no removal event is posted in that
                // case.
                if (ids != null && !ids.isEmpty()) {

                    ToastUtils.show(R.string.common_success);

                    // Subscribers to this event name receive the removed ids together with the
                    // recordId field.
                    RxBusUtils.postEvent("REMOVE_PUNCH_RESULT_COMMENT", new RemoveCommentEvent(ids, recordId));

                } else {
                    ToastUtils.show(R.string.common_failure);
                }
            }
        });
    }

    @Override
    public void onCommentUpdated(String commentId, String audioId) {

    }

    @Override
    public void reportComment(String type, String reason, String extra, String content,
                              View view) {

    }


    @Override
    public void setSelected(String commentId, String content, boolean selected) {

    }

    @Override
    public List<Comment> convertComments(List object) {
        List<Comment> comments = new ArrayList<>();
        if (object != null && !object.isEmpty()) {
            // Only the first element is checked: if it is already a Comment, the input list is
            // returned as is; otherwise every element is cast to CommentData.
            if (object.get(0) instanceof Comment) {
                return object;
            }
            for (int i = 0; i < object.size(); i++) {
                CommentData o = (CommentData) object.get(i);
                Comment comment = new Comment();
                comment.setAudio(o.getComment().getAudio());
                // The author is left unset when there is no sender, and the reply target is set
                // only when a replied-to user exists.
                User author = null;
                if (o.getSender() != null) {
                    author = new User();
                    author.setDisplayName(o.getSender().getDisplayName());
                    author.setId(o.getSender().getId());
                    author.setAvatar(o.getSender().getAvatar());
                }

                if (o.getBeReplyUser() != null) {
                    User target = new User();
                    target.setDisplayName(o.getBeReplyUser().getDisplayName());
                    target.setId(o.getBeReplyUser().getId());
                    target.setAvatar(o.getBeReplyUser().getAvatar());
                    comment.setTarget(target);
                }

                if (author != null)
                    comment.setAuthor(author);
                // String concatenation turns the id into its text form, e.g. 42 becomes "42"; a
                // null id would become "null".
                comment.setId(o.getComment().getId() + "");
                comment.setContent(o.getComment().getContent());
                comments.add(comment);
            }
        }
        return comments;
    }
}
