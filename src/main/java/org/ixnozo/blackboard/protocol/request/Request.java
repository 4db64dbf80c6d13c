/*
 * Marker interface extending RestRequest that supplies the role strings RegisterRequest compares
 * against.
 */
package org.ixnozo.blackboard.protocol.request;

import welvevio.rest.protocol.RestRequest;

public interface Request extends RestRequest {
	String	ROLE_PARENT		= "PARENT";
	String	ROLE_STUDENT	= "STUDENT";
	String	ROLE_TEACHER	= "TEACHER";
}
