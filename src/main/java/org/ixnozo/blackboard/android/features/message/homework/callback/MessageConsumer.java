/*
 * Takes a received Message through its single method.
 */
package org.ixnozo.blackboard.android.features.message.homework.callback;

import com.ixravel.logic.model.Message;

public interface MessageConsumer {
	
	public void onMessageReceived(Message message);

}
