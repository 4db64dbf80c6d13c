package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's backend (see StandInServer): the checks of the app's request signing
 * (com.ixravel.core.network.security.RequestSigner) and of its RSA-encrypted passwords.
 *
 * X-Content-Security is "key=<id>;secret=<RSA(pub[id], version=v1;type=0;key=<b64 key>;time=<s>)>;
 * signature=<HMAC-SHA256(key, time\nMETHOD\npath\nquery\nhex(sha256(body)))>". Without the private
 * key of the id only the form can be checked; with it the time (10121) and signature are checked.
 */
class Security {

    /** The key ids of the public keys the app carries. */
    static final List<String> APP_KEY_IDS = Arrays.asList("v2Ww", "WMuQ", "DelQ");

    static final long MAX_CLOCK_SKEW_S = 300;

    static void checkRequest(Call call) throws Exception {
        String header = call.header("X-Content-Security");
        Map<String, String> parts = split(header == null ? "" : header, ";");
        String keyId = parts.get("key");
        byte[] secret = decode(parts.get("secret"));
        byte[] signature = decode(parts.get("signature"));
        PrivateKey privateKey = keyId == null ? null : call.store.privateKeys.get(keyId);
        if (secret == null || signature == null || signature.length != 32
                || (privateKey == null && (!APP_KEY_IDS.contains(keyId) || secret.length != 128))) {
            throw new ApiError(400, 400, "X-Content-Security 缺失或格式错误");
        }
        if (privateKey == null) {
            return;
        }
        Map<String, String> fields = split(new String(rsaDecrypt(privateKey, secret), StandardCharsets.UTF_8), ";");
        byte[] sessionKey = decode(fields.get("key"));
        String time = fields.get("time");
        if (!"v1".equals(fields.get("version")) || sessionKey == null || time == null) {
            throw new ApiError(400, 400, "X-Content-Security 无法解析");
        }
        if (Math.abs(Long.parseLong(time) - call.now / 1000) > MAX_CLOCK_SKEW_S) {
            throw new ApiError(401, 10121, "手机时间与服务器时间不一致，请校准时间");
        }
        String query = call.exchange.getRequestURI().getRawQuery();
        String signed = time + "\n" + call.method + "\n" + call.exchange.getRequestURI().getRawPath() + "\n"
                + (query == null ? "" : query) + "\n" + hex(MessageDigest.getInstance("SHA-256").digest(call.rawBody));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(sessionKey, "HmacSHA256"));
        if (!MessageDigest.isEqual(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)), signature)) {
            throw new ApiError(400, 400, "X-Content-Security 签名错误");
        }
    }

    /**
     * The password a request carries: "encryptedPassword" or "password" (with passwordEncypted or
     * passwordEncrypted true) encrypted with the key "printFinger", or plain.
     */
    static String password(Call call, String field) {
        String value = call.field(field);
        boolean encrypted = "true".equals(call.field("passwordEncypted")) || "true".equals(call.field("passwordEncrypted"));
        if (!encrypted || value.isEmpty()) {
            return value;
        }
        PrivateKey key = call.store.privateKeys.get(call.field("printFinger"));
        if (key == null) {
            throw new ApiError(400, 20002, "无法解密密码（密钥 " + call.field("printFinger") + " 未载入）");
        }
        try {
            return new String(rsaDecrypt(key, Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new ApiError(400, 20002, "账号或密码错误");
        }
    }

    static byte[] rsaDecrypt(PrivateKey key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    /** "a=1;b=2" -> {a:1, b:2}; values keep any "=" they contain. */
    static Map<String, String> split(String text, String separator) {
        Map<String, String> map = new HashMap<>();
        for (String part : text.split(separator)) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                map.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        return map;
    }

    static byte[] decode(String base64) {
        try {
            return base64 == null ? null : Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
