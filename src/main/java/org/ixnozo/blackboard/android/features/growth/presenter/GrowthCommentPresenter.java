/*
 * Handles comments on one growth record through GrowthRecordFacade. It deletes comments, reports
 * comments or records through a delete-reason request, checks whether the signed-in user may
 * delete, converts server comments into Comment objects, and sends new comments. Results arrive
 * asynchronously through ValueListener subscriptions. On success, the delete and report paths
 * announce the change with a sticky EventBus BusEvent, add an RxBus notification for comment
 * removals, and then show a toast. The record id given at construction is used by every request
 * and event except deleteRecord.
 */
package org.ixnozo.blackboard.android.features.growth.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ixravel.core.observable.Observable;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.GrowthRecordFacade;
import com.ixravel.logic.http.request.DeleteReasonRequest;
import com.ixravel.logic.http.request.growth.GrowthCommentRequest;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Comment;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.growth.GrowthRecordComment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.event.BusEvent;
import com.common.module.rx.RxBusUtils;
import com.common.module.view.ToastHelper;

/**
 * Growth comment presenter
 */
public class GrowthCommentPresenter extends BaseGrowthPresenter<GrowthRecordComment> {

    /**
     * Chooses the path in submitComment: when true, the facade upload is skipped. It is set
     * through setMockMode and is false by default.
     */
    private boolean mockMode;

    public GrowthCommentPresenter(Context context, String recordId, boolean enabled) {
        super(context, recordId, enabled);
    }

    @Override
    public void setSelected(String keyword, String commentId, boolean select) {

    }

    @Override
    public void reportComment(String categoryId, String contentId, String reason, String detail, View progressView) {
        // Reports a comment by sending a delete-reason request typed GROWTH_COMMENT. That type
        // string selects the comment branch in sendDeleteRequest's success handler.
        sendDeleteRequest(new DeleteReasonRequest(categoryId, "GROWTH_COMMENT", contentId, reason, detail));
    }

    @Override
    public void onCommentUpdated(String commentId, String content) {
    }

