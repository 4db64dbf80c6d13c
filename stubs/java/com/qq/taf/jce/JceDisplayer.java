// Stand-in for Tencent TAF JCE (JceDisplayer): prints struct fields, one "name: value" line each
// (display) or as one "|"-separated line (displaySimple).
package com.qq.taf.jce;

import java.util.Collection;
import java.util.Map;

public class JceDisplayer {
    private final StringBuilder sb;
    private final int level;

    public JceDisplayer(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    private void ps(String fieldName) {
        for (int i = 0; i < level; i++) {
            sb.append('\t');
        }
        if (fieldName != null) {
            sb.append(fieldName).append(": ");
        }
    }

    private static String text(Object o) {
        if (o instanceof Boolean) {
            return (Boolean) o ? "T" : "F";
        }
        if (o instanceof byte[]) {
            StringBuilder hex = new StringBuilder();
            for (byte b : (byte[]) o) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        }
        // Arrays other than byte[] fall through to String.valueOf here and print as type and hash,
        // while JCE's displayer lists their elements.
        return String.valueOf(o);
    }

    public JceDisplayer display(Object o, String fieldName) {
        ps(fieldName);
        if (o instanceof JceStruct) {
            sb.append('{').append('\n');
            ((JceStruct) o).display(sb, level + 1);
            ps(null);
            sb.append('}').append('\n');
        } else if (o instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) o;
            sb.append(m.size()).append(", {").append('\n');
            JceDisplayer jd1 = new JceDisplayer(sb, level + 1);
            JceDisplayer jd = new JceDisplayer(sb, level + 2);
            for (Map.Entry<?, ?> en : m.entrySet()) {
                jd1.display((Object) "(", null);
                jd.display(en.getKey(), null);
                jd.display(en.getValue(), null);
                jd1.display((Object) ")", null);
            }
            ps(null);
            sb.append('}').append('\n');
        } else if (o instanceof Collection) {
            Collection<?> c = (Collection<?>) o;
            sb.append(c.size()).append(", [").append('\n');
            JceDisplayer jd = new JceDisplayer(sb, level + 1);
            for (Object e : c) {
                jd.display(e, null);
            }
            ps(null);
            sb.append(']').append('\n');
        } else {
            sb.append(text(o)).append('\n');
        }
        return this;
    }

    public JceDisplayer displaySimple(Object o, boolean bSep) {
        if (o instanceof JceStruct) {
            sb.append('{');
            ((JceStruct) o).displaySimple(sb, level + 1);
            sb.append('}');
        } else if (o instanceof Map) {
            sb.append('{');
            JceDisplayer jd = new JceDisplayer(sb, level + 2);
            boolean first = true;
            for (Map.Entry<?, ?> en : ((Map<?, ?>) o).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                jd.displaySimple(en.getKey(), true);
                jd.displaySimple(en.getValue(), false);
                first = false;
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            JceDisplayer jd = new JceDisplayer(sb, level + 1);
            boolean first = true;
            for (Object e : (Collection<?>) o) {
                if (!first) {
                    sb.append(',');
                }
                jd.displaySimple(e, false);
                first = false;
            }
            sb.append(']');
        } else {
            sb.append(text(o));
        }
        if (bSep) {
            sb.append('|');
        }
        return this;
    }
}
