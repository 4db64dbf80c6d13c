/*
 * Static byte-array helpers used for framing: joining two arrays into a new one, treating null and
 * zero-length alike as empty, and writing an int as four big-endian bytes, so 258 becomes 00 00 01
 * 02.
 */
package android.socket;

import java.util.Arrays;

public class ByteUtils {

    public static final byte[] EMPTY = new byte[0];

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    public static boolean isEmpty(byte[] buffer) {
        return buffer == null || buffer.length == 0;
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{
                (byte) (value >>> 24),
                (byte) (value >>> 16),
                (byte) (value >>> 8),
                (byte) value
        };
    }
}
