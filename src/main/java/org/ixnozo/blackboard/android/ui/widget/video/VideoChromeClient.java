/*
 * The web view calls onShowCustomView when a page's video goes full screen and onHideCustomView
 * when it leaves. Between the two calls, videoView and videoViewCallback hold the shown view and
 * the page's callback, so only one video can be full screen at a time. The fullscreen listener is
 * told after the layouts have switched: true on show, false on hide.
 */
package org.ixnozo.blackboard.android.ui.widget.video;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import org.ixnozo.blackboard.android.ui.widget.VideoEnabledWebView;

/**
 * Plays a page's video full screen: the page's custom view goes into videoLayout, which is shown
 * while nonVideoLayout is hidden, and the listener hears each switch.
 */
public class VideoChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View nonVideoLayout;
    private final ViewGroup videoLayout;
    private final View loadingView;
    private View videoView;
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    /** Any view may be null; without videoLayout the video stays in the page. */
    public VideoChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView,
            VideoEnabledWebView webView) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // With no videoLayout, or with a video already shown, the request is refused by answering
        // onCustomViewHidden at once.
        if (videoLayout == null || videoView != null) {
            callback.onCustomViewHidden();
            return;
        }
        videoView = view;
        videoViewCallback = callback;
        if (nonVideoLayout != null) {
            nonVideoLayout.setVisibility(View.INVISIBLE);
        }
        // The video fills the layout, whatever its own size.
        videoLayout.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // With no video shown there is nothing to undo, so a second call after hiding does
        // nothing.
        if (videoView == null) {
            return;
        }
        videoLayout.setVisibility(View.INVISIBLE);
        videoLayout.removeView(videoView);
        if (nonVideoLayout != null) {
            nonVideoLayout.setVisibility(View.VISIBLE);
        }
        videoView = null;
        // The page's callback is answered once and then dropped, so it is not told twice.
        if (videoViewCallback != null) {
            videoViewCallback.onCustomViewHidden();
            videoViewCallback = null;
        }
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // When no loading view was given, the web view's default one is used.
        return loadingView != null ? loadingView : super.getVideoLoadingProgressView();
    }
}
