/*
 * Request body carrying only a user id, which is fixed at construction and has no setter.
 */
package welvevio.notifier.protocol.rest.request;

public class RegisterRequest {

    private String userId;

    public RegisterRequest(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
