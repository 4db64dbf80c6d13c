package backend;

/**
 * Stand-in for the app's backend (see StandInServer): an error answer, sent as HTTP status plus
 * the envelope {code, desc}. The app keeps the body code only for HTTP statuses of 400 and up,
 * so every error goes out with one.
 */
class ApiError extends RuntimeException {

    final int status;
    final int code;

    ApiError(int status, int code, String desc) {
        super(desc);
        this.status = status;
        this.code = code;
    }

    static ApiError badRequest(String desc) {
        return new ApiError(400, 400, desc);
    }

    /** The user token is unknown, ended or expired: 401 makes the app log out. */
    static ApiError tokenExpired() {
        return new ApiError(401, 20007, "登录已过期，请重新登录");
    }
}
