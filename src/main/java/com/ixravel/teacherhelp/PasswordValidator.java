package com.ixravel.teacherhelp;

/**
 * The password rule of the profile screen: 6 to 16 characters, letters and digits only.
 */
public final class PasswordValidator {

    private static final int MIN_LENGTH = 6;
    private static final int MAX_LENGTH = 16;

    private PasswordValidator() {
    }

    public static boolean isLengthValid(String password) {
        return password != null && password.length() >= MIN_LENGTH && password.length() <= MAX_LENGTH;
    }

    /** Non-empty and letters or digits only. */
    public static boolean isFormatValid(String password) {
        return password != null && !password.isEmpty() && hasValidChars(password);
    }

    /** Whether every character typed is an ASCII letter or digit; empty input (a deletion) passes. */
    public static boolean hasValidChars(String input) {
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (!(c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z')) {
                return false;
            }
        }
        return true;
    }
}
