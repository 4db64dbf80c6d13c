/*
 * Answer holding one user id, read-only, since it has neither a setter nor a constructor that
 * fills it.
 */
package welvevio.notifier.protocol.rest.response;

public class RegisterResponse {

    private String userId;

    public String getUserId() {
        return userId;
    }
}
