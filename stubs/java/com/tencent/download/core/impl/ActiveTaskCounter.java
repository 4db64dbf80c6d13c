// Stand-in for the part of the Tencent cloud download SDK missing from the tree: ActiveTaskCounter, the base of the download tasks: the
// task's url, path and strategy state, the response handling (the body is written to the path,
// appended on a 206 when resuming is on), retries, and the count of tasks being run.
package com.tencent.download.core.impl;

import android.content.Context;

import com.tencent.download.NetworkState;
import com.tencent.download.core.DownloadReport;
import com.tencent.download.core.DownloadResult;
import com.tencent.download.core.common.UrlUtils;
import com.tencent.download.core.strategy.DownloadGlobalStrategy;
import com.tencent.download.core.strategy.HostStrategy;
import com.tencent.download.core.strategy.PortStrategy;
import com.tencent.download.module.base.LogFacade;
import com.tencent.download.util.concurrent.ThreadPool;
import com.tencent.download.util.http.HttpClientFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("deprecation")
public abstract class ActiveTaskCounter {
    private static final AtomicInteger ACTIVE = new AtomicInteger();
    private static final int MAX_ATTEMPT_COUNT = 3;

    public interface DownloadHandler {
        void onRequestCreated(HttpRequest request, String url, String host, String requestKey);

        void onHttpError(String url, String requestKey, boolean retry);

        void onDownloadFailed(String url, String requestKey, String path, HttpResponse response);
    }

    public interface ConnectionTypeResolver {
        int resolve(String url, DownloadResult result);
    }

    protected final Context appContext;
    protected final HttpClient httpClient;
    private final String url;
    private final String path;
    private final String tag;
    private final boolean enableBreak;

    protected HttpGet request;
    protected DownloadHandler handler;
    protected ConnectionTypeResolver connectionTypeResolver = (u, r) -> NetworkState.getNetworkType();
    protected DownloadGlobalStrategy.StrategySelection selection;
    protected DownloadGlobalStrategy.StrategyInfo currentStrategy;
    protected DownloadGlobalStrategy.StrategyInfo lastStrategy;
    protected PortStrategy portConfig;
    protected HostStrategy backupIpProvider;
    protected HostStrategy directIpProvider;
    protected int retryCount;
    protected int networkRetryCount;
    protected int maxNetworkRetryCount = 3;
    protected long receiveDataTime;
    protected final ThreadLocal<HttpClientFactory.ClientParams> clientParams =
            ThreadLocal.withInitial(HttpClientFactory.ClientParams::new);

    protected ActiveTaskCounter(Context context, String url, HttpClient client, String path, String tag, boolean isEnableBreak) {
        this.appContext = context;
        this.url = url;
        this.httpClient = client;
        this.path = path;
        this.tag = tag;
        this.enableBreak = isEnableBreak;
    }

    public static int getActiveCount() {
        return ACTIVE.get();
    }

    /** Runs the task, counted as active while it runs. */
    public final void execute(ThreadPool.JobContext jc, DownloadResult result) {
        ACTIVE.incrementAndGet();
        try {
            prepare();
            download(jc, result);
        } finally {
            ACTIVE.decrementAndGet();
        }
    }

    protected void prepare() {
        retryCount = 0;
        networkRetryCount = 0;
    }

    public abstract void download(ThreadPool.JobContext canceler, DownloadResult result);

    public String getUrl() {
        return url;
    }

    public String getTag() {
        return tag;
    }

    public String getHost() {
        return UrlUtils.getHostName(url);
    }

    public String getRequestKey() {
        return url;
    }

    public int getAttemptCount() {
        return retryCount;
    }

    public int getMaxAttemptCount() {
        return MAX_ATTEMPT_COUNT;
    }

    public int getConcurrentCount() {
        return ACTIVE.get();
    }

    public String getExtraInfo() {
        return null;
    }

    protected boolean shouldRetry() {
        return ++retryCount < MAX_ATTEMPT_COUNT;
    }

    protected void applyRequestSettings(String url, String host, HttpRequest request) {
    }

    /** Asks for the rest of a partly written file when resuming is on. */
    protected void applyRequestHeaders(String url, String host, HttpRequest request) {
        File file = new File(path);
        if (enableBreak && file.isFile() && file.length() > 0) {
            request.setHeader("Range", "bytes=" + file.length() + "-");
        }
    }

    /** Writes the body to the path; true when all of it arrived and the task was not cancelled. */
    protected boolean handleResponse(HttpResponse reply, DownloadResult result, ThreadPool.JobContext canceler, int code)
            throws IOException {
        HttpEntity entity = reply.getEntity();
        if (entity == null) {
            return false;
        }
        DownloadResult.Content content = result.getContent();
        content.length = entity.getContentLength();
        Header type = entity.getContentType();
        content.contentType = type == null ? null : type.getValue();
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        boolean append = code == HttpStatus.SC_PARTIAL_CONTENT && enableBreak;
        long start = System.currentTimeMillis();
        long size = 0;
        try (InputStream in = entity.getContent(); OutputStream out = new FileOutputStream(file, append)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                if (canceler.isCancelled()) {
                    return false;
                }
                out.write(buf, 0, n);
                size += n;
            }
        } finally {
            receiveDataTime = System.currentTimeMillis() - start;
            content.size = size;
            content.realSize = file.length();
        }
        return content.length < 0 || size >= content.length;
    }

    protected void reportResult(DownloadResult result, DownloadReport report) {
        LogFacade.info("download", "report: url=" + report.url + ", status=" + report.httpStatus
                + ", succeed=" + result.getStatus().isSucceed() + ", duration=" + report.totalDuration);
    }

    protected void cleanup() {
    }
}
