// Stand-in for Tencent TAF JCE (JceInputStream): reads JCE fields by tag (the layout JceOutputStream
// writes). A field that is missing gives the value passed in, or fails when it is required.
package com.qq.taf.jce;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JceInputStream {
    private final ByteBuffer bs;
    private int headType;
    private int headTag;

    public JceInputStream(byte[] bs) {
        this.bs = ByteBuffer.wrap(bs);
    }

    /** Reads the head at the position without moving it; returns its length. */
    private int peakHead() {
        int b = bs.get(bs.position()) & 0xff;
        headType = b & 0x0f;
        headTag = b >> 4;
        if (headTag == 15) {
            headTag = bs.get(bs.position() + 1) & 0xff;
            return 2;
        }
        return 1;
    }

    private void readHead() {
        bs.position(bs.position() + peakHead());
    }

    private void skip(int len) {
        bs.position(bs.position() + len);
    }

    private boolean skipToTag(int tag) {
        try {
            while (bs.hasRemaining()) {
                int len = peakHead();
                if (headType == JceOutputStream.STRUCT_END) {
                    return false;
                }
                if (tag <= headTag) {
                    return tag == headTag;
                }
                skip(len);
                skipField(headType);
            }
        } catch (BufferUnderflowException | IndexOutOfBoundsException e) {
            return false;
        }
        return false;
    }

    private void skipToStructEnd() {
        while (true) {
            readHead();
            int type = headType;
            skipField(type);
            if (type == JceOutputStream.STRUCT_END) {
                return;
            }
        }
    }

    private void skipField(int type) {
        switch (type) {
            case JceOutputStream.BYTE: skip(1); break;
            case JceOutputStream.SHORT: skip(2); break;
            case JceOutputStream.INT: skip(4); break;
            case JceOutputStream.LONG: skip(8); break;
            case 4: skip(4); break;
            case 5: skip(8); break;
            case JceOutputStream.STRING1: skip(bs.get() & 0xff); break;
            case JceOutputStream.STRING4: skip(bs.getInt()); break;
            case JceOutputStream.MAP: {
                int size = readInt(0, true);
                for (int i = 0; i < size * 2; i++) {
                    readHead();
                    skipField(headType);
                }
                break;
            }
            case JceOutputStream.LIST: {
                int size = readInt(0, true);
                for (int i = 0; i < size; i++) {
                    readHead();
                    skipField(headType);
                }
                break;
            }
            case JceOutputStream.SIMPLE_LIST: {
                readHead();
                if (headType != JceOutputStream.BYTE) {
                    throw new IllegalStateException("skipField with invalid type, type value: " + type + ", " + headType);
                }
                skip(readInt(0, true));
                break;
            }
            case JceOutputStream.STRUCT_BEGIN: skipToStructEnd(); break;
            case JceOutputStream.STRUCT_END:
            case JceOutputStream.ZERO_TAG: break;
            default: throw new IllegalStateException("invalid type: " + type);
        }
    }

    private static IllegalStateException missing(int tag) {
        return new IllegalStateException("require field not exist, tag: " + tag);
    }

    private long readNumber(long n, int tag, boolean isRequire, int maxType) {
        if (!skipToTag(tag)) {
            if (isRequire) {
                throw missing(tag);
            }
            return n;
        }
        readHead();
        if (headType > maxType && headType != JceOutputStream.ZERO_TAG) {
            throw new IllegalStateException("type mismatch, tag: " + tag + ", type: " + headType);
        }
        switch (headType) {
            case JceOutputStream.ZERO_TAG: return 0;
            case JceOutputStream.BYTE: return bs.get();
            case JceOutputStream.SHORT: return bs.getShort();
            case JceOutputStream.INT: return bs.getInt();
            case JceOutputStream.LONG: return bs.getLong();
            default: throw new IllegalStateException("type mismatch, tag: " + tag + ", type: " + headType);
        }
    }

    private int readInt(int tag, boolean isRequire) {
        return (int) readNumber(0, tag, isRequire, JceOutputStream.INT);
    }

    public boolean read(boolean b, int tag, boolean isRequire) {
        return readNumber(b ? 1 : 0, tag, isRequire, JceOutputStream.BYTE) != 0;
    }

    public int read(int n, int tag, boolean isRequire) {
        return (int) readNumber(n, tag, isRequire, JceOutputStream.INT);
    }

    public long read(long n, int tag, boolean isRequire) {
        return readNumber(n, tag, isRequire, JceOutputStream.LONG);
    }

    public String readString(int tag, boolean isRequire) {
        if (!skipToTag(tag)) {
            if (isRequire) {
                throw missing(tag);
            }
            return null;
        }
        readHead();
        int len;
        if (headType == JceOutputStream.STRING1) {
            len = bs.get() & 0xff;
        } else if (headType == JceOutputStream.STRING4) {
            len = bs.getInt();
        } else {
            throw new IllegalStateException("type mismatch, tag: " + tag + ", type: " + headType);
        }
        byte[] by = new byte[len];
        bs.get(by);
        try {
            return new String(by, JceOutputStream.ENCODING);
        } catch (UnsupportedEncodingException e) {
            return new String(by);
        }
    }

    public JceStruct read(JceStruct o, int tag, boolean isRequire) {
        if (!skipToTag(tag)) {
            if (isRequire) {
                throw missing(tag);
            }
            return null;
        }
        JceStruct ref;
        try {
            ref = o.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        readHead();
        if (headType != JceOutputStream.STRUCT_BEGIN) {
            throw new IllegalStateException("type mismatch, tag: " + tag + ", type: " + headType);
        }
        ref.readFrom(this);
        skipToStructEnd();
        return ref;
    }

    /** Reads a value of the template's kind: number, string, map, list, struct or byte array. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object read(Object o, int tag, boolean isRequire) {
        if (o instanceof Boolean) {
            return read(((Boolean) o).booleanValue(), tag, isRequire);
        } else if (o instanceof Byte) {
            // Reads through the int path and casts, so a SHORT or INT field is cut to its low
            // byte, where the library's byte read throws a type mismatch; the Short case below
            // likewise cuts an INT field where the library throws.
            return (byte) read(((Byte) o).intValue(), tag, isRequire);
        } else if (o instanceof Short) {
            return (short) read(((Short) o).intValue(), tag, isRequire);
        } else if (o instanceof Integer) {
            return read(((Integer) o).intValue(), tag, isRequire);
        } else if (o instanceof Long) {
            return read(((Long) o).longValue(), tag, isRequire);
        } else if (o instanceof String) {
            return readString(tag, isRequire);
        } else if (o instanceof JceStruct) {
            return read((JceStruct) o, tag, isRequire);
        }
        if (!skipToTag(tag)) {
            if (isRequire) {
                throw missing(tag);
            }
            return null;
        }
        readHead();
        if (o instanceof byte[]) {
            // A byte[] stored as a plain LIST throws here; the library also reads that form,
            // element by element.
            if (headType != JceOutputStream.SIMPLE_LIST) {
                throw new IllegalStateException("type mismatch, tag: " + tag + ", type: " + headType);
            }
            readHead();
            byte[] by = new byte[readInt(0, true)];
            bs.get(by);
            return by;
        } else if (o instanceof Map) {
            if (headType != JceOutputStream.MAP) {
                throw new IllegalStateException("type mismatch, tag: " + tag + ", type: " + headType);
            }
            Map m = new HashMap();
            Map tmpl = (Map) o;
            if (tmpl.isEmpty()) {
                return m;
            }
            Map.Entry en = (Map.Entry) tmpl.entrySet().iterator().next();
            int size = readInt(0, true);
            for (int i = 0; i < size; i++) {
                Object k = read(en.getKey(), 0, true);
                Object v = read(en.getValue(), 1, true);
                m.put(k, v);
            }
            return m;
        } else if (o instanceof List) {
            if (headType != JceOutputStream.LIST) {
                throw new IllegalStateException("type mismatch, tag: " + tag + ", type: " + headType);
            }
            List tmpl = (List) o;
            ArrayList l = new ArrayList();
            if (tmpl.isEmpty()) {
                return l;
            }
            int size = readInt(0, true);
            for (int i = 0; i < size; i++) {
                l.add(read(tmpl.get(0), 0, true));
            }
            return l;
        }
        // Float, Double and array templates other than byte[] end at this throw, while the
        // library's read handles them.
        throw new IllegalStateException("read object error: unsupport type. " + (o == null ? null : o.getClass()));
    }
}
