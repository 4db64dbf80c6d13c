/*
 * Handles taps on one homework result row: the result itself, an attachment, an extra link,
 * praise, comment, share, long press, delete and mark. Each method gets the view and position, and
 * most also get the HomeworkResult.
 */
package org.ixnozo.blackboard.android.features.message.homework.callback;

import android.view.View;

import com.ixravel.logic.model.HomeworkResult;

import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkAttachmentBean;
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkLink;

public interface HomeworkResultClickListener {

    public void onResultClick(View view, int position, HomeworkResult data);

    /**
     * Adds a long id to the onResultClick arguments.
     */
    public void onResultClickWithId(View view, int position, HomeworkResult data, long id);

    public void onResultModelClick(View view, int position, HomeworkAttachmentBean data );

    public void onResultExtraClick(View view, int position, HomeworkLink data);

    public void onResultPraise(View view, int position, HomeworkResult data);

    public void onResultComment(View view, int position, HomeworkResult data);

    public void onResultShare(View view, int position, HomeworkResult data);

    /**
     * Returns a boolean, unlike every other method here.
     */
    public boolean onResultLongClick(View view, int position, HomeworkResult data);

    public void onResultDelete(View view, int position, HomeworkResult data);

    public void onResultMark(View view, int position, HomeworkResult data);
}
