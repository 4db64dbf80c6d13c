/*
 * Runs as a task-affinity container that sends its own task to the background as soon as it is
 * created. It finishes itself 30 seconds later unless the main-looper handler holding that delayed
 * finish has been emptied by cancel or onDestroy.
 */
package org.ixnozo.blackboard.android.features.xp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ixravel.core.network.CancellableFuture;

/**
 * Desc: 简单的轻应用灰点容器，当进入轻应用时如果有PUSH过来，则将不同的PUSH
 *      放在不同的容器中.
 */
public final class XpTaskAffinityPreparedActivity
        extends BaseXpTaskAffinityActivity implements CancellableFuture {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 默认在后台
        moveTaskToBack(true);
        // 失效之后需要自动关闭
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 30 * 1000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void cancel() {
        // Drops only the pending auto-finish, so the activity stays alive until something else
        // closes it.
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isCancellable() {
        return true;
    }
}
