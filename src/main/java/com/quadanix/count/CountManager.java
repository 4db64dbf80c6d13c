package com.quadanix.count;

import android.content.Context;

/**
 * The app's stored unread count: set a count, then apply it to store it (a logout clears it to 0).
 */
public final class CountManager {

    private static final CountManager INSTANCE = new CountManager();

    private int count;

    private CountManager() {
    }

    public static CountManager getInstance() {
        return INSTANCE;
    }

    public CountManager setCount(int count) {
        this.count = count;
        return this;
    }

    /** Stores the count set last. */
    public void apply(Context context) {
        context.getSharedPreferences("count_manager", Context.MODE_PRIVATE).edit().putInt("count", count).apply();
    }
}
