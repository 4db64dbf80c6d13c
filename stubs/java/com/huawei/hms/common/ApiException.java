// Stand-in for Huawei HMS Push / AGConnect: ApiException.
package com.huawei.hms.common;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
