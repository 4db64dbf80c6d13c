/*
 * Null-safe string helpers. Emptiness tests count length only, blankness tests trim first, the
 * equality pair treats two nulls as equal, and conversions return a fixed default instead of
 * throwing.
 */
package welvevio.lang.helper;

import java.nio.charset.Charset;
import java.util.Iterator;

/**
 * 字符串操作快捷方式; every check treats null as empty.
 */
public class Strings {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(CharSequence s) {
        // trim strips characters at or below a space, so "  \t" is blank but not empty.
        return s == null || s.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    public static boolean equals(String a, String b) {
        // Two nulls are equal; null and "" are not.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static String trimToEmpty(String s) {
        return s == null ? "" : s.trim();
    }

    /** The bytes read as UTF-8 text; null stays null. */
    public static String valueOf(byte[] bytes) {
        // Bytes that are not valid UTF-8 decode to replacement characters, not an exception.
        return bytes == null ? null : new String(bytes, Charset.forName("UTF-8"));
    }

    public static String join(Iterable<?> items, String separator) {
        if (items == null) {
            // A null iterable gives null, while an empty one gives "".
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Iterator<?> it = items.iterator(); it.hasNext(); ) {
            sb.append(it.next());
            // The separator goes only between items, so ["a", "b"] with "," gives "a,b"; a null
            // item appends "null".
            if (it.hasNext()) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }
}
