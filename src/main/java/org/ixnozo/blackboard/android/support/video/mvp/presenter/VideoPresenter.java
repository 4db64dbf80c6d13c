package org.ixnozo.blackboard.android.support.video.mvp.presenter;

import java.io.File;

import org.ixnozo.blackboard.android.mvp.BasePresenter;
import org.ixnozo.blackboard.android.support.video.compress.VideoDownloader;
import org.ixnozo.blackboard.android.support.video.compress.VideoUrlUtils;
import org.ixnozo.blackboard.android.support.video.mvp.view.VideoLoadListener;
import org.ixnozo.blackboard.android.utils.DownloadManager;

/**
 * Gets a video ready to play: a local path plays as it is; a remote one plays from its cache file,
 * which is downloaded first when it is not there yet. A cache file that fails before it ever
 * played is deleted, so the next try downloads it again.
 */
public class VideoPresenter extends BasePresenter<VideoLoadListener> {

    private final VideoDownloader downloader;
    private String localPath;
    private boolean playStarted;
    private boolean remote;

    public VideoPresenter(VideoLoadListener view) {
        super(view);
        downloader = new VideoDownloader(new DownloadManager.DownloadListener2() {
            @Override
            public void onProgress(int progress) {
                if (getView().isPresent()) {
                    getView().get().onDownloadProgress(progress);
                }
            }

            @Override
            public void onComplete() {
                if (getView().isPresent()) {
                    getView().get().loadVideo(localPath);
                }
            }

            @Override
            public void onError(String message) {
                if (getView().isPresent()) {
                    getView().get().onDownloadError(localPath, message);
                }
            }
        });
    }

    public void startLoad(String path) {
        if (path == null) {
            return;
        }
        playStarted = false;
        remote = path.startsWith("http");
        localPath = VideoUrlUtils.toLocalPath(path);
        if (!path.startsWith("http") || new File(localPath).exists()) {
            if (getView().isPresent()) {
                getView().get().loadVideo(localPath);
            }
        } else {
            downloader.download(path, localPath);
        }
    }

    /** Stops a download under way and deletes its partial file. */
    public void cancelDownload() {
        downloader.deleteDownloadedFile();
    }

    public void onPlayStarted() {
        playStarted = true;
    }

    public void handlePlayError() {
        if (!playStarted && remote && localPath != null) {
            downloader.deleteFiles(localPath);
        }
    }

    @Override
    public void destroy() {
        cancelDownload();
        super.destroy();
    }
}
