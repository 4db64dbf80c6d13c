/*
 * Click handler for one grid cell: it records the click with EventDispatcher and passes the
 * holder, the option and the clicked view to ShareAdapter.handleItemClick.
 */
package org.ixnozo.blackboard.android.ui.widget.attachment;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.hunter.library.event.EventDispatcher;

final class ShareItemClickListener implements View.OnClickListener {

    private final ShareView.ShareAdapter adapter;

    private final BaseViewHolder holder;

    private final ShareDialog.ShareOption shareOption;

    ShareItemClickListener(ShareView.ShareAdapter adapter, BaseViewHolder holder, ShareDialog.ShareOption shareOption) {
        this.adapter = adapter;
        this.holder = holder;
        this.shareOption = shareOption;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        // All per-option behaviour, including dismissing the dialog and tracking, happens inside
        // the adapter.
        adapter.handleItemClick(holder, shareOption, v);
    }
}
