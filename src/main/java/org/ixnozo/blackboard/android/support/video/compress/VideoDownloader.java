/*
 * Downloads a video through DownloadManager's observable and forwards progress, error and
 * completion to a single listener. Each download call cancels and replaces the previous
 * DownloadTask, so at most one download per downloader feeds the listener. The task's subscription
 * field is non-null only from start until completion, error or cancel. deleteDownloadedFile uses
 * that field to delete the file only when a running download was interrupted. deleteFiles
 * separately removes local files whose paths contain black_board.
 */
package org.ixnozo.blackboard.android.support.video.compress;

import android.text.TextUtils;

import com.ixravel.commons.Logger2;
import com.ixravel.commons.StringUtils;

import io.reactivex.disposables.Disposable;

import java.io.File;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.utils.DownloadManager;
import org.ixnozo.blackboard.android.utils.NetworkUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

public class VideoDownloader {

    private DownloadManager.DownloadListener2 listener;
    private DownloadTask task;
    /**
     * Destination of the latest download call, and the file that deleteDownloadedFile removes.
     */
    private String path;

    public VideoDownloader(DownloadManager.DownloadListener2 listener) {
        this.listener = listener;
    }

    /**
     * Returns the destination path once the task has started. Returns null when there is no
     * network connection, in which case the listener gets the network-unavailable message, or when
     * starting throws.
     */
    public String download(String url, String path) {
        this.path = path;
        if (NetworkUtils.isNetworkConnected(MainApplication.installExceptionHandler())) {
            try {
                // Disposing the old subscription stops its listener calls before the new task
                // starts reporting.
                if (task != null) task.cancel();
                task = new DownloadTask();
                task.start(url, path);
            } catch (Exception e) {
                return null;
            }
            return path;
        } else {
            if (listener != null) {
                listener.onError(MainApplication.installExceptionHandler().getString(R.string.network_unavailable));
            }
            return null;
        }
    }

    public void deleteDownloadedFile() {
        if (task != null) {
            // cancel() clears the subscription, so remember whether a download was running
            boolean wasDownloading = task.subscription != null;
            task.cancel();
            // A download that completed or failed has already cleared its subscription, so its
            // file is kept. Only a file left by a download that was still running is deleted.
            if (!wasDownloading) {
                return;
            }
            // An empty path skips deletion. Whether the delete succeeds or fails, the outcome is
            // only logged.
            if (!StringUtils.isEmpty((CharSequence) path)) {
                File file = new File(path);
                if (file.exists()) {// 判断文件或路径名是否存在
                    boolean b = file.delete();
                    if (b) {
                        Logger2.logInfo(file.getPath() + " successfully deleted !");
                    } else {
                        Logger2.logInfo(file.getPath() + " deleted failed !");
                    }
                } else {
                    // file does not exist！
                    Logger2.logInfo(file.getPath() + " file or directory pathname does not exist !");
                }
            }
        }
    }

    /**
     * Empty paths and strings that StringHelper.isHttpUrl accepts are skipped. Only paths
     * containing black_board are deleted, so other local files are left alone. Each result is
     * logged and nothing is returned.
     */
    public void deleteFiles(String... paths) {
        for (String path : paths) {
            if (TextUtils.isEmpty(path) || StringHelper.isHttpUrl(path))
                continue;
            if (!path.contains("black_board"))
                continue;
            File file = new File(path);
            if (file.exists()) {// 判断文件或路径名是否存在
                boolean b = file.delete();
                if (b) {
                    Logger2.logInfo(file.getPath() + " successfully deleted !");
                } else {
                    Logger2.logInfo(file.getPath() + " deleted failed !");
                }
            } else {
                // file does not exist！
                Logger2.logInfo(file.getPath() + " file or directory pathname does not exist !");
            }
        }
    }

    public class DownloadTask {

        /**
         * Non-null from start until completion, error or cancel; deleteDownloadedFile reads it to
         * see whether a download is running.
         */
        Disposable subscription;

        public void start(String url, String path) {
            // Both terminal handlers clear subscription before notifying the listener, which marks
            // the download as no longer running.
            subscription = DownloadManager.download(url, path)
                    .subscribe(progress -> {
                                if (listener != null) {
                                    listener.onProgress(progress);
                                }
                            },
                            throwable -> {
                                subscription = null;
                                if (listener != null) {
                                    listener.onError(throwable.getMessage());
                                }
                            },
                            () -> {
                                subscription = null;
                                if (listener != null) {
                                    listener.onComplete();
                                }
                            });
        }

        /**
         * Disposing stops further progress and terminal calls. Calling this again, or before any
         * start, does nothing.
         */
        void cancel() {
            if (subscription != null) {
                subscription.dispose();
                subscription = null;
            }
        }
    }

}
