/*
 * Copies the long-pressed slip's content to the system clipboard and confirms with a short toast.
 */
package org.ixnozo.blackboard.android.ui.activity.slip;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

/** Copies a slip's text. */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    private final SlipActivity activity;

    ItemLongClickListener(SlipActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header views first, and subtracting them gives the message index.
        // For example, with one header, position 3 is message 2.
        int index = position - activity.slipList.getHeaderViewsCount();
        // Long presses on header or footer rows fall outside the messages and return false,
        // leaving the event unhandled.
        if (index < 0 || index >= activity.messages.size()) {
            return false;
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(activity.messages.get(index).getContent());
        Toast.makeText(activity, "已复制", Toast.LENGTH_SHORT).show();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
