/*
 * Mutable pair of a growth record and one comment, with plain getters and setters. Both fields
 * stay null until they are set.
 */
package org.ixnozo.blackboard.android.features.growth.presenter;

import com.ixravel.logic.model.Comment;
import com.ixravel.logic.model.growth.GrowthRecord;

public class GrowthCommentHolder {
    private GrowthRecord record;
    private Comment comment;

    public GrowthRecord getRecord() {
        return record;
    }

    public void setRecord(GrowthRecord record) {
        this.record = record;
    }



    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }
}
