package backend;

import com.google.gson.JsonObject;
import com.ixravel.core.network.HttpServerConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend, which can't be had here: one HTTP server on loopback that
 * serves every root of com.ixravel.core.network.HttpServerConfig (API roots /api/, /growth/,
 * /activity/, /trace/; stored files at /object for the OSS client, and at /bucket/object and
 * /files/object) plus the TCP push channel (PushServer). Answers are computed from the shared Store.
 * The app names an upload https://<bucket domain>/<key> on the same host and port, so the port also
 * speaks TLS: a connection whose first byte opens a TLS handshake goes on to the same routes over TLS,
 * with a certificate for 127.0.0.1 and localhost that the JDK's keytool makes once a JVM (certificate()
 * for whoever is to trust it).
 *
 * Run: mvn -B -q compile exec:java -Dexec.mainClass=backend.StandInServer [-Dbackend.port=8900
 * -Dbackend.pushPort=8901] (or
 * java -cp ... backend.StandInServer [port]); then -Dblackboard.backend=http://127.0.0.1:port
 * (or the stored environment DEBUG) points the app at it. -Dbackend.keys=dir loads private keys
 * (dir/<key id>.pem, PKCS#8) for reading signed requests and encrypted passwords;
 * -Dbackend.banned=mobile,... marks banned accounts.
 */
public class StandInServer {

    /** A JSON API handler; the job areas register theirs on the router. */
    interface Handler {
        JsonObject handle(Call call) throws Exception;
    }

    private static class Route {
        final String method;
        final String[] pattern;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern.split("/");
            this.handler = handler;
        }

        boolean matches(Call call) {
            if (!method.equals(call.method) || pattern.length != call.segments.length) {
                return false;
            }
            for (int i = 0; i < pattern.length; i++) {
                if (!pattern[i].equals("{}") && !pattern[i].equals(call.segments[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    private static final String BARE = "\u0000bare";
    private static final List<String> API_ROOTS = java.util.Arrays.asList("api", "growth", "activity", "trace");

    final Store store;
    private final List<Route> routes = new ArrayList<>();
    /** The public port: each connection goes on to http or, opening with a TLS handshake, to https. */
    private final ServerSocket front;
    private final HttpServer http;
    private final HttpsServer https;
    private final Certificate certificate;
    private final PushServer push;
    private final Storage storage;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public StandInServer(Store store, int httpPort, int pushPort) throws IOException {
        this.store = store;
        this.front = new ServerSocket(httpPort, 50, InetAddress.getLoopbackAddress());
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        this.https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        KeyStore keys = selfSigned();
        try {
            this.certificate = keys.getCertificate("stand-in");
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, KEY_PASSWORD.toCharArray());
            // the JDK's TLS, whichever provider comes first (in tests, Robolectric's Conscrypt)
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(managers.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
        this.push = new PushServer(store, pushPort);
        this.storage = new Storage(store);
        SessionApi.register(this);
        AccountApi.register(this);
        ClassApi.register(this);
        MessageApi.register(this);
        SurveyApi.register(this);
        TopicApi.register(this);
        ActivityApi.register(this);
        TemplateApi.register(this);
        FileApi.register(this);
        ChatApi.register(this);
        ProfileApi.register(this);
        AppCentreApi.register(this);
        HomeworkApi.register(this);
        PunchApi.register(this);
        LiveApi.register(this);
        GrowthApi.register(this);
        WeeklyApi.register(this);
        OralCalculationApi.register(this);
        SpokenApi.register(this);
        CatalogueApi.register(this);
        IdentityApi.register(this);
        http.createContext("/", this::dispatch);
        http.setExecutor(executor);
        https.createContext("/", this::dispatch);
        https.setExecutor(executor);
    }

    private static final String KEY_PASSWORD = "stand-in";

    /**
     * A key and its self-signed certificate (a CA's, for 127.0.0.1 and localhost), made by the JDK's keytool once a JVM: the
     * file's path is kept in the system property backend.tlsKeys, as a JVM's default TLS context trusts what it read first
     * (a test class's Robolectric sandboxes each start a stand-in in one JVM).
     */
    private static KeyStore selfSigned() throws IOException {
        String made = System.getProperty("backend.tlsKeys");
        Path file = made == null ? null : Paths.get(made);
        try {
            if (file == null || !Files.exists(file)) {
                file = Files.createTempFile("stand-in", ".p12");
                Files.delete(file);  // keytool makes it
                file.toFile().deleteOnExit();
                Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                        "-dname", "CN=localhost, O=Stand-in backend", "-ext", "san=ip:127.0.0.1,dns:localhost", "-ext", "bc:c",
                        "-storetype", "PKCS12", "-keystore", file.toString(), "-storepass", KEY_PASSWORD, "-keypass", KEY_PASSWORD)
                        .redirectErrorStream(true).start();
                String output = new String(Call.readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool: " + output);
                }
                System.setProperty("backend.tlsKeys", file.toString());
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(file)) {
                keys.load(in, KEY_PASSWORD.toCharArray());
            }
            return keys;
        } catch (InterruptedException | java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The certificate the TLS side shows, which a device that is to reach it trusts (as an installed CA). */
    public Certificate certificate() {
        return certificate;
    }

    public static void main(String[] args) throws Exception {
        Store store = new Store();
        String keys = System.getProperty("backend.keys");
        if (keys != null) {
            for (File file : new File(keys).listFiles((dir, name) -> name.endsWith(".pem"))) {
                String pem = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                        .replaceAll("-----[A-Z ]+-----|\\s", "");
                store.privateKeys.put(file.getName().replace(".pem", ""), KeyFactory.getInstance("RSA")
                        .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem))));
            }
        }
        for (String mobile : System.getProperty("backend.banned", "").split(",")) {
            if (!mobile.isEmpty()) {
                store.banned.add(mobile);
            }
        }
        String port = args.length > 0 ? args[0] : System.getProperty("backend.port", "8900");
        StandInServer server = new StandInServer(store, Integer.parseInt(port),
                Integer.parseInt(System.getProperty("backend.pushPort", "8901")));
        server.start();
        System.out.println("stand-in backend: -D" + HttpServerConfig.BACKEND_PROPERTY + "=" + server.baseUrl()
                + " (push on port " + server.pushPort() + ")");
    }

    void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    public void start() {
        http.start();
        https.start();
        executor.execute(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    executor.execute(() -> relay(client));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        push.start();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
            // already closed
        }
        http.stop(0);
        https.stop(0);
        executor.shutdown();
        push.stop();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + front.getLocalPort();
    }

    /** Hands a connection of the public port on to the plain or (a TLS handshake's first byte, 22) the TLS server, both ways. */
    private void relay(Socket client) {
        try (Socket from = client) {
            InputStream in = from.getInputStream();
            int first = in.read();
            if (first < 0) {
                return;
            }
            InetSocketAddress server = (first == 22 ? https : http).getAddress();
            try (Socket to = new Socket(server.getAddress(), server.getPort())) {
                to.getOutputStream().write(first);
                executor.execute(() -> pump(in, to));
                pump(to.getInputStream(), from);
            }
        } catch (IOException e) {
            // either side closed
        }
    }

    private static void pump(InputStream in, Socket to) {
        byte[] buffer = new byte[16384];
        try {
            for (int n; (n = in.read(buffer)) >= 0; ) {
                to.getOutputStream().write(buffer, 0, n);
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // either side closed
        }
    }

    int pushPort() {
        return push.port();
    }

    boolean pushConnected(String userId) {
        return push.connected(userId);
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
    }

    /**
     * A network's delay before each answer. The app's packets (AbstractHttpPacket.send) put the
     * request out before the observers of the chain subscribe, so an answer at once from this host
     * can come while no one listens yet, and is lost.
     */
    static final long LATENCY_MS = 40;

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            Thread.sleep(LATENCY_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // the web host's API (<web address>/api/..., the home-visit export) is the API root's
        String path = exchange.getRequestURI().getRawPath().replaceFirst("^/+web(?=/api/)", "");
        String root = path.replaceAll("^/+", "").split("/", 2)[0];
        try {
            if (API_ROOTS.contains(root)) {
                api(exchange, path.substring(path.indexOf(root) + root.length()));
            } else {
                storage.handle(exchange, path);
            }
        } catch (Exception e) {
            log("error " + exchange.getRequestMethod() + " " + path + ": " + e);
            send(exchange, 500, json(500, String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange, String path) throws Exception {
        JsonObject reply;
        int status = 200;
        try {
            Call call = new Call(exchange, store, path);
            Security.checkRequest(call);
            Route route = null;
            for (Route candidate : routes) {
                if (candidate.matches(call)) {
                    route = candidate;
                    break;
                }
            }
            if (route == null) {
                throw new ApiError(404, 404, "未知接口 " + call.method + " " + call.path);
            }
            reply = route.handler.handle(call);
            if (reply.has(BARE)) {
                // Some parsers read the body itself as an array (no envelope).
                log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> 200 " + reply.get(BARE));
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                send(exchange, 200, reply.get(BARE).toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!reply.has("code")) {
                reply.addProperty("code", 0);
            }
            if (!reply.has("desc")) {
                reply.addProperty("desc", "");
            }
        } catch (ApiError e) {
            status = e.status;
            reply = json(e.code, e.getMessage());
        }
        log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status + " " + reply);
        send(exchange, status, reply);
    }

    /** A reply sent as the bare JSON value it holds, without the envelope. */
    static JsonObject bare(com.google.gson.JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.add(BARE, value);
        return reply;
    }

    static JsonObject json(int code, String desc) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("desc", desc);
        return reply;
    }

    static void send(HttpExchange exchange, int status, JsonObject reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
