/*
 * Builds the common headers sent with API requests, plus an X-Content-Security value that signs
 * each request. sign joins the adjusted time, HTTP method, URL path, query and a SHA-256 hex
 * digest of the body with newlines. It signs that text with a per-process random key through the
 * app's URL resolver. It then encrypts the key and time with one of three embedded public keys
 * chosen at random. commonRequestHeader combines both and adds the JSON content type.
 */
package com.ixravel.core.network.security;

import android.util.Base64;

import com.ixravel.commons.AppConfig;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.logic.entity.Device;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.inner.InnerLogicManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class RequestSigner {

    private static final String version = "v1";

    private static final char[] hexArray = "0123456789abcdef".toCharArray();

    /**
     * Each byte becomes two lowercase hex digits, high nibble first. For example, 0xA3 masks to
     * 163, giving hexArray[10] 'a' and then hexArray[3] '3'.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            chars[i * 2] = hexArray[v >>> 4];
            chars[i * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(chars);
    }

    //key
    private static final String key = UUID.randomUUID().toString();

    private static final Random generator = new Random();

    /**
     * Filled once in the static block. Its order follows HashMap iteration, which does not matter
     * because sign picks an entry at random.
     */
    private static final List<Map.Entry<String, String>> pubicKeyEntries = new ArrayList<>();

    static {
        Map<String, String> keyMap = new HashMap<>();

        keyMap.put("v2Ww", "-----BEGIN PUBLIC KEY-----\n" +
                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC0EBpheItTlG2PLO3d0LJpMLWc\n" +
                "4rFO9sPHMe//KlNZ2tGvYxwRwZNFvB8TO+e66m2nv2YTY5n07N6eMR81kxIQmJ8d\n" +
                "NOPG/3PIOwRzTIkbK+ljrPB3GY6uDQR6YlHf23QQaSwiIgvAh7qj2lcBH8gccbbk\n" +
                "I7+Sh18FYkn3Q0v2WwIDAQAB\n" +
                "-----END PUBLIC KEY-----");
        keyMap.put("WMuQ", "-----BEGIN PUBLIC KEY-----\n" +
                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDORXyZ1PhjU10ruzZydXzIXcMW\n" +
                "/+PeprGedBg/2M6NiVh8KDbuPzChFzT5J4ciNvvCR2K2jLLQsR4GfWUqYzDdDvdC\n" +
                "xbFoNsmXlwkmz40ZvKrmFUTONLM4CSt59c+lG8AmnlnIHggmxdRlcBWUCLC+M099\n" +
                "LOYj4RT1GZ30pwWMuQIDAQAB\n" +
                "-----END PUBLIC KEY-----");
        keyMap.put("DelQ", "-----BEGIN PUBLIC KEY-----\n" +
                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQClTRC5MEdK28jVoGAi30cPqMIM\n" +
                "uLqtlTqfeD9OqHd2hZ43BmoBwcyC+c7GXXPXVYl82P/Ct0G0n1VX9YzBUY8fafwQ\n" +
                "wEhYf0JLrnHiJTUWgV7EIoQGhu/uqg88OfcnloD0QpdGOhgokZslBpPhSKCaMeBn\n" +
                "in52FJOD1o1TQJDelQIDAQAB\n" +
                "-----END PUBLIC KEY-----");
        // Each entry's map key is the identifier sent in the header next to the secret encrypted
        // with that entry's key.
        pubicKeyEntries.addAll(keyMap.entrySet());
    }

    private static String sign(String url, HttpRequestClient.Method method, byte[] content) {

        // Picks one of the three keys uniformly for every request.
        Map.Entry<String, String> pubicKeyEntry = pubicKeyEntries.get(generator.nextInt(pubicKeyEntries.size()));

        List<String> stringToBeSigns = new ArrayList<>(6);

        // Despite its name, this value starts in milliseconds. The getLastDelayMillis offset is
        // subtracted before dividing by 1000, so 10500 ms with a 2000 ms offset gives 8 seconds.
        long timeSeconds = System.currentTimeMillis();
        timeSeconds = timeSeconds - InnerLogicManager.getInstance().getLastDelayMillis();
        timeSeconds = timeSeconds / 1000;

        String time = String.valueOf(timeSeconds);

        // The same time string goes into both the signed text and the encrypted secret, so both
        // carry one value.
        stringToBeSigns.add(time);

        stringToBeSigns.add(method.name());

        // If the URL is malformed, only the stack trace is logged and the path and query lines are
        // left out, so the signed text has fewer lines.
        try {
            URL url1 = new URL(url);

            String path = url1.getPath();
            // A missing path or query still adds an empty line, keeping the positions of the later
            // fields fixed.
            if (path == null) {
                stringToBeSigns.add("");
            } else {
                stringToBeSigns.add(path);
            }

            String query = url1.getQuery();
            if (query != null) {
                stringToBeSigns.add(query);
            } else {
                stringToBeSigns.add("");
            }

        } catch (MalformedURLException e) {
            Logger2.logStackTrace(e);
        }

        try {
            MessageDigest crypt = MessageDigest.getInstance("SHA-256");
            byte[] digest = crypt.digest(content);
            stringToBeSigns.add(bytesToHex(digest));
        } catch (NoSuchAlgorithmException e) {
            Logger2.logStackTrace(e);
        }

        // These fields are joined with ';' into the text that is encrypted with the chosen public
        // key.
        List<String> secretsToBeSigns = new ArrayList<>();

        secretsToBeSigns.add("version=" + version);
        secretsToBeSigns.add("type=0");
        secretsToBeSigns.add("key=" + Base64.encodeToString(key.getBytes(), Base64.DEFAULT));
        secretsToBeSigns.add("time=" + time);

        String signature = AppConfig.instance.urlResolver().sign(key, StringUtils.join(stringToBeSigns, '\n'));
        String secret = AppConfig.instance.urlResolver().encrypt(StringUtils.join(secretsToBeSigns, ';'), pubicKeyEntry.getValue());

        // The result has three ';'-separated parts: the chosen key's identifier, the encrypted
        // secret and the signature.
        return "key=" + pubicKeyEntry.getKey() + ";secret=" + secret + ";signature=" + signature;
    }

    public static Map<String, String> commonRequestHeader(String url, HttpRequestClient.Method method, byte[] content) {
        Map<String, String> headers = new HashMap<>(generateCommonHeader(url));

        String xContentSecurity = sign(url, method, content);

        // The security header is added only when sign returns non-empty text. The JSON
        // Content-Type is set in every case.
        if (!StringUtils.isEmpty(xContentSecurity)) {
            headers.put("X-Content-Security", xContentSecurity);
        }

        headers.put("Content-Type", "application/json; charset=utf-8");

        return headers;
    }

    public static Map<String, String> generateCommonHeader(String url) {
        Map<String, String> headers = new HashMap<>();
        headers.put("app-version", AppConfig.instance.device().getAppVersion());

        String phoneModel = AppConfig.instance.device().getPhoneModel();
        String osVersion = AppConfig.instance.device().getOsVersion();

        // Model and OS version are URL-encoded only on Android, and the encoded values also feed
        // the User-Agent below.
        if (AppConfig.instance.deviceType() == Device.Type.ANDROID) {
            phoneModel = URLEncoder.encode(AppConfig.instance.device().getPhoneModel());
            osVersion = URLEncoder.encode(AppConfig.instance.device().getOsVersion());
        }

        if (!StringUtils.isEmpty(phoneModel)) {
            headers.put("device-model", phoneModel);
        }

        if (!StringUtils.isEmpty(osVersion)) {
            headers.put("os-version", osVersion);
        }

        if (!StringUtils.isEmpty(AppConfig.instance.device().getDeviceUuid())) {
            headers.put("device-uuid", AppConfig.instance.device().getDeviceUuid());
        }

        String userAgent = "blackboard/" + AppConfig.instance.device().getAppVersion() + " (" + phoneModel + "; " +
                AppConfig.instance.device().getType().getName() + " " + osVersion + ")";
        headers.put("User-Agent", userAgent);

        // Authorization is looked up per URL. It and X-User-Id are added only when Myself supplies
        // non-empty values.
        String hostAuthorization = Myself.get().getAuthorization(url);

        if (!StringUtils.isEmpty(hostAuthorization)) {
            headers.put("Authorization", hostAuthorization);
        }

        if (!StringUtils.isEmpty(Myself.get().getToken())) {
            headers.put("X-User-Id", Myself.get().getToken());
        }

        headers.put("os", AppConfig.instance.device().getType().getName());

        return headers;
    }


}
