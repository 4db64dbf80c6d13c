package org.ixnozo.blackboard.android.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/** Reads and writes the system clipboard. */
public class ClipboardUtils {

    private static ClipboardManager manager(Context context) {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /** Puts the text on the clipboard as plain text. */
    public static void copy(Context context, CharSequence text) {
        manager(context).setPrimaryClip(ClipData.newPlainText(null, text == null ? "" : text));
    }

    public static void copyText(Context context, CharSequence text) {
        copy(context, text);
    }

    public static void copyToClipboard(Context context, CharSequence text) {
        copy(context, text);
    }

    public static void setText(Context context, CharSequence text) {
        copy(context, text);
    }

    /** The clipboard's content, null when it is empty. */
    public static ClipData getClipData(Context context) {
        ClipboardManager cm = manager(context);
        return cm.hasPrimaryClip() ? cm.getPrimaryClip() : null;
    }

    /** Empties the clipboard (an empty text clip where clearing is not available). */
    public static void clear(Context context) {
        ClipboardManager cm = manager(context);
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            cm.clearPrimaryClip();
        } else {
            cm.setPrimaryClip(ClipData.newPlainText(null, ""));
        }
    }
}
