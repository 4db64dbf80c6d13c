/*
 * Receives either a task string through onMessageId or a whole Message.
 */
package org.ixnozo.blackboard.android.features.message.homework.callback;

import com.ixravel.logic.model.Message;

public interface MessageCallback {
	
	public void onMessageId(String task);
	
	public void onMessage(Message notice);

}
