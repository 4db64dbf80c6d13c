package org.ixnozo.blackboard.android.ui.event;

import android.os.CountDownTimer;

import org.ixnozo.blackboard.android.callback.TimeListener;

/**
 * A countdown over a recording's longest length, reporting through TimeListener with the time
 * left: onTick on every tick; onPause once, on the first tick at or below the half mark; onFinish
 * on every tick within the closing countdown; onStart when the time is up.
 */
public class ProgressCountDownTimer {

    private final long millisInFuture;
    private final long interval;
    private final long halfMark;
    private final long endCountdownMillis;
    private final TimeListener listener;
    private CountDownTimer timer;

    public ProgressCountDownTimer(long millisInFuture, long interval, long halfMark, long endCountdownMillis,
                                  TimeListener listener) {
        this.millisInFuture = millisInFuture;
        this.interval = interval;
        this.halfMark = halfMark;
        this.endCountdownMillis = endCountdownMillis;
        this.listener = listener;
    }

    /** Starts (or restarts) the countdown from its full length. */
    public void begin() {
        cancel();
        timer = new CountDownTimer(millisInFuture, interval) {
            private boolean halfReported;

            @Override
            public void onTick(long millisUntilFinished) {
                listener.onTick(millisUntilFinished);
                if (!halfReported && millisUntilFinished <= halfMark) {
                    halfReported = true;
                    listener.onPause(millisUntilFinished);
                }
                if (millisUntilFinished <= endCountdownMillis) {
                    listener.onFinish(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                listener.onStart();
            }
        };
        timer.start();
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
