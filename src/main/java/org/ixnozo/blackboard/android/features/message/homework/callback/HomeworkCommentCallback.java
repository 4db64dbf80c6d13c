/*
 * Notified when comment loading starts and when a HomeworkComment arrives for a task string.
 */
package org.ixnozo.blackboard.android.features.message.homework.callback;

import com.ixravel.logic.http.response.HomeworkComment;

public interface HomeworkCommentCallback {
	public void onCommentLoadStart();
	public void onCommentLoaded(String task, HomeworkComment response);
}