    @Override
    public void deleteComment(String commentId) {
        // Deletes a comment on the server. Only a successful BooleanResponse triggers the events
        // and the success toast; a non-successful response produces nothing.
        GrowthRecordFacade.getInstance().deleteComment(String.valueOf(commentId)).subscribe(new ValueListener.ValueListenerBase() {
            @Override
            public void onValue(Object value) {
                handleResponse((BooleanResponse) value);
            }

            public void handleResponse(BooleanResponse response) {
                if (response.isSuccessful()) {
                    // Type 11 matches the type sendDeleteRequest uses for comment removals, so
                    // both removal paths produce the same event shape. The payload carries the
                    // comment id and this presenter's record id.
                    BusEvent event =new BusEvent();
                    event.setType(11);
                    GrowthRecordComment growthRecordComment = new GrowthRecordComment();
                    growthRecordComment.setCommentId(String.valueOf(commentId));
                    growthRecordComment.setRecordId(recordId);
                    event.setData(growthRecordComment);
                    // Sticky posting keeps the event available to subscribers that register after
                    // it was posted.
                    EventBus.getDefault().postSticky(event);
                    RxBusUtils.postEvent("NOTIFY_REMOVE_GROWTH_COMMENT_SUCCESS", growthRecordComment);
                    ToastHelper.ToastUtils.show(R.string.common_success);


                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                // Errors show the generic failure toast after the base listener's own handling.
                ToastHelper.ToastUtils.show(R.string.common_failure);
            }
        });
    }


    @Override
    public void updateProgress(long total, long current) {
    }




    @Override
    public boolean checkEnabled(final ResultCallback2 callback) {
        // An enabled presenter returns true at once without calling the callback. Callers must
        // treat a true return as final, and otherwise wait for the callback.
        if (super.checkEnabled(callback))
            return true;
        // Permission is asked for the signed-in user's id against this presenter's record.
        String createBy = Myself.get().getUserId();

        GrowthRecordFacade.getInstance().checkDeletePermission(createBy, recordId).subscribe(new ValueListener.ValueListenerBase() {
            @Override
            public void onValue(Object value) {
                handleResult((Boolean) value);
            }

            public void handleResult(Boolean enabled) {
                if (callback != null)
                    callback.onResult(enabled);
            }

            @Override
            public void onError(Throwable throwable) {
                // A failed check reports false to the callback, so errors read as no permission.
                super.onError(throwable);
                if (callback != null)
                    callback.onResult(false);
            }
        });

        // False here only means the answer is still pending, not that permission was denied.
        return false;
    }


    private void sendDeleteRequest(DeleteReasonRequest request) {
        // Shared by reportComment and deleteRecord. The request's type string decides which event
        // and toast follow a successful response.
        GrowthRecordFacade.getInstance().deleteParentRecord(request).subscribe(new ValueListener.ValueListenerBase() {
            @Override
            public void onValue(Object value) {
                handleResponse((BooleanResponse) value);
            }


            // Events are posted here only when the response is successful.
            public void handleResponse(BooleanResponse response) {
                if (response == null || !response.isSuccessful())
                    return;

                BusEvent event=new BusEvent();
                // Comment branch: event type 11 carrying a GrowthRecordComment with this
                // presenter's record id and the request's record id as comment id, plus the RxBus
                // removal notification and a delete toast.
                if(request.getType()=="GROWTH_COMMENT"){
                    event.setType(11);
                    GrowthRecordComment growthRecordComment = new GrowthRecordComment();


                    growthRecordComment.setRecordId(recordId);
                    growthRecordComment.setCommentId(request.getRecordId());
                    event.setData(growthRecordComment);
                    RxBusUtils.postEvent("NOTIFY_REMOVE_GROWTH_COMMENT_SUCCESS", growthRecordComment);
                    ToastHelper.ToastUtils.show(R.string.delete_comment_success);
                }else{
                    // Any other type, such as GROWTH_RECORD from deleteRecord, posts type 12 with
                    // the bare id string and the shield-success toast.
                    event.setType(12);
                    event.setData(request.getRecordId());
                    ToastHelper.ToastUtils.show(R.string.common_shield_success);
                }
                // Both branches end here, so each successful response leads to one sticky event.
                EventBus.getDefault().postSticky(event);
            }

        });
    }

    public void setMockMode(boolean mockMode) {
        this.mockMode = mockMode;
    }

    /**
     * The recordId parameter shadows the field, so the record removed here can differ from the
     * presenter's own record.
     */
    public void deleteRecord(String createBy, String recordId, String reason, String detail){
        sendDeleteRequest(new DeleteReasonRequest(createBy, "GROWTH_RECORD", recordId, reason, detail));
    }



    @Override
    public List<Comment> convertComments(List growthRecordComments) {
        // Null or empty input yields a fresh empty list, so callers never get null back.
        List<Comment> comments = new ArrayList<>();
        if (growthRecordComments == null || growthRecordComments.size() <= 0)
            return comments;
        // Only the first element is inspected. If it is already a Comment, the same list object is
        // returned uncopied, on the assumption the list is uniform. Otherwise every element is
        // cast to GrowthRecordComment. For example, two GrowthRecordComment items yield a new list
        // of two Comment objects in the same order.
        if (growthRecordComments.get(0) instanceof  Comment) {
            return growthRecordComments;
        }
        for (int i = 0; i < growthRecordComments.size(); i++) {
            GrowthRecordComment baseComment = (GrowthRecordComment) growthRecordComments.get(i);
            com.ixravel.logic.model.Comment comment = new com.ixravel.logic.model.Comment();
            // Audio is carried over only when it has a non-empty id.
            if (baseComment.getAudio() != null && !TextUtils.isEmpty(baseComment.getAudio().getId())) {
                comment.setAudio(baseComment.getAudio());
            }
            User sender = null;
            // Sender and receiver become new User objects, using realname as the display name plus
            // id and avatar. A missing sender leaves the author unset, and a missing receiver
            // leaves no target.
            if (baseComment.getSender() != null) {
                sender = new User();
                sender.setDisplayName(baseComment.getSender().getRealname());
                sender.setId(baseComment.getSender().getId());
                sender.setAvatar(baseComment.getSender().getAvatar());

            }
            if (baseComment.getReceiver() != null) {
                User target = new User();
                target.setDisplayName(baseComment.getReceiver().getRealname());
                target.setId(baseComment.getReceiver().getId());
                target.setAvatar(baseComment.getReceiver().getAvatar());
                comment.setTarget(target);
            }
            if (sender != null)
                comment.setAuthor(sender);
            comment.setId(baseComment.getCommentId());
            comment.setContent(baseComment.getContent());
            // The comment's record id and record creator are stored as the message id and message
            // creator, so the growth record plays the role of the message the comment belongs to.
            comment.setMessageId(baseComment.getRecordId());
            comment.setMessageCreateBy(baseComment.getRecordCreateBy());
            comments.add(comment);
        }
        return comments;
    }




    /**
     * Builds the upload request from the arguments plus this presenter's record id, then hands it
     * to submitComment.
     */
    public Observable<GrowthRecordComment> sendComment(String createBy, String receiverId, final String commentContent,
                                                       String recordUserId, String commentedId, Audio audio, List<Image> images) {
        GrowthCommentRequest commentRequest = new GrowthCommentRequest();
        commentRequest.setContent(commentContent);
        commentRequest.setRecordId(recordId);
        commentRequest.setCreateBy(createBy);
        commentRequest.setTargetId(receiverId);
        commentRequest.setRecordCreateBy(recordUserId);
        commentRequest.setCommentedId(commentedId);
        // Audio without an id and null or empty image lists are left off the request rather than
        // sent empty.
        if (audio != null && !TextUtils.isEmpty(audio.getId())) {
            commentRequest.setAudio(audio);
        }
        if (images != null && !images.isEmpty()) {
            commentRequest.setImages(images);
        }
        return submitComment(commentRequest);
    }

    private Observable<GrowthRecordComment> submitComment(GrowthCommentRequest commentRequest) {
        if (mockMode) {
            GrowthRecordComment comment = new GrowthRecordComment();
            comment.setContent(commentRequest.getContent());
            comment.setCommentId("123");
            comment.setCreateBy(commentRequest.getCreateBy());
            comment.setCreateTime(System.currentTimeMillis());
            comment.setRecordId(commentRequest.getRecordId());
            comment.setRecordCreateBy(commentRequest.getRecordCreateBy());
            User sender = new User();
            sender.setAvatar(Myself.get().getAvatar());
            sender.setRealname(Myself.get().getRealname());
            sender.setId(Myself.get().getUserId());
            comment.setSender(sender);
            return null;
        } else {
            // Normal path: returns the facade's upload observable for the caller to subscribe to.
            return GrowthRecordFacade.getInstance().uploadComment(commentRequest);
        }
    }
}
