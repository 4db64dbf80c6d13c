package com.common.module.rx;

import android.os.SystemClock;
import android.view.View;

import com.ixravel.core.function.Consumer;
import com.ixravel.hunter.library.event.EventDispatcher;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

/**
 * Click listeners that let through one click per interval, so a double tap does not run the
 * action twice. Disposing removes the listener.
 */
public final class ViewClicks {

    private static final long DEFAULT_INTERVAL_MILLIS = 500;

    private ViewClicks() {
    }

    public static Disposable setClickListener(View view, Consumer<View> consumer) {
        return setClickListenerWithInterval(view, DEFAULT_INTERVAL_MILLIS, consumer);
    }

    /**
     * A click sooner than intervalMillis after the last accepted one is dropped.
     */
    public static Disposable setClickListenerWithInterval(View view, long intervalMillis, Consumer<View> consumer) {
        final long[] lastClick = {-intervalMillis};
        view.setOnClickListener(v -> {
            EventDispatcher.onViewClick(v);
            long now = SystemClock.elapsedRealtime();
            if (now - lastClick[0] >= intervalMillis) {
                lastClick[0] = now;
                consumer.accept(v);
            }
        });
        return Disposables.fromAction(() -> view.setOnClickListener(null));
    }
}
