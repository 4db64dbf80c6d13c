/*
 * Exception carrying both the HTTP status and the server's error code, with -1 when no server code
 * is known. AbstractHttpPacket's response observer builds it for failed statuses and for bodies
 * that fail to parse. The CODE_ constants name the server codes that the other packet classes
 * test.
 */
package com.ixravel.core.packet;

/**
 * 具体errorCode的作用参看CODE_开头的常量
 */
public class HttpRequestPacketException extends Exception {

    public static final int CODE_FORCE_UPGRADE = 10120; //强升级
    /**
     * Together with CODE_TIME_ERROR, exempts a 401 response from the role-change notification in
     * AbstractHttpPacket.
     */
    public static final int CODE_ACCOUNT_BANNED = 10122;
    public static final int CODE_ACCOUNT_OR_PWD = 20002; //账号或密码错误
    public static final int CODE_TIME_EXCEEDED = 20004;
    public static final int CODE_PWD_LOST = 20006; //密码丢失
    public static final int CODE_VERIFICATION = 20005;
    public static final int CODE_VERIFICATION_EXPIRE = 20008;
    public static final int CODE_PWD_ERROR = 20009;
    public static final int CODE_ACCOUNT_LOCKED = 20003;//账号锁定

    public static final int CODE_TIME_ERROR = 10121;
    /**
     * 不属于同一个班级的错误
     */
    public static final int NOT_IN_SAME_CLASS_CODE = 10499;

    public static final int CODE_SCHOOL_ERROR = 10544;

    public static final int CODE_TOKEN_EXPIRE = 20007;

    public static final int CODE_RESET_POSSWORD = 20010;//需要重置密码

    private final int statusCode;
    private final int errorCode;

    public HttpRequestPacketException(int statusCode, int errorCode, String desc) {
        super(desc);
        this.statusCode = statusCode;
        this.errorCode = errorCode;
    }

    /**
     * No server code, so errorCode is -1, as for non-JSON error bodies.
     */
    public HttpRequestPacketException(int statusCode, String desc) {
        this(statusCode, -1, desc);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Returns false for the ten codes listed and true for every other value, including -1,
     * CODE_ACCOUNT_BANNED, CODE_TIME_ERROR, CODE_SCHOOL_ERROR and CODE_TOKEN_EXPIRE.
     */
    public static boolean isDefaultHandleException(int errorCode) {
        return !(
                errorCode == CODE_ACCOUNT_OR_PWD ||
                errorCode == CODE_TIME_EXCEEDED||
                errorCode == CODE_PWD_LOST||
                errorCode == CODE_VERIFICATION ||
                        errorCode == CODE_VERIFICATION_EXPIRE ||
                        errorCode == CODE_PWD_ERROR ||
                        errorCode == CODE_ACCOUNT_LOCKED||
                errorCode == NOT_IN_SAME_CLASS_CODE||
                        errorCode == CODE_FORCE_UPGRADE ||
                        errorCode == CODE_RESET_POSSWORD);
    }
}
