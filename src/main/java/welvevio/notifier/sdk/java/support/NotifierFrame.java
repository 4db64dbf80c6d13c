/*
 * Reads and writes length-prefixed frames on an xSocket non-blocking connection. Each frame is a
 * 4-byte int length, a codec byte, a type byte, then exactly that many payload bytes, so a length
 * of 10 takes 16 bytes on the wire. When a frame is incomplete, read rolls the connection back and
 * returns null, so the same bytes are read again once more data arrives.
 */
package welvevio.notifier.sdk.java.support;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.channels.ClosedChannelException;

import org.xsocket.connection.INonBlockingConnection;

public class NotifierFrame {

    private int length;
    private int codec;
    private byte type;
    private byte[] payload;

    public NotifierFrame(int length, int codec, byte type, byte[] payload) {
        this.length = length;
        this.codec = codec;
        this.type = type;
        this.payload = payload;
    }

    public static NotifierFrame read(INonBlockingConnection channel) throws IOException {

        // The mark is needed because a partial frame may already have used up some header bytes
        // before the underflow, and those bytes would otherwise be lost.
        channel.markReadPosition();

        NotifierFrame frame;

        try {
            int length = channel.readInt();
            byte codec = channel.readByte();//压缩方式
            byte type = channel.readByte();
            byte[] payload = channel.readBytesByLength(length);
            // The mark is removed only after the whole payload has been read, so the frame is
            // committed all at once.
            channel.removeReadMark();

            frame = new NotifierFrame(length, codec, type, payload);
        } catch (BufferUnderflowException e) {
            // 数据不完整时回退读取位置
            channel.resetToReadMark();
            // Null means "not enough data yet", not an error; callers must be ready to receive it.
            frame = null;
        }


        return frame;
    }

    public static void write(INonBlockingConnection channel, int length, byte type, byte[] payload) throws IOException {

        // The length must equal payload.length, because read takes exactly that many bytes after
        // the two header bytes.
        channel.write(length);

        channel.write((byte) 1);//TODO codec

        channel.write(type);

        channel.write(payload);

        channel.flush();

    }

    public int getCodec() {
        return codec;
    }

    public int getLength() {
        return length;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte getType() {
        return type;
    }
}
