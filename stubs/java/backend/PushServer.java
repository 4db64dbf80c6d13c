package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend (see StandInServer): the push channel that android.socket's
 * FramedNioSocket talks to. A frame is a 4-byte big-endian payload length, a version byte (1), a
 * command byte and a JSON payload. Commands are those of the notifier protocol the app's frames
 * come from: handshake 110 {id, token}, heartbeat 0, unread 4 (answered {id, total}), history 64
 * {id, size} (answered {id, size, hasMore, notifications}), receipt 16, notification 8 (pushed),
 * ack -1 {id, success, serverTime}. Notifications queued while a user is offline wait for the
 * unread/history sync.
 */
class PushServer {

    static final byte HANDSHAKE = 110;
    static final byte HEARTBEAT = 0;
    static final byte UNREAD = 4;
    static final byte NOTIFICATION = 8;
    static final byte RECEIPT = 16;
    static final byte HISTORY = 64;
    static final byte ACK = -1;

    private final Store store;
    private final ServerSocket serverSocket;
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();

    PushServer(Store store, int port) throws IOException {
        this.store = store;
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        store.pushSink = (userId, notification) -> {
            Connection connection = connections.get(userId);
            return connection != null && connection.send(NOTIFICATION, notification);
        };
    }

    int port() {
        return serverSocket.getLocalPort();
    }

    /** Whether the user's app holds a connection whose handshake passed. */
    boolean connected(String userId) {
        return connections.containsKey(userId);
    }

    void start() {
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    Thread reader = new Thread(() -> new Connection(socket).run(), "push-connection");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "push-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // already closed
        }
        for (Connection connection : connections.values()) {
            connection.close();
        }
    }

    /** A notification in the form the app's NotificationMessage reads; type is a SocketMessageType wire name. */
    static JsonObject notification(String type, String value) {
        JsonObject payload = new JsonObject();
        payload.addProperty("value", value);
        JsonObject notification = new JsonObject();
        notification.addProperty("id", UUID.randomUUID().toString());
        notification.addProperty("type", type);
        notification.addProperty("messageType", type);
        notification.addProperty("createTime", System.currentTimeMillis());
        notification.add("payload", payload);
        return notification;
    }

    private class Connection {
        private final Socket socket;
        private DataOutputStream out;
        private String token;
        private String userId;

        Connection(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                out = new DataOutputStream(socket.getOutputStream());
                while (true) {
                    int length = in.readInt();
                    byte version = in.readByte();
                    byte command = in.readByte();
                    if (version != 1 || length < 0 || length > 10 * 1024 * 1024) {
                        break;
                    }
                    byte[] payload = new byte[length];
                    in.readFully(payload);
                    JsonElement parsed = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8));
                    if (!parsed.isJsonObject() || !handle(command, parsed.getAsJsonObject())) {
                        break;
                    }
                }
            } catch (IOException | RuntimeException e) {
                // peer closed or sent a broken frame
            } finally {
                close();
            }
        }

        /** Answers one frame; false ends the connection. */
        private boolean handle(byte command, JsonObject message) {
            String id = message.has("id") ? message.get("id").getAsString() : "";
            if (command == HANDSHAKE) {
                token = message.has("token") ? message.get("token").getAsString() : "";
                Store.Session session = store.sessions.get(token);
                if (session == null || session.expires < System.currentTimeMillis()) {
                    ack(id, false);
                    return false;
                }
                userId = session.userId;
                Connection previous = connections.put(userId, this);
                if (previous != null && previous != this) {
                    previous.close();
                }
                return ack(id, true);
            }
            if (userId == null || !store.sessions.containsKey(token)) {
                ack(id, false);
                return false;
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("id", id);
            if (command == UNREAD) {
                reply.addProperty("total", store.pendingCount(userId));
                return send(UNREAD, reply);
            }
            if (command == HISTORY) {
                int size = message.has("size") ? message.get("size").getAsInt() : 10;
                List<JsonObject> taken = store.takePending(userId, size);
                JsonArray notifications = new JsonArray();
                taken.forEach(notifications::add);
                reply.addProperty("size", taken.size());
                reply.addProperty("hasMore", store.pendingCount(userId) > 0);
                reply.add("notifications", notifications);
                return send(HISTORY, reply);
            }
            return ack(id, command == HEARTBEAT || command == RECEIPT);
        }

        private boolean ack(String id, boolean success) {
            JsonObject ack = new JsonObject();
            ack.addProperty("id", id);
            ack.addProperty("successful", success);
            ack.addProperty("serverTime", System.currentTimeMillis());
            return send(ACK, ack);
        }

        synchronized boolean send(byte command, JsonObject message) {
            try {
                byte[] payload = message.toString().getBytes(StandardCharsets.UTF_8);
                out.writeInt(payload.length);
                out.writeByte(1);
                out.writeByte(command);
                out.write(payload);
                out.flush();
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }

        void close() {
            if (userId != null) {
                connections.remove(userId, this);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
