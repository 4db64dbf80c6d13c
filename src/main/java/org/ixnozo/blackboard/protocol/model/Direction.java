/*
 * Whether a MessageView is incoming or outgoing, stored in its direction field.
 */
package org.ixnozo.blackboard.protocol.model;

public enum Direction {

	INCOMING, OUTGOING;
}
