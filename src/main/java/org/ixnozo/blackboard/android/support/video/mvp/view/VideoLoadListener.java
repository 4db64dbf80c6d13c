package org.ixnozo.blackboard.android.support.video.mvp.view;

/**
 * The video screen as VideoPresenter drives it: download progress in percent, a failed download,
 * and the local file to play.
 */
public interface VideoLoadListener {

    void onDownloadProgress(int progress);

    void onDownloadError(String path, String errMessage);

    void loadVideo(String path);
}
