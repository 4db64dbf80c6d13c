/*
 * Builds OkHttp requests for JSON or query calls and for single-file multipart uploads, adds the
 * headers from RequestSigner to each, and passes them all to send. send enqueues the call and
 * gives the observer the body text, the status, the request headers and the response headers. A
 * failed call, or a body that cannot be read, reports NO_RESPONSE with an empty body and null
 * response headers. setHttpTimeOut replaces the client field whole, so requests already sent keep
 * the timeouts of the client they were made on.
 */
package android;

import com.ixravel.core.network.CancellableFuture;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.network.security.RequestSigner;
import com.ixravel.logic.model.FormDataFile;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's HTTP client (OkHttp): JSON bodies, query parameters and one-file multipart uploads,
 * each request carrying the common signed headers of RequestSigner. A request that gets no
 * response reports status -9999 with an empty body (no network).
 */
public class OkHttpRequestClient implements HttpRequestClient {

    private static final int NO_RESPONSE = -9999;
    private static final long DEFAULT_TIMEOUT_MILLIS = 30_000;
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Volatile so that a client set by setHttpTimeOut on one thread is seen by send on another;
     * send reads the field once for each call.
     */
    private volatile OkHttpClient client = build(DEFAULT_TIMEOUT_MILLIS);

    /**
     * One value serves as the connect, read and write timeout; for example, 30_000 gives each
     * phase 30 seconds.
     */
    private static OkHttpClient build(long timeoutMillis) {
        return new OkHttpClient.Builder()
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .build();
    }

    @Override
    public CancellableFuture request(String url, Method method, JSONObject params, JSONObject query, RequestObserver observer) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (query != null) {
            Iterator<String> keys = query.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values go through String.valueOf, so numbers are sent in their string form and
                // JSONObject.NULL is sent as the text "null".
                urlBuilder.addQueryParameter(key, String.valueOf(query.opt(key)));
            }
        }
        // These exact bytes are both sent and signed, so the signature and the body match.
        byte[] content = params == null ? null : params.toString().getBytes(StandardCharsets.UTF_8);
        RequestBody body = content == null ? null : RequestBody.create(content, JSON);
        // OkHttp refuses POST and PUT without a body, so an empty JSON body is sent when there are
        // no params.
        if (body == null && (method == Method.POST || method == Method.PUT)) {
            body = RequestBody.create(new byte[0], JSON);
        }
        HttpUrl httpUrl = urlBuilder.build();
        // The URL is signed after the query has been added and encoded, so the signed URL is the
        // one that is sent.
        Request.Builder builder = new Request.Builder().url(httpUrl).method(method.name(), body);
        // a request without a body signs the hash of no bytes
        Map<String, String> headers = RequestSigner.commonRequestHeader(httpUrl.toString(), method,
                content == null ? new byte[0] : content);
        // header() replaces an earlier value with the same name, so only one value is kept for
        // each signed header name.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return send(builder.build(), observer);
    }

    @Override
    public CancellableFuture request(String url, Method method, byte[] body, FormDataFile file, RequestObserver observer) {
        // Only IMAGE files go out as JPEG; every other file type is sent as an Excel file.
        MediaType fileType = MediaType.get(file.getFileType() == FormDataFile.FileType.IMAGE
                ? "image/jpeg" : "application/vnd.ms-excel");
        RequestBody multipart = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getFileName(), RequestBody.create(body, fileType))
                .build();
        Request.Builder builder = new Request.Builder().url(url).method(method.name(), multipart);
        // The raw file bytes are signed, not the multipart body that wraps them.
        Map<String, String> headers = RequestSigner.commonRequestHeader(url, method, body);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // The multipart body states its own content type (with its boundary).
            if (!"Content-Type".equalsIgnoreCase(header.getKey())) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        return send(builder.build(), observer);
    }

    @Override
    public void setHttpTimeOut(long millis) {
        client = build(millis);
    }

    private CancellableFuture send(Request request, RequestObserver observer) {
        final Map<String, List<String>> requestHeaders = request.headers().toMultimap();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                observer.onResponse("", NO_RESPONSE, requestHeaders, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the response body once it has been read, on every
                // path.
                try (ResponseBody responseBody = response.body()) {
                    String text;
                    try {
                        text = responseBody == null ? "" : responseBody.string();
                    } catch (IOException e) {
                        // A body that fails to read after the status has arrived is reported the
                        // same way as no network.
                        observer.onResponse("", NO_RESPONSE, requestHeaders, null);
                        return;
                    }
                    observer.onResponse(text, response.code(), requestHeaders, response.headers().toMultimap());
                }
            }
        });
        // Cancelling an enqueued call makes OkHttp call onFailure, so the observer then gets
        // NO_RESPONSE. Both callbacks run on an OkHttp thread, not on the main thread.
        return call::cancel;
    }
}
