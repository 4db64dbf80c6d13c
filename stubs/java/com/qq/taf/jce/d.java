// Stand-in for Tencent TAF JCE: obfuscated name of JceOutputStream (d.a(value, tag) = write(value, tag)).
package com.qq.taf.jce;

public abstract class d {
    public abstract void a(boolean b, int tag);

    public abstract void a(int n, int tag);

    public abstract void a(long n, int tag);

    public abstract void a(String s, int tag);

    public abstract void a(JceStruct o, int tag);

    public abstract void a(Object o, int tag);
}
