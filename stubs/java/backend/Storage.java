package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend (see StandInServer): the storage endpoint that the app's OSS
 * client (Aliyun OSS SDK; for an endpoint host that is a name, not an IP, it sends /object with
 * the endpoint's Host) puts files to with the credentials of sign/alicloud/assumerole: simple put,
 * multipart upload (initiate, parts, list, complete, abort), get, head, delete. Reads need no
 * credentials, as the app loads the files by URL: an object is served at /object and under any
 * bucket domain or the file root, /bucket/object and /files/object (also over TLS, where the app's
 * https://<bucket domain>/<key> reaches it). A picture read with the x-oss-process
 * image/crop,x_,y_,w_,h_ comes cut to that window, as OSS cuts it; other processing serves the file
 * as it is.
 */
class Storage {

    private static class Upload {
        final String object;
        final TreeMap<Integer, byte[]> parts = new TreeMap<>();

        Upload(String object) {
            this.object = object;
        }
    }

    private final Store store;
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();

    Storage(Store store) {
        this.store = store;
    }

    void handle(HttpExchange exchange, String path) throws Exception {
        String method = exchange.getRequestMethod();
        String name = java.net.URLDecoder.decode(path.replaceAll("^/+", ""), "UTF-8");
        if (name.isEmpty()) {
            error(exchange, 404, "NoSuchKey");
            return;
        }
        if (method.equals("GET") && !has(exchange, "uploadId") || method.equals("HEAD")) {
            byte[] data = store.objects.get(name);
            if (data == null && name.contains("/")) {
                data = store.objects.get(name.substring(name.indexOf('/') + 1));
            }
            if (data != null && query(exchange, "x-oss-process") != null) {
                data = process(data, java.net.URLDecoder.decode(query(exchange, "x-oss-process"), "UTF-8"));
            }
            reply(exchange, data == null ? 404 : 200, data == null ? new byte[0] : data, method);
            return;
        }
        if (!authorized(exchange)) {
            error(exchange, 403, "AccessDenied");
            return;
        }
        byte[] body = Call.readAll(exchange.getRequestBody());
        String uploadId = query(exchange, "uploadId");
        if (method.equals("POST") && has(exchange, "uploads")) {
            String id = UUID.randomUUID().toString().replace("-", "");
            uploads.put(id, new Upload(name));
            xml(exchange, "<InitiateMultipartUploadResult><Key>" + name + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
            return;
        }
        if (method.equals("PUT") && uploadId == null) {
            store.objects.put(name, body);
            header(exchange, "ETag", etag(body));
            reply(exchange, 200, new byte[0], method);
            return;
        }
        if (method.equals("DELETE") && uploadId == null) {
            store.objects.remove(name);
            reply(exchange, 204, new byte[0], method);
            return;
        }
        Upload upload = uploadId == null ? null : uploads.get(uploadId);
        if (upload == null || !upload.object.equals(name)) {
            error(exchange, 404, "NoSuchUpload");
            return;
        }
        if (method.equals("PUT")) {
            upload.parts.put(Integer.parseInt(query(exchange, "partNumber")), body);
            header(exchange, "ETag", etag(body));
            reply(exchange, 200, new byte[0], method);
        } else if (method.equals("GET")) {
            StringBuilder parts = new StringBuilder();
            for (Map.Entry<Integer, byte[]> part : upload.parts.entrySet()) {
                parts.append("<Part><PartNumber>").append(part.getKey()).append("</PartNumber><ETag>")
                        .append(etag(part.getValue())).append("</ETag><Size>").append(part.getValue().length)
                        .append("</Size></Part>");
            }
            xml(exchange, "<ListPartsResult><Key>" + name + "</Key><UploadId>"
                    + uploadId + "</UploadId><IsTruncated>false</IsTruncated>" + parts + "</ListPartsResult>");
        } else if (method.equals("POST")) {
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            for (byte[] part : upload.parts.values()) {
                whole.write(part);
            }
            uploads.remove(uploadId);
            byte[] data = whole.toByteArray();
            store.objects.put(name, data);
            String host = exchange.getRequestHeaders().getFirst("Host");
            xml(exchange, "<CompleteMultipartUploadResult><Location>http://" + host + "/" + name + "</Location><Key>"
                    + name + "</Key><ETag>" + etag(data) + "</ETag></CompleteMultipartUploadResult>");
        } else {
            uploads.remove(uploadId);
            reply(exchange, 204, new byte[0], method);
        }
    }

    /**
     * The picture cut to the window of "image/crop,x_<left>,y_<top>,w_<width>,h_<height>", in its own format: as OSS
     * does, a window reaching past the picture's edges (or a width or height left out or 0) ends at them. Any other
     * processing, or a file that is no picture, comes as it is.
     */
    private static byte[] process(byte[] data, String process) throws IOException {
        if (!process.startsWith("image/crop,")) {
            return data;
        }
        Map<String, Integer> window = new java.util.HashMap<>();
        for (String parameter : process.substring("image/crop,".length()).split(",")) {
            String[] kv = parameter.split("_", 2);
            if (kv.length == 2 && kv[1].matches("\\d+")) {
                window.put(kv[0], Integer.parseInt(kv[1]));
            }
        }
        javax.imageio.stream.ImageInputStream in = javax.imageio.ImageIO.createImageInputStream(new java.io.ByteArrayInputStream(data));
        java.util.Iterator<javax.imageio.ImageReader> readers = javax.imageio.ImageIO.getImageReaders(in);
        if (!readers.hasNext()) {
            return data;
        }
        javax.imageio.ImageReader reader = readers.next();
        reader.setInput(in);
        java.awt.image.BufferedImage picture = reader.read(0);
        int x = Math.min(window.getOrDefault("x", 0), picture.getWidth() - 1);
        int y = Math.min(window.getOrDefault("y", 0), picture.getHeight() - 1);
        int width = window.getOrDefault("w", 0) == 0 ? picture.getWidth() - x : Math.min(window.get("w"), picture.getWidth() - x);
        int height = window.getOrDefault("h", 0) == 0 ? picture.getHeight() - y : Math.min(window.get("h"), picture.getHeight() - y);
        java.awt.image.BufferedImage part = new java.awt.image.BufferedImage(width, height, picture.getColorModel().hasAlpha()
                ? java.awt.image.BufferedImage.TYPE_INT_ARGB : java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D canvas = part.createGraphics();
        canvas.drawImage(picture, -x, -y, null);
        canvas.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(part, reader.getFormatName(), out);
        return out.toByteArray();
    }

    /** "Authorization: OSS <id>:<signature>" of live credentials, with their security token. */
    private boolean authorized(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("OSS ") || !authorization.contains(":")) {
            return false;
        }
        Store.Credential credential = store.credentials.get(authorization.substring(4, authorization.lastIndexOf(':')));
        return credential != null && credential.expires > System.currentTimeMillis()
                && credential.securityToken.equals(exchange.getRequestHeaders().getFirst("x-oss-security-token"));
    }

    private static boolean has(HttpExchange exchange, String parameter) {
        return query(exchange, parameter) != null;
    }

    private static String query(HttpExchange exchange, String parameter) {
        String raw = exchange.getRequestURI().getQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals(parameter)) {
                    return kv.length > 1 ? kv[1] : "";
                }
            }
        }
        return null;
    }

    private static String etag(byte[] data) throws Exception {
        return "\"" + Security.hex(MessageDigest.getInstance("MD5").digest(data)).toUpperCase() + "\"";
    }

    /**
     * A response header under its exact name, as OSS sends it: the JDK server's Headers would
     * write "Content-type" and "Etag", and the OSS SDK looks headers up by exact name (a complete
     * multipart upload whose "Content-Type" it can't find fails).
     */
    @SuppressWarnings("unchecked")
    private static void header(HttpExchange exchange, String name, String value) {
        try {
            // Headers keeps its map to itself: read it through sun.misc.Unsafe (jdk.unsupported)
            Class<?> type = Class.forName("sun.misc.Unsafe");
            java.lang.reflect.Field field = type.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            Object unsafe = field.get(null);
            long offset = (Long) type.getMethod("objectFieldOffset", java.lang.reflect.Field.class)
                    .invoke(unsafe, Headers.class.getDeclaredField("map"));
            Map<String, List<String>> raw = (Map<String, List<String>>) type.getMethod("getObject", Object.class, long.class)
                    .invoke(unsafe, exchange.getResponseHeaders(), offset);
            raw.put(name, new ArrayList<>(Collections.singletonList(value)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void xml(HttpExchange exchange, String body) throws IOException {
        header(exchange, "Content-Type", "application/xml");
        reply(exchange, 200, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8), "");
    }

    private static void error(HttpExchange exchange, int status, String code) throws IOException {
        header(exchange, "Content-Type", "application/xml");
        reply(exchange, status, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code></Error>")
                .getBytes(StandardCharsets.UTF_8), "");
    }

    private static void reply(HttpExchange exchange, int status, byte[] body, String method) throws IOException {
        header(exchange, "x-oss-request-id", UUID.randomUUID().toString());
        if (method.equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        StandInServer.send(exchange, status, body);
    }
}
