/*
 * Hands comment submissions, tagged with a task string, and comment deletions to an implementer as
 * prebuilt request objects.
 */
package org.ixnozo.blackboard.android.features.message.homework.callback;

import com.ixravel.logic.http.request.CommentDeleteRequest;
import com.ixravel.logic.http.request.message.CommentRequest;

public interface CommentRequestCallback {
	public void onSubmitComment(final String task, final CommentRequest request);
	public void onDeleteComment(final CommentDeleteRequest request);
}
