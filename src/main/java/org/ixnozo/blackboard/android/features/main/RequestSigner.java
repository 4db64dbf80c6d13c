/*
 * Implements the UrlResolver hooks: a fixed prefix for URLs, an HMAC-SHA256 signature, RSA
 * encryption with a PEM-style public key, and a switch that starts log upload through
 * TrafficReporter. Failures in sign and encrypt are logged and turned into return values instead
 * of exceptions.
 */
package org.ixnozo.blackboard.android.features.main;

import android.util.Base64;

import com.ixravel.commons.Logger2;
import com.ixravel.commons.UrlResolver;
import com.ixravel.logic.http.request.traffic.AddTrafficRequest;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.ixnozo.blackboard.android.support.logging.TrafficReporter;
import org.ixnozo.blackboard.android.utils.RsaUtils;

import welvevio.lang.helper.Arrays;

public class RequestSigner implements UrlResolver {

    @Override
    public String resolve(String url) {
        // For example, api/list resolves to slip_api/list.
        return "slip_" + url;
    }

    @Override
    public String sign(String key, String sigKey) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // key is the HMAC secret and sigKey is the message; both are converted with getBytes()
            // using the platform default charset.
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "HmacSHA256");

            mac.init(secretKey);

            byte[] digest = mac.doFinal(sigKey.getBytes());

            // The 32-byte digest becomes 44 Base64 characters with no line breaks.
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException err) {
            Logger2.logStackTrace(err);
        } catch (InvalidKeyException err) {
            Logger2.logStackTrace(err);
        } catch (Exception err) {
            Logger2.logStackTrace(err);
        }

        // Reached only after an exception, so callers get an empty string rather than null.
        return "";
    }

    @Override
    public String encrypt(String toEnc, String pub) {
        try {
            String[] keys = pub.split("\n");
            // With bounds 1 and length-1 this keeps every line but the first and last, which in a
            // PEM block are the BEGIN and END markers.
            keys = Arrays.subarray(keys, 1, keys.length - 1);

            StringBuilder builder = new StringBuilder();
            for (String key : keys) {
                builder.append(key);
                builder.append("\n");
            }

            // trim removes the trailing newline added by the loop before the body is
            // Base64-decoded.
            byte[] pkcs8 = builder.toString().trim().getBytes(StandardCharsets.UTF_8);
            byte[] pubKeyBytes = Base64.decode(pkcs8, Base64.NO_WRAP);
            PublicKey publicKey = RsaUtils.publicKeyFromBytes(pubKeyBytes);
            byte[] decodedToEnc = RsaUtils.encrypt(toEnc.getBytes(), publicKey);

            if (decodedToEnc == null) {
                // A null result from RsaUtils and any exception both yield null, unlike sign's
                // empty string.
                return null;
            }

            return Base64.encodeToString(decodedToEnc, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger2.logStackTrace(e);
            return null;
        }
    }

    @Override
    public void enableUploadLog(boolean debug) {
        // Each call builds a new reporter of type AUTO.
        TrafficReporter trafficReporter = new TrafficReporter(AddTrafficRequest.Type.AUTO);
        trafficReporter.uploadLog(debug);
    }
}
