// Stand-in for Tencent TAF JCE: obfuscated name of JceDisplayer (a(value, name) = display,
// a(value, last) = displaySimple).
package com.qq.taf.jce;

public class b extends JceDisplayer {
    public b(StringBuilder sb, int level) {
        super(sb, level);
    }

    public b a(Object o, String fieldName) {
        display(o, fieldName);
        return this;
    }

    public b a(Object o, boolean bSep) {
        displaySimple(o, bSep);
        return this;
    }
}
