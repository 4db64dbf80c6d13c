package com.ixravel.commons;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The phone-number rule that the log-in and phone-change screens check before they send a code. */
public class PhoneValidatorTest {

    @Test
    public void acceptsElevenDigitMobileNumbersOnly() {
        assertTrue(PhoneValidator.isValidPhone("13912345678"));
        assertFalse(PhoneValidator.isValidPhone("12912345678"));   // second digit below 3
        assertFalse(PhoneValidator.isValidPhone("1391234567"));    // ten digits
        assertFalse(PhoneValidator.isValidPhone("139123456789"));  // twelve digits
        assertFalse(PhoneValidator.isValidPhone(""));
        assertFalse(PhoneValidator.isValidPhone(null));
    }
}
