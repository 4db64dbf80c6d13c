// Stand-in for Tencent TAF JCE: obfuscated name of JceUtil (e.a = equals).
package com.qq.taf.jce;

public class e {
    public static boolean a(boolean l, boolean r) {
        return JceUtil.equals(l, r);
    }

    public static boolean a(int l, int r) {
        return JceUtil.equals(l, r);
    }

    public static boolean a(long l, long r) {
        return JceUtil.equals(l, r);
    }

    public static boolean a(Object l, Object r) {
        return JceUtil.equals(l, r);
    }
}
