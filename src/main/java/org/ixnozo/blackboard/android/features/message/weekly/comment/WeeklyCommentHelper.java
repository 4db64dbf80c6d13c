/*
 * Adapts the shared growth presenter to weekly comments. It turns GrowthActivity.Comment items
 * into the generic Comment model and deletes comments through GrowthActivityFacade. A successful
 * delete posts an RxBus event so other screens can drop the comment. The other base-class
 * callbacks do nothing here, and checkEnabled returns false.
 */
package org.ixnozo.blackboard.android.features.message.weekly.comment;

import android.content.Context;
import android.view.View;

import com.common.module.rx.RxBusUtils;
import com.common.module.view.ToastUtils;
import com.ixravel.commons.Logger2;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.facade.GrowthActivityFacade;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.model.Comment;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.growth.GrowthActivity;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.growth.presenter.BaseGrowthPresenter;
import org.ixnozo.blackboard.android.model.CommentEvent;

public class WeeklyCommentHelper extends BaseGrowthPresenter {

    public WeeklyCommentHelper(Context mContext, String notifyKey, boolean isPlay) {
        super(mContext, notifyKey, isPlay);
    }

    @Override
    public List<Comment> convertComments(List commentList) {
        List<Comment> comments = new ArrayList<>();
        // Only the first element is checked; a list whose first element is already a Comment is
        // returned unchanged, with no copy.
        if (commentList != null && commentList.size() > 0 && commentList.get(0) instanceof Comment)
            return commentList;
        else {
            if (commentList != null && commentList.size() > 0) {
                // Every element here must be a GrowthActivity.Comment, since each one is cast
                // without a check.
                for (int i = 0; i < commentList.size(); i++) {
                    GrowthActivity.Comment itemComment = (GrowthActivity.Comment) commentList.get(i);
                    Comment comment = new Comment();
                    // Sender and receiver are copied field by field into new User objects; a null
                    // sender leaves the author unset and a null receiver leaves the target unset.
                    User sender = null;
                    if (itemComment.getSender() != null) {
                        sender = new User();
                        sender.setDisplayName(itemComment.getSender().getRealname());
                        sender.setId(itemComment.getSender().getId());
                        sender.setAvatar(itemComment.getSender().getAvatar());
                    }
                    if (itemComment.getReceiver() != null) {
                        User target = new User();
                        target.setDisplayName(itemComment.getReceiver().getRealname());
                        target.setId(itemComment.getReceiver().getId());
                        target.setAvatar(itemComment.getReceiver().getAvatar());

                        comment.setTarget(target);
                    }

                    if (sender != null) {
                        comment.setAuthor(sender);
                    }
                    // The numeric id becomes a string, so an id of 42 is stored as "42".
                    comment.setId(itemComment.getId() + "");

                    comment.setContent(itemComment.getContent());
                    comments.add(comment);
                }
            }
        }

        // Null or empty input gives a new empty list.
        return comments;
    }

    @Override
    public void updateProgress(long commentId, long activityId) {
        //评论删除
        try {
            // The delete runs asynchronously. On a successful response the toast is shown and the
            // event carries both ids. On failure only the failure toast appears.
            GrowthActivityFacade.getInstance().deleteComment(commentId, activityId).subscribe(new ValueListener.Base() {
                @Override
                public void onValue(Object value) {
                    BooleanResponse response = (BooleanResponse) value;
                    if (response.isSuccessful()) {
                        ToastUtils.show(R.string.common_delete_success);
                        RxBusUtils.postEvent("DELETE_ACTIVITY_COMMENT", new CommentEvent(commentId, activityId));
                    } else {
                        ToastUtils.show(R.string.common_delete_failure);
                    }
                }
            });
        } catch (NumberFormatException e) {
            Logger2.logStackTrace(e);
        }
    }

    @Override
    public boolean checkEnabled(ResultCallback2 resultCallback2) {
        // Returns false on every call and never uses the callback.
        return false;
    }

    @Override
    public void deleteComment(String id) {

    }

    @Override
    public void onCommentUpdated(String notifyKey, String id) {

    }

    @Override
    public void setSelected(String id, String content, boolean preViewMode) {

    }

    @Override
    public void reportComment(String messageId, String commentId, String recordId, String receiverId, View shareView) {

    }
}
