/*
 * Reacts to a click, long click, reply or delete on one comment row. Every method gets the source
 * view, the row position and the comment's HomeworkCommentDataWrapper.
 */
package org.ixnozo.blackboard.android.features.message.homework.callback;

import android.view.View;

import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkCommentDataWrapper;

public interface HomeworkCommentActionListener {
	public void onCommentClick(View source, int position, HomeworkCommentDataWrapper data);
	public void onCommentLongClick(View source, int position, HomeworkCommentDataWrapper data);
	public void onCommentReply(View source, int position, HomeworkCommentDataWrapper data);
	public void onCommentDelete(View source, int position, HomeworkCommentDataWrapper data);
}
