/*
 * Describes an HTTP call as a URL plus method string, built only through the two static factories,
 * compared by value and validated by check. The OSS-upload factory marks a request by adding a
 * suffix to the URL, so such a request is not equal to a plain one with the same base URL.
 */
package com.ixravel.logic.model.http;

import com.ixravel.commons.StringUtils;
import com.ixravel.core.function.Checker;

public class HttpRequest implements Checker {

    static final String OSS_UPLOAD_TOKEN = "?ossUpload";

    private String url;
    private String method;

    private HttpRequest(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public static HttpRequest create(String url, String method) {
        return new HttpRequest(url, method);
    }

    public static HttpRequest createOssUpload(String url, String method) {
        return new HttpRequest(url + OSS_UPLOAD_TOKEN, method);
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    @Override
    public String toString() {
        return "HttpRequest{" +
                "url='" + url + '\'' +
                ", method='" + method + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof HttpRequest) {
            HttpRequest request = ((HttpRequest) o);
            return StringUtils.equalsNullSafe(url, request.url) &&
                    StringUtils.equalsNullSafe(method, request.method);
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        // Hashes the two fields joined into one string, so requests that equals treats as equal
        // get the same hash.
        return (url + method).hashCode();
    }

    @Override
    public boolean check() {
        return StringUtils.isNotEmpty(url) &&
                StringUtils.isNotEmpty(method) &&
                (url.startsWith("http://") || url.startsWith("https://"));
    }
}
