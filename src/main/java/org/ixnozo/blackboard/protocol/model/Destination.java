/*
 * Kinds of target a MessageView's destination field can name.
 */
package org.ixnozo.blackboard.protocol.model;

public enum Destination {

	CLASSROOM, DISCUSSION, CHAT, TOPIC, PAPERSLIP;
}
