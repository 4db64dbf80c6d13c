/*
 * Encrypts bytes with an RSA public key using PKCS#1 v1.5 padding. publicKeyFromBytes rebuilds
 * that key from its X.509-encoded bytes into the form encrypt expects.
 */
package org.ixnozo.blackboard.android.utils;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * rsa 加密
 */
public final class RsaUtils {

    private static String algorithm = "RSA";

    /**
     * 公钥加密.
     *
     * @param content 被加密的内容
     * @param key     Key
     */
    public static byte[] encrypt(byte[] content, PublicKey key) {
        // Any failure is printed and yields null. Examples are an unusable key, or content longer
        // than the key size in bytes minus 11, which is 245 bytes for a 2048-bit key.
        byte[] ret = null;
        try {
            final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            ret = cipher.doFinal(content);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }


    public static PublicKey publicKeyFromBytes(byte[] binaryKey) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The input must be a DER-encoded X.509 SubjectPublicKeyInfo. Other encodings throw
        // InvalidKeySpecException.
        X509EncodedKeySpec spec = new X509EncodedKeySpec(binaryKey);
        return KeyFactory.getInstance(algorithm).generatePublic(spec);
    }

}
