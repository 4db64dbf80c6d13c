// Stand-in for Tencent TAF JCE (JceStruct): base of tag-encoded structs. The FileCloud structs come in two
// spellings: readFrom(JceInputStream)/writeTo(JceOutputStream) and readFrom(c)/writeTo(d) (the same stream
// types under their obfuscated names). Each struct overrides one pair; the other pair hands over to it.
package com.qq.taf.jce;

import java.io.Serializable;

public abstract class JceStruct implements Serializable {
    public void writeTo(JceOutputStream os) {
        writeTo((d) os);
    }

    public void writeTo(d os) {
        writeTo((JceOutputStream) os);
    }

    public void readFrom(JceInputStream is) {
        readFrom((c) is);
    }

    public void readFrom(c is) {
        readFrom((JceInputStream) is);
    }

    public void display(StringBuilder sb, int level) {
    }

    public void displaySimple(StringBuilder sb, int level) {
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        display(sb, 0);
        return sb.toString();
    }
}
