package welvevio.rest.protocol;

/**
 * Failure answered by a REST server (code and message), thrown on the client.
 */
public class RestFailure extends RuntimeException {

    private String code;

    public RestFailure() {
        super();
    }

    public RestFailure(String code, String message) {
        super(message);
        this.code = code;
    }

    public RestFailure(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
