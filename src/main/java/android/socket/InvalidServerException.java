/*
 * IOException subtype that the connection loop catches on its own, reporting the peer through
 * onFailure.
 */
package android.socket;

import java.io.IOException;

public class InvalidServerException extends IOException {
    public InvalidServerException(String detailMessage) {
        super(detailMessage);
    }
}
