package org.ixnozo.blackboard.android.support.flutter.listener;

import android.content.Context;

import io.flutter.plugin.common.h;

/**
 * Lifecycle hooks tying a page to an engine and its channel.
 */
public interface FlutterPageLifecycle {

    void attachEngine(Context context, h channel);

    void onPageShow();

    void detach();

    void registerChannel(h methodChannel);
}
