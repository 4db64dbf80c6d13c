package org.ixnozo.blackboard.android.util;

import java.util.regex.Pattern;

/**
 * Input rules of the log-in and register screens.
 */
public class PasswordValidator {

    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final Pattern PASSWORD = Pattern.compile("[0-9A-Za-z]{6,16}");
    private static final Pattern INVITATION_CODE = Pattern.compile("[0-9A-Za-z]{6}");

    /** An 11-digit mainland mobile number starting with 1. */
    public static boolean isMobile(String s) {
        return s != null && MOBILE.matcher(s).matches();
    }

    /** Whether the number a verification code can be sent to is valid: a mobile number. */
    public static boolean isValid(String phoneNumber) {
        return isMobile(phoneNumber);
    }

    /** 6 to 16 letters or digits. */
    public static boolean isPassword(String s) {
        return s != null && PASSWORD.matcher(s).matches();
    }

    /** 6 letters or digits. */
    public static boolean isInvitationCode(String s) {
        return s != null && INVITATION_CODE.matcher(s).matches();
    }
}
