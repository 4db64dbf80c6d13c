// Stand-in for Agora RTM SDK (io.agora.rtm:rtm-sdk): ErrorInfo.
package io.agora.rtm;

/**
 * This class lacks Agora's getErrorCode and getErrorDescription.
 */
public class ErrorInfo {
    private final int errorCode;
    private final String errorDescription;

    ErrorInfo(int errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ", errorDescription:" + errorDescription;
    }
}
