// Stand-in for the part of the Tencent cloud download SDK missing from the tree: DownloadResult, what a download produced.
package com.tencent.download.core;

public class DownloadResult {
    public static class Content {
        public long length = -1;
        public long size;
        public long realSize;
        public String contentType;
        public String clientIp;
    }

    public static class Status {
        public int httpStatus;
        private boolean succeed;
        private int failReason;
        private Throwable exception;

        public void setSucceed() {
            succeed = true;
            failReason = 0;
        }

        public void setFailed(int reason) {
            succeed = false;
            failReason = reason;
        }

        /** Fails with reason 5 (exception), keeping the exception. */
        public void setFailed(Throwable t) {
            setFailed(5);
            exception = t;
        }

        public boolean isSucceed() {
            return succeed;
        }

        public int getFailReason() {
            return failReason;
        }
    }

    public static class Process {
        public long duration;

        public void setDuration(long start, long end) {
            duration = end - start;
        }
    }

    private final String path;
    private final Content content = new Content();
    private final Status status = new Status();
    private final Process process = new Process();
    private int errorCode;
    private String message;
    private DownloadReport report;

    public DownloadResult(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Content getContent() {
        return content;
    }

    public Status getStatus() {
        return status;
    }

    public Process getProcess() {
        return process;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setReport(DownloadReport report) {
        this.report = report;
    }
}
