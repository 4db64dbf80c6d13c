/*
 * Accepts only eleven digits: 1, then 3 to 9, then nine more digits.
 */
package com.ixravel.commons;

import java.util.regex.Pattern;

public class PhoneValidator {

    public static boolean isValidPhone(String phone) {
        return !StringUtils.isEmpty(phone) && Pattern.matches("^1[3-9]\\d{9}$", phone);
    }
}
