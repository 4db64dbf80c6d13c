package welvevio.notifier.sdk.java.support;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.channels.ClosedChannelException;

import org.d.a.am;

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

    public static NotifierFrame read(am channel) throws ClosedChannelException {

        channel.j();

        NotifierFrame frame;

        try {
            int length = channel.h_();
            byte codec = channel.g_();//压缩方式
            byte type = channel.g_();
            byte[] payload = channel.a(length);
            channel.l();

            frame = new NotifierFrame(length, codec, type, payload);
        } catch (BufferUnderflowException e) {
            // 数据不完整时回退读取位置
            channel.k();
            frame = null;
        }


        return frame;
    }

    public static void write(am channel, int length, byte type, byte[] payload) throws IOException {

        channel.a_(length);

        channel.a((byte) 1);//TODO codec

        channel.a(type);

        channel.a(payload);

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
