package welvevio.notifier.sdk.java;

import java.util.Map;

/**
 * Base URL of the notifier's REST API and the headers sent with every call to it.
 */
public class NotifierConfiguration {

    private final String baseUrl;
    private final Map<String, String> requestHeader;

    public NotifierConfiguration(String baseUrl, Map<String, String> requestHeader) {
        this.baseUrl = baseUrl;
        this.requestHeader = requestHeader;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public Map<String, String> getRequestHeader() {
        return requestHeader;
    }
}
