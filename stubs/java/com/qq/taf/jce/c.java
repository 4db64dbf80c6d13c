// Stand-in for Tencent TAF JCE: obfuscated name of JceInputStream (c.a(tag, isRequire) = readString,
// c.a(template, tag, isRequire) = read).
package com.qq.taf.jce;

public abstract class c {
    public abstract String a(int tag, boolean isRequire);

    public abstract boolean a(boolean b, int tag, boolean isRequire);

    public abstract int a(int n, int tag, boolean isRequire);

    public abstract long a(long n, int tag, boolean isRequire);

    public abstract JceStruct a(JceStruct o, int tag, boolean isRequire);

    public abstract Object a(Object o, int tag, boolean isRequire);
}
