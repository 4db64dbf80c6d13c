/*
 * Marker type for this protocol's responses; adds nothing to RestResponse.
 */
package org.ixnozo.blackboard.protocol.response;

import welvevio.rest.protocol.RestResponse;

public interface Response extends RestResponse {
}
