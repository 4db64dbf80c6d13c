/*
 * Callback taking an HTTP status code and the raw response body bytes.
 */
package welvevio.rest;

public interface RestErrorHandler {
    void handle(int code, byte[] body);
}
