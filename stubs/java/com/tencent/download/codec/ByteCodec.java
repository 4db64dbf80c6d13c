// Stand-in for the part of the Tencent cloud download SDK missing from the tree: ByteCodec (Base64, android.util.Base64 flags).
package com.tencent.download.codec;

import android.util.Base64;

public class ByteCodec {
    public static byte[] encode(byte[] data, int flags) {
        return Base64.encode(data, flags);
    }

    public static byte[] decode(String data, int flags) {
        return Base64.decode(data, flags);
    }
}
