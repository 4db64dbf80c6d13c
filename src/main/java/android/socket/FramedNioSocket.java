package android.socket;

import com.ixravel.commons.Logger2;
import com.ixravel.core.socket.SocketPacket;
import com.ixravel.core.socket.SocketCallback;
import com.ixravel.core.socket.SocketConnection;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Locale;

public class FramedNioSocket extends AbstractNioSocket {

    /**
     * 4-byte big-endian length, then a type byte and a flags byte.
     */
    private static final int HEADER_LENGTH = 6;

    private ByteBuffer headerBuffer = newHeaderBuffer();
    private ByteBuffer bodyBuffer;
    private boolean readingHeader = true;

    private byte type = 0x01;
    private byte flags = 0;
    private int payloadLength = 0;

    public FramedNioSocket(SocketCallback listener) {
        super(listener);
    }

    @Override
    protected void onConnected(SocketConnection socketConnection) {
        super.onConnected(socketConnection);
        resetFrame();
    }

    @Override
    protected SocketPacket parseMessage(byte[] payloadBuffer) {
        return new SocketPacket(payloadLength, type, flags, payloadBuffer);
    }

    @Override
    protected byte[] encodeOutgoing(final byte[] data, byte commandId) {
        // The length counts only the payload. For 3 bytes with command 7 the result is
        // {0,0,0,3,1,7,...}, 9 bytes in all.
        byte[] lengthHeader = ByteUtils.intToBytes(data.length);
        // The second header byte is always sent as 1; it is read back as type.
        byte[] version = new byte[]{1};
        byte[] commandHeader = new byte[]{commandId};
        byte[] result = ByteUtils.concat(lengthHeader, version);
        result = ByteUtils.concat(result, commandHeader);
        result = ByteUtils.concat(result, data);
        return result;
    }

    @Override
    protected void readFrame() throws IOException {
        // One readable event can finish the header and go straight on to reading the body in the
        // same call.
        if (readingHeader) {
            readHeader();
        }
        if (!readingHeader) {
            readBody();
        }
    }

    /**
     * Creates a fresh six-byte header buffer.
     *
     * @return Newly allocated header buffer.
     */
    private ByteBuffer newHeaderBuffer() {
        return ByteBuffer.allocate(HEADER_LENGTH);
    }

    /**
     * Reads the payload body, dispatches it when complete, and resets to read
     * the next frame header.
     *
     * @throws IOException If payload reading causes an error.
     */
    private void readBody() throws IOException {
        readInto(bodyBuffer);
        Logger2.logInfo("bodyBuffer remaining length: " + bodyBuffer.remaining());
        // A body may come in over several readable events; it is passed on only when full.
        if (bodyBuffer.remaining() == 0) {
            ((Buffer) bodyBuffer).flip();
            onBytesReceived(bodyBuffer);
            ((Buffer) bodyBuffer).clear();
            readingHeader = true;
        }
    }

    /**
     * Reads the frame header, decodes length, type and flags, and prepares the
     * body buffer when complete.
     *
     * @throws IOException If header reading causes an error or the payload is too long.
     */
    private void readHeader() throws IOException {
        readInto(headerBuffer);
        int remaining = headerBuffer.remaining();
        if (remaining == 0) {
            ((Buffer) headerBuffer).flip();
            payloadLength = headerBuffer.getInt();
            type = headerBuffer.get();
            flags = headerBuffer.get();
            Logger2.logInfo("Payload message length: " + payloadLength);
            // The limit is 10 * 1024 * 1024 = 10485760 bytes. A negative length is rejected as
            // well.
            if (payloadLength < 0 || payloadLength > (10 * 1024 * 1024)) {
                throw new InvalidServerException(String.format(Locale.ENGLISH,
                        "Payload content length exceed threshold: %d", payloadLength));
            }

            ((Buffer) headerBuffer).clear();
            // A new buffer for each frame, sized exactly to the payload, because onBytesReceived
            // passes on the whole array.
            bodyBuffer = ByteBuffer.allocate(payloadLength);
            readingHeader = false;
        }
    }

    /**
     * Clears frame state so the next read starts with a new header.
     */
    private void resetFrame() {
        // A new connection must not carry on a header half read on the old one.
        headerBuffer = newHeaderBuffer();
        readingHeader = true;
        payloadLength = 0;
    }
}
