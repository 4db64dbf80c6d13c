package backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixravel.core.network.HttpServerConfig;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stand-in backend's rules, through HTTP and the push socket. */
public class StandInServerTest {

    final Store store = new Store();
    StandInServer server;
    private KeyPair keys;
    private long clockOffset;
    private int status;

    @Before
    public void start() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        store.privateKeys.put("test", keys.getPrivate());
        server = new StandInServer(store, 0, 0);
        server.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Sends a request signed as the app's RequestSigner does; returns the envelope. */
    JsonObject call(String method, String path, String token, String body) throws Exception {
        URL url = new URL(server.baseUrl() + "/api/" + path);
        byte[] content = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        String sessionKey = UUID.randomUUID().toString();
        String time = String.valueOf((System.currentTimeMillis() + clockOffset) / 1000);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, keys.getPublic());
        String secret = Base64.getEncoder().encodeToString(rsa.doFinal(("version=v1;type=0;key="
                + Base64.getEncoder().encodeToString(sessionKey.getBytes()) + "\n;time=" + time).getBytes()));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(sessionKey.getBytes(), "HmacSHA256"));
        String signed = time + "\n" + method + "\n" + url.getPath() + "\n" + (url.getQuery() == null ? "" : url.getQuery())
                + "\n" + Security.hex(MessageDigest.getInstance("SHA-256").digest(content));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Content-Security", "key=test;secret=" + secret + ";signature="
                + Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes())));
        if (token != null) {
            connection.setRequestProperty("X-User-Id", token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(content);
        }
        status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        return JsonParser.parseString(new String(Call.readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private int code(JsonObject reply) {
        return reply.get("code").getAsInt();
    }

    private String login(String mobile, String code) throws Exception {
        return call("POST", "login", null, "{\"username\":\"" + mobile + "\",\"loginMode\":\"VERIFICATION_CODE\","
                + "\"verificationCode\":\"" + code + "\"}").get("token").getAsString();
    }

    @Test
    public void codesRegisterSessionsAndPasswords() throws Exception {
        String mobile = "13800000001";
        assertTrue(call("POST", "login/activation", null, "{\"mobile\":\"" + mobile + "\"}").get("successful").getAsBoolean());
        assertEquals(429, code(call("POST", "login/activation", null, "{\"mobile\":\"" + mobile + "\"}")));
        String code = store.codes.get(mobile).value;
        String loginBody = "{\"username\":\"" + mobile + "\",\"loginMode\":\"VERIFICATION_CODE\",\"verificationCode\":\"%s\"}";
        assertEquals(20005, code(call("POST", "login", null, String.format(loginBody, "x" + code))));
        assertEquals(20002, code(call("POST", "login", null, String.format(loginBody, code))));
        assertTrue(call("POST", "register", null, "{\"mobile\":\"" + mobile + "\",\"activationNumber\":\"" + code
                + "\",\"role\":\"TEACHER\",\"realname\":\"王老师\"}").get("result").getAsBoolean());
        String token = login(mobile, code);
        assertEquals(20005, code(call("POST", "login", null, String.format(loginBody, code)))); // used up

        assertEquals("王老师", call("GET", "profile/" + token, token, null).get("realname").getAsString());
        assertEquals(20007, code(call("GET", "profile/" + token, "other", null)));
        assertTrue(call("POST", "add/password/" + token, token, "{\"password\":\"secret1\"}").get("successful").getAsBoolean());
        String passwordBody = "{\"username\":\"" + mobile + "\",\"loginMode\":\"PASSWORD\",\"password\":\"%s\"}";
        for (int i = 0; i < Store.PASSWORD_ATTEMPTS; i++) {
            assertEquals(20002, code(call("POST", "login", null, String.format(passwordBody, "wrong"))));
        }
        assertEquals(20003, code(call("POST", "login", null, String.format(passwordBody, "secret1"))));

        call("POST", "disconnect", token, "{}");
        assertEquals(20007, code(call("GET", "profile/" + token, token, null)));
        assertEquals(401, status);
    }

    @Test
    public void envelopeErrorsAndSigning() throws Exception {
        assertEquals(404, code(call("GET", "no/such/path", null, null)));
        clockOffset = -3600 * 1000L;
        assertEquals(10121, code(call("POST", "login/activation", null, "{\"mobile\":\"13800000002\"}")));
        assertEquals(401, status);
        HttpURLConnection unsigned = (HttpURLConnection) new URL(server.baseUrl() + "/api/tips/getTips").openConnection();
        unsigned.setRequestMethod("POST");
        assertEquals(400, unsigned.getResponseCode());
    }

    @Test
    public void pushHandshakeSyncAndLiveEvents() throws Exception {
        store.register("13800000003", "PARENT");
        call("POST", "login/activation", null, "{\"mobile\":\"13800000003\"}");
        String token = login("13800000003", store.codes.get("13800000003").value);
        int port = Integer.parseInt(call("GET", "v1/connection/getAddress/" + token, token, null)
                .getAsJsonObject("data").get("priorityAddress").getAsString().split(":")[1]);
        call("POST", "user/updateRole/" + token, token, "{\"role\":\"TEACHER\"}"); // queued: offline

        try (Socket socket = new Socket("127.0.0.1", port)) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            send(out, PushServer.HANDSHAKE, "{\"id\":\"h1\",\"token\":\"" + token + "\"}");
            assertTrue(read(in, PushServer.ACK).get("successful").getAsBoolean());
            send(out, PushServer.UNREAD, "{\"id\":\"u1\"}");
            assertEquals(1, read(in, PushServer.UNREAD).get("total").getAsInt());
            send(out, PushServer.HISTORY, "{\"id\":\"s1\",\"size\":1}");
            assertEquals("change-role", read(in, PushServer.HISTORY).getAsJsonArray("notifications")
                    .get(0).getAsJsonObject().get("type").getAsString());
            call("POST", "user/updateRole/" + token, token, "{\"role\":\"PARENT\"}"); // pushed live
            assertEquals("change-role", read(in, PushServer.NOTIFICATION).get("type").getAsString());
        }
    }

    @Test
    public void onePropertyPointsEveryRootAtTheServer() {
        System.setProperty(HttpServerConfig.BACKEND_PROPERTY, server.baseUrl());
        try {
            HttpServerConfig config = HttpServerConfig.Environment.RELEASE.getHttpServerConfig();
            for (String root : new String[]{config.getServiceUrlRoot(), config.getGrowthServiceUrlRoot(),
                    config.getGrowthActivityUrl(), config.getTraceHostUrl(),
                    config.getBaseAddress(), config.getSourceUrlRoot(),
                    "http://" + config.getOssFile().getDomainName()}) {
                assertTrue(root, (root + "/").startsWith(server.baseUrl() + "/"));
            }
        } finally {
            System.clearProperty(HttpServerConfig.BACKEND_PROPERTY);
        }
    }

    /**
     * The storage endpoint names the server by a host name (the OSS client puts /key there); a put
     * needs live credentials of sign/alicloud/assumerole, and the object is served under the bucket
     * domains and the file root, where the app loads it.
     */
    @Test
    public void storageTakesPutsAtTheEndpointAndServesThemUnderTheBuckets() throws Exception {
        System.setProperty(HttpServerConfig.BACKEND_PROPERTY, server.baseUrl());
        try {
            HttpServerConfig config = HttpServerConfig.Environment.RELEASE.getHttpServerConfig();
            assertTrue(config.getEndpoint(), config.getEndpoint().startsWith("http://localhost:"));
            store.register("13800000004", "PARENT");
            call("POST", "login/activation", null, "{\"mobile\":\"13800000004\"}");
            String token = login("13800000004", store.codes.get("13800000004").value);
            JsonObject credentials = call("GET", "sign/alicloud/assumerole?expired=900", token, null)
                    .getAsJsonObject("data").getAsJsonObject("credentials");
            byte[] photo = "photo".getBytes(StandardCharsets.UTF_8);
            String key = "folder/photo.jpg";
            assertEquals(403, put(config.getEndpoint() + "/" + key, null, photo));
            assertEquals(200, put(config.getEndpoint() + "/" + key, credentials, photo));
            assertArrayEquals(photo, get("http://" + config.getOssImage().getDomainName() + "/" + key));
            assertArrayEquals(photo, get(config.getSourceUrlRoot() + key));
            assertArrayEquals(photo, get(config.getEndpoint() + "/" + key));
        } finally {
            System.clearProperty(HttpServerConfig.BACKEND_PROPERTY);
        }
    }

    /** Puts the data as the OSS client does (its signature is not checked, its key id and token are); returns the status. */
    private static int put(String url, JsonObject credentials, byte[] data) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("PUT");
        if (credentials != null) {
            connection.setRequestProperty("Authorization", "OSS " + credentials.get("accessKeyId").getAsString() + ":signature");
            connection.setRequestProperty("x-oss-security-token", credentials.get("securityToken").getAsString());
        }
        connection.setDoOutput(true);
        connection.getOutputStream().write(data);
        return connection.getResponseCode();
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return Call.readAll(in);
        }
    }

    private static void send(DataOutputStream out, byte command, String json) throws Exception {
        byte[] payload = json.getBytes(StandardCharsets.UTF_8);
        out.writeInt(payload.length);
        out.writeByte(1);
        out.writeByte(command);
        out.write(payload);
        out.flush();
    }

    private static JsonObject read(DataInputStream in, byte expected) throws Exception {
        byte[] payload = new byte[in.readInt()];
        assertEquals(1, in.readByte());
        assertEquals(expected, in.readByte());
        in.readFully(payload);
        return JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
