package welvevio.notifier.sdk.java;

/**
 * A user's notifier settings, read and written whole through user/setting/{id}.
 */
public class UserSetting {
}
