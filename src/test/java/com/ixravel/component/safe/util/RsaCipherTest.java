/*
 * Generates a fresh RSA key pair and Base64-encodes both keys without line wraps. It then checks
 * that RsaCipher.encrypt and decrypt round-trip a short text, and that both return null when
 * handed an unusable key.
 */
package com.ixravel.component.safe.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** RSA with Base64 keys and text, on Android's Base64 (run by Robolectric). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RsaCipherTest {

    @Test
    public void encryptsWithThePublicKeyAndDecryptsWithThePrivateOne() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        // getEncoded gives X.509 bytes for an RSA public key and PKCS#8 bytes for the private key;
        // NO_WRAP keeps each string on one line.
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        String privateKey = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP);

        String secret = RsaCipher.encrypt("pa55 word", publicKey);
        assertEquals("pa55 word", RsaCipher.decrypt(secret, privateKey));
        // A string that does not decode to a public key makes encrypt return null rather than
        // throw.
        assertNull(RsaCipher.encrypt("pa55 word", "not a key"));
        // Decrypting with the public key in place of the private one also yields null.
        assertNull(RsaCipher.decrypt(secret, publicKey));
    }
}
