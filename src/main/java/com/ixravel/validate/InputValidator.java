package com.ixravel.validate;

import java.util.regex.Pattern;

/**
 * Input rules of the password screens: the isXxxInput checks only look at the format while typing
 * (they enable the submit button); the isValidXxx checks run on submit.
 */
public final class InputValidator {

    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final Pattern MOBILE_INPUT = Pattern.compile("\\d{11}");
    private static final Pattern PASSWORD = Pattern.compile("[0-9A-Za-z]{6,16}");
    private static final Pattern VERIFICATION_CODE = Pattern.compile("\\d{6}");

    private InputValidator() {
    }

    /** An 11-digit mainland mobile number starting with 1. */
    public static boolean isValidMobile(String s) {
        return s != null && MOBILE.matcher(s).matches();
    }

    /** 11 digits typed. */
    public static boolean isMobileInput(String s) {
        return s != null && MOBILE_INPUT.matcher(s).matches();
    }

    /** 6 to 16 letters or digits. */
    public static boolean isValidPassword(String s) {
        return s != null && PASSWORD.matcher(s).matches();
    }

    /** 6 to 16 characters typed. */
    public static boolean isPasswordInput(String s) {
        return s != null && s.length() >= 6 && s.length() <= 16;
    }

    /** The 6-digit code of the SMS or voice message. */
    public static boolean isVerificationCode(String s) {
        return s != null && VERIFICATION_CODE.matcher(s).matches();
    }
}
