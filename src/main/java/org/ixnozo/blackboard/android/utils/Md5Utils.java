/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters.
 */
package org.ixnozo.blackboard.android.utils;

import com.ixravel.commons.Logger2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    public static String md5(String str){
        String ret = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("md5");
            // getBytes uses the platform default charset, so the hash depends on that encoding.
            byte[] bytes = messageDigest.digest(str.getBytes());
            StringBuilder stringBuilder = new StringBuilder();
            for (byte aByte : bytes) {
                // Masking with 0xff turns a signed byte such as -1 into 255, which prints as "ff".
                // A value of 10 becomes "a", which the next step pads to "0a".
                int i = aByte & 0xff;
                String hexString = Integer.toHexString(i);
                if (hexString.length() == 1) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hexString);
            }
            ret = stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger2.logStackTrace(e);
        }

        // The empty string is returned only when the MD5 algorithm is unavailable.
        return ret;
    }
}
