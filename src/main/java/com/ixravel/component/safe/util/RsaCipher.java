/*
 * Encrypts and decrypts strings with RSA in ECB mode with PKCS#1 padding. Keys arrive as Base64
 * text without line breaks: public keys in X.509 encoding and private keys in PKCS#8. Plaintext is
 * handled as UTF-8, and ciphertext is carried as Base64 without line breaks. decrypt therefore
 * accepts what encrypt produced, provided it gets the matching private key.
 */
package com.ixravel.component.safe.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 非对称密钥RSA加密/解密工具类
 *
 */
public final class RsaCipher {

    /**
     * 加密
     *
     * @param content 待加密的字符串
     * @param pk      RSA公钥
     * @return 加密后的字符串
     */
    public static String encrypt(String content, String pk) {
        try {
            // A new Cipher is created on each call, so calls share no state.
            Cipher mCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            mCipher.init(Cipher.ENCRYPT_MODE, parsePublicKey(pk));
            // PKCS#1 padding limits the input to the key length in bytes minus 11, for example 245
            // bytes with a 2048-bit key; longer content fails in doFinal.
            byte[] ed = mCipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return new String(Base64.encode(ed, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as a malformed key, null content or oversized input, is printed
            // and turned into a null return.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解密
     *
     * @param content 待解密的字符串
     * @param pk      RSA私钥
     * @return 解密后的字符串
     */
    public static String decrypt(String content, String pk) {
        try {
            Cipher mCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            mCipher.init(Cipher.DECRYPT_MODE, parsePrivateKey(pk));
            byte[] ed = Base64.decode(content, Base64.NO_WRAP);
            return new String(mCipher.doFinal(ed), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static PublicKey parsePublicKey(String pk) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory factory = KeyFactory.getInstance("RSA");
        // Base64 and key-spec errors are not caught here; they propagate to the catch block in
        // encrypt or decrypt.
        byte[] decrypt = Base64.decode(pk, Base64.NO_WRAP);
        return factory.generatePublic(new X509EncodedKeySpec(decrypt));
    }

    private static PrivateKey parsePrivateKey(String pk) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory factory = KeyFactory.getInstance("RSA");
        byte[] decrypt = Base64.decode(pk, Base64.NO_WRAP);
        return factory.generatePrivate(new PKCS8EncodedKeySpec(decrypt));
    }
}
