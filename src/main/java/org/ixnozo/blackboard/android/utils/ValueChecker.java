package org.ixnozo.blackboard.android.utils;

/**
 * Guards a value before it is handed on: a null value fails with its name.
 */
public class ValueChecker {

    public static Object check(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " is null");
        }
        return value;
    }
}
