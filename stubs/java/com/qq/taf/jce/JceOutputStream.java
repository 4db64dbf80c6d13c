// Stand-in for Tencent TAF JCE (JceOutputStream): writes values as JCE fields. Each field starts with a
// head byte (tag << 4 | type; tags from 15 up take a second byte), then the value: integers in the
// smallest width (0 as ZERO_TAG), strings with a 1- or 4-byte length, maps and lists with their size,
// structs between STRUCT_BEGIN and STRUCT_END, byte arrays as SIMPLE_LIST.
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Map;

public class JceOutputStream {
    static final byte BYTE = 0;
    static final byte SHORT = 1;
    static final byte INT = 2;
    static final byte LONG = 3;
    static final byte STRING1 = 6;
    static final byte STRING4 = 7;
    static final byte MAP = 8;
    static final byte LIST = 9;
    static final byte STRUCT_BEGIN = 10;
    static final byte STRUCT_END = 11;
    static final byte ZERO_TAG = 12;
    static final byte SIMPLE_LIST = 13;
    static final String ENCODING = "GBK";

    private final ByteArrayOutputStream bs = new ByteArrayOutputStream(128);

    public byte[] toByteArray() {
        return bs.toByteArray();
    }

    private void writeHead(byte type, int tag) {
        if (tag < 15) {
            bs.write((tag << 4) | type);
        } else if (tag < 256) {
            bs.write((15 << 4) | type);
            bs.write(tag);
        } else {
            throw new IllegalArgumentException("tag is too large: " + tag);
        }
    }

    private void writeBytes(long v, int size) {
        for (int i = size - 1; i >= 0; i--) {
            bs.write((int) (v >> (8 * i)) & 0xff);
        }
    }

    public void write(boolean b, int tag) {
        write((byte) (b ? 1 : 0), tag);
    }

    public void write(byte b, int tag) {
        if (b == 0) {
            writeHead(ZERO_TAG, tag);
        } else {
            writeHead(BYTE, tag);
            bs.write(b);
        }
    }

    public void write(int n, int tag) {
        if (n >= Byte.MIN_VALUE && n <= Byte.MAX_VALUE) {
            write((byte) n, tag);
        } else if (n >= Short.MIN_VALUE && n <= Short.MAX_VALUE) {
            writeHead(SHORT, tag);
            writeBytes(n, 2);
        } else {
            writeHead(INT, tag);
            writeBytes(n, 4);
        }
    }

    public void write(long n, int tag) {
        if (n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE) {
            write((int) n, tag);
        } else {
            writeHead(LONG, tag);
            writeBytes(n, 8);
        }
    }

    public void write(String s, int tag) {
        byte[] by;
        try {
            by = s.getBytes(ENCODING);
        } catch (UnsupportedEncodingException e) {
            by = s.getBytes();
        }
        if (by.length > 255) {
            writeHead(STRING4, tag);
            writeBytes(by.length, 4);
        } else {
            writeHead(STRING1, tag);
            bs.write(by.length);
        }
        bs.write(by, 0, by.length);
    }

    public void write(byte[] by, int tag) {
        writeHead(SIMPLE_LIST, tag);
        writeHead(BYTE, 0);
        write(by.length, 0);
        bs.write(by, 0, by.length);
    }

    public <K, V> void write(Map<K, V> m, int tag) {
        writeHead(MAP, tag);
        write(m == null ? 0 : m.size(), 0);
        if (m != null) {
            for (Map.Entry<K, V> en : m.entrySet()) {
                write(en.getKey(), 0);
                write(en.getValue(), 1);
            }
        }
    }

    public <T> void write(Collection<T> l, int tag) {
        writeHead(LIST, tag);
        write(l == null ? 0 : l.size(), 0);
        if (l != null) {
            for (T o : l) {
                write(o, 0);
            }
        }
    }

    public void write(JceStruct o, int tag) {
        writeHead(STRUCT_BEGIN, tag);
        o.writeTo(this);
        writeHead(STRUCT_END, 0);
    }

    public void write(Object o, int tag) {
        if (o instanceof Byte) {
            write(((Byte) o).byteValue(), tag);
        } else if (o instanceof Boolean) {
            write(((Boolean) o).booleanValue(), tag);
        } else if (o instanceof Short || o instanceof Integer) {
            write(((Number) o).intValue(), tag);
        } else if (o instanceof Long) {
            write(((Long) o).longValue(), tag);
        } else if (o instanceof String) {
            write((String) o, tag);
        } else if (o instanceof Map) {
            write((Map<?, ?>) o, tag);
        } else if (o instanceof Collection) {
            write((Collection<?>) o, tag);
        } else if (o instanceof JceStruct) {
            write((JceStruct) o, tag);
        } else if (o instanceof byte[]) {
            write((byte[]) o, tag);
        } else {
            // Float, Double and arrays other than byte[] end at this throw; the library's writer
            // encodes them (floats and doubles as the types 4 and 5 that the reader skips, arrays
            // as LIST).
            throw new IllegalArgumentException("write object error: unsupport type. " + o);
        }
    }
}
