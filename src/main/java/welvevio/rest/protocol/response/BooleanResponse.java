/*
 * REST answer holding one success flag, read-only; it reads false until it is filled.
 */
package welvevio.rest.protocol.response;

import welvevio.rest.protocol.RestResponse;

public class BooleanResponse implements RestResponse {

    private boolean successful;

    public boolean isSuccessful() {
        return successful;
    }
}
