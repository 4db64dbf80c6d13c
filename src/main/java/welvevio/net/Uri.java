/*
 * Builds a URL string in place. replace substitutes "{name}" in the path, and query appends
 * encoded parameters to a separate buffer. toString joins the path and the query, so replacements
 * made after a query call still apply.
 */
package welvevio.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL builder: fills "{name}" placeholders and appends query parameters (URL-encoded).
 */
public class Uri {

    private String path;
    private final StringBuilder query = new StringBuilder();

    private Uri(String path) {
        this.path = path;
    }

    public static Uri create(String url) {
        return new Uri(url);
    }

    public Uri replace(String name, String value) {
        // Replaces every occurrence of the placeholder; the value itself is not encoded.
        path = path.replace("{" + name + "}", value);
        return this;
    }

    public Uri query(String name, String value) {
        try {
            // The first parameter gets '?' unless the path already has one; after that, '&' is
            // used. For "/a?x=1", query("y", "2") gives "/a?x=1&y=2". A space is encoded as "+".
            query.append(query.length() == 0 && path.indexOf('?') < 0 ? '?' : '&')
                    .append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on Java, so this is not expected to throw.
            throw new IllegalStateException(e);
        }
        return this;
    }

    @Override
    public String toString() {
        return path + query;
    }
}
