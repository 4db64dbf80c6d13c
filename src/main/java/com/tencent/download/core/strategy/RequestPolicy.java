package com.tencent.download.core.strategy;

import org.apache.http.HttpRequest;

@SuppressWarnings("deprecation")
public interface RequestPolicy
{
    /**
     * decide returns one of these for each url and request it is given.
     */
    public static enum PolicyResult
    {
        ENABLE, DISABLE, IGNORE;
    };

    /**
     * Decides how the given request for the url is handled.
     */
    PolicyResult decide(String url, HttpRequest request);
    
    
}
