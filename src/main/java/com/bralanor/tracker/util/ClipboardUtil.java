/*
 * Copies text to the system clipboard as plain text labelled tracker, replacing what was there
 * before. Nothing happens when the clipboard service is unavailable.
 */
package com.bralanor.tracker.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts plain text on the clipboard.
 */
public final class ClipboardUtil {

    private ClipboardUtil() {
    }

    public static void copy(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText("tracker", text));
        }
    }
}
