/*
 * Inherits JoinTopicRequest's topic id, member list and validate rules without change.
 */
package org.ixnozo.blackboard.protocol.request;

public class QuitTopicRequest extends JoinTopicRequest {
	
}
