/*
 * Copies the long-pressed message's content to the system clipboard and confirms with a short
 * toast.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import org.ixnozo.blackboard.android.ui.adapter.MessageListAdapter;

/** A long press copies the message's text. */
class MsgItemLongClick implements MessageListAdapter.OnItemLongClickListener {
    private final ClassActionActivity activity;

    MsgItemLongClick(ClassActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemLongClick(int position) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the message's content text is copied, not its sender.
        clipboard.setText(activity.messages.get(position).getContent());
        Toast.makeText(activity, "已复制", Toast.LENGTH_SHORT).show();
    }
}
