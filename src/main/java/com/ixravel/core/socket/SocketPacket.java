package com.ixravel.core.socket;

/**
 * One received frame: the payload length, the two header bytes after it (type, then the command
 * id the sender wrote) and the payload.
 */
public class SocketPacket {

    private final int length;
    private final byte type;
    private final byte command;
    private final byte[] body;

    public SocketPacket(int length, byte type, byte command, byte[] body) {
        this.length = length;
        this.type = type;
        this.command = command;
        this.body = body;
    }

    public byte getType() {
        return type;
    }

    public byte getCommand() {
        return command;
    }

    public byte[] getBody() {
        return body;
    }
}
