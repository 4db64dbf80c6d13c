package com.ixravel.commons;

/**
 * URL 解析类
 */

public interface UrlResolver {
    /**
     * Turns a url code into an address, with variants for a given ip or a default host.
     */
    String resolve(String urlCode);

    String resolveWith(String urlCode, String ip);

    String resolveOrDefault(String urlCode, String defaultHost);

    void setDebug(boolean debug);
}
