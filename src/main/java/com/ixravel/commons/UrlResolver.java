package com.ixravel.commons;

/**
 * URL 解析类
 */

public interface UrlResolver {
    /**
     * Turns a url code into an address.
     */
    String resolve(String urlCode);

    /**
     * The content encrypted with the PEM public key, Base64; null on failure.
     */
    String encrypt(String content, String publicKey);

    /**
     * The content's HMAC-SHA256 under the key, Base64.
     */
    String sign(String key, String content);

    /**
     * With true, uploads the local logs.
     */
    void enableUploadLog(boolean enable);
}
