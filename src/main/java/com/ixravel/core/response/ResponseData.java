/*
 * Wraps a raw response body string as an HttpResponseData and holds it unchanged for later reads.
 */
package com.ixravel.core.response;

public class ResponseData extends HttpResponseData {

    private String responseString;

    public ResponseData(String responseString) {
        this.responseString = responseString;
    }

    public String getResponseString() {
        return responseString;
    }
}
