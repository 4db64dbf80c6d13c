/*
 * Factory for every Failure the protocol raises, each with a fixed numeric code string and a fixed
 * message, some of which embed the caller's argument. wrap turns any Throwable into a Failure.
 */
package welvevio.notifier.protocol.exception;

public class Failures {

	/**
	 * The credential is joined into the message by string concatenation, so a null credential
	 * appears as the text "null".
	 */
	public static Failure authenticateFailed(String credential) {
		return new Failure("10010", credential + "认证失败");
	}

	public static Failure handshakeFailed() {
		return new Failure("40001", "握手失败");
	}

	public static Failure invalidArguments(String message) {
		return new Failure("11000", "请求参数错误:[" + message + "]");
	}

	public static Failure invalidHeader() {
		return new Failure("10001", "请求头参数缺失");
	}

	public static Failure invalidNotification() {
		return new Failure("30001", "无效的Notification数据");
	}

	public static Failure invalidPacketType() {
		return new Failure("10004", "无效的包类型");
	}

	public static Failure invalidSignature() {
		return new Failure("10002", "加密验证失败");
	}

	public static Failure realmNotFound(String realm) {
		return new Failure("20001", "Realm[" + realm + "]不存在");
	}

	public static Failure tokenExpired(String token) {
		return new Failure("21000", "Token:[" + token + "]已过期, 请重新申请连接");
	}

	/**
	 * Catch-all code -9999, and the only factory here that keeps a cause attached.
	 */
	public static Failure undefined(Throwable cause) {
		return new Failure("-9999", "系统内部错误", cause);
	}

    /**
     * An existing Failure passes through unchanged, so its specific code survives. Any other
     * Throwable, null included, becomes the -9999 undefined failure.
     */
    public static Failure wrap(Throwable cause) {
        return cause instanceof Failure ? (Failure) cause : Failures.undefined(cause);
    }

}
