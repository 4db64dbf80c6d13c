// Stand-in for Tencent TAF JCE (JceUtil): field comparison of structs.
package com.qq.taf.jce;

public class JceUtil {
    public static boolean equals(boolean l, boolean r) {
        return l == r;
    }

    public static boolean equals(int l, int r) {
        return l == r;
    }

    public static boolean equals(long l, long r) {
        return l == r;
    }

    public static boolean equals(Object l, Object r) {
        return l == null ? r == null : l.equals(r);
    }
}
