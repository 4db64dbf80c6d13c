/*
 * Callback contract for receiving a loaded list of growth record comments and one newly added
 * comment.
 */
package org.ixnozo.blackboard.android.features.growth.callback;

import com.ixravel.logic.model.growth.GrowthRecordComment;

import java.util.List;

public interface GrowthCommentCallback {
    void onCommentsLoaded(List<? extends GrowthRecordComment> commentList);

    void onCommentAdded(GrowthRecordComment comment);
}
