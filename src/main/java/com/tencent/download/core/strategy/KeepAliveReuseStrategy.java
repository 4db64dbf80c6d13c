/*
 * Extends HttpClient's default reuse rule so a connection is also dropped when the request sent on
 * it asked to close. keepAlive takes the request from the HttpContext and scans its Connection
 * header tokens for "close", ignoring case, returning false on a match. Otherwise, and when the
 * header cannot be parsed, it returns the default decision, which is based on the response.
 */
package com.tencent.download.core.strategy;

import org.apache.http.HeaderIterator;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.TokenIterator;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class KeepAliveReuseStrategy extends DefaultConnectionReuseStrategy
{
    @Override
    public boolean keepAlive(HttpResponse response, HttpContext context)
    {
        if (context != null)
        {
            // HttpClient stores the executed request under this context attribute; without a
            // context or request only the response is judged.
            HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
            if (request != null)
            {
                HeaderIterator it = request.headerIterator(HTTP.CONN_DIRECTIVE);
                // no Connection header is equivalent to "Keep-Alive"
                if (it.hasNext())
                {
                    try
                    {
                        TokenIterator ti = createTokenIterator(it);
                        while (ti.hasNext())
                        {
                            String token = ti.nextToken();
                            if (HTTP.CONN_CLOSE.equalsIgnoreCase(token))
                            {
                                return false;
                            }
                        }
                    }
                    catch (ParseException px)
                    {
                    }
                }
            }
        }
        return super.keepAlive(response, context);
    }
    
}
