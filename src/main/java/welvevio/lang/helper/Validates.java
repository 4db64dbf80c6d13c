/*
 * Guards that turn a false condition into an IllegalArgumentException carrying the caller's
 * message; the other checks all reduce to isTrue.
 */
package welvevio.lang.helper;

import java.util.Collection;

/**
 * Argument checks: each throws IllegalArgumentException with the given message when it fails.
 */
public class Validates {

    public static void isTrue(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void notNull(Object value, String message) {
        isTrue(value != null, message);
    }

    public static void notEmpty(String value, String message) {
        // Uses isEmpty, so " " passes here but fails notBlank.
        isTrue(!Strings.isEmpty(value), message);
    }

    public static void notEmpty(Collection<?> value, String message) {
        // A null collection fails the same way as an empty one.
        isTrue(value != null && !value.isEmpty(), message);
    }

    public static void notBlank(String value, String message) {
        isTrue(!Strings.isBlank(value), message);
    }
}
