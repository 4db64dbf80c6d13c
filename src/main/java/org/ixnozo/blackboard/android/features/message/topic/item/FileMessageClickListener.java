/*
 * Forwards a tap on the attachment card to FileMessageItem.onAttachmentClick, after first
 * reporting the same view to EventDispatcher.onViewClick.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class FileMessageClickListener implements View.OnClickListener {
    private final FileMessageItem item;

    FileMessageClickListener(FileMessageItem fileMessageItem) {
        this.item = fileMessageItem;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        this.item.onAttachmentClick(view);
    }
}
