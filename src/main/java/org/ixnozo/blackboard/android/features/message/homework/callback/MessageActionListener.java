/*
 * Read, delete and reply actions on one Message, each given the message and its list position.
 */
package org.ixnozo.blackboard.android.features.message.homework.callback;

import com.ixravel.logic.model.Message;

public interface MessageActionListener {
	public void onMessageRead(Message data, int position);
	public void onMessageDelete(Message data, int position);
	public void onMessageReply(Message data, int position);
}
