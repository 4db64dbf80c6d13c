/*
 * Shows a title, a 4-column grid of share options and a cancel button inside a FrameLayout.
 * ShareDialog sets the title, the cancel listener and the option list. ShareAdapter binds each
 * option to an icon, a label and a ShareItemClickListener. On a tap the adapter runs the stored
 * cancel listener first, then logs a statistics event when the option has a text resource, and
 * finally runs the option's own listener.
 */
package org.ixnozo.blackboard.android.ui.widget.attachment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.logic.statistics.StatisticTracker;

import java.util.List;

import org.ixnozo.blackboard.android.R;

public class ShareView extends FrameLayout {

    private TextView titleView;
    private RecyclerView recyclerView;
    private View cancelView;

    private GridLayoutManager layoutManager;
    private ShareAdapter shareAdapter;

    private OnClickListener cancelClickListener;

    public ShareView(Context context) {
        super(context);
        // Inflated with attachToRoot false and added with addView at the end, so the inflated
        // layout becomes this frame's child.
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_share_view, this, false);
        titleView = (TextView) rootView.findViewById(R.id.title);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.gridView);
        cancelView = rootView.findViewById(R.id.cancel_button);

        recyclerView.setHasFixedSize(true);
        // Four columns, matching the padding to 4 done in ShareDialog.createShareOptions.
        layoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(layoutManager);
        shareAdapter = new ShareAdapter(R.layout.item_web_share);
        recyclerView.setAdapter(shareAdapter);

        addView(rootView);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setOnCancelClickListener(OnClickListener onClickListener) {
        // Kept so that handleItemClick can run it before each option; when ShareDialog passes its
        // CancelClickListener, this closes the dialog.
        this.cancelClickListener = onClickListener;
        cancelView.setOnClickListener(onClickListener);
    }

    public void setShareOptions(List<ShareDialog.ShareOption> shareOptions) {
        shareAdapter.setNewData(shareOptions);
    }

    class ShareAdapter extends BaseQuickAdapter<ShareDialog.ShareOption, BaseViewHolder> {

        public ShareAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, ShareDialog.ShareOption shareOption) {
            ImageView imageView = baseViewHolder.getView(R.id.share_icon);
            TextView titleView = baseViewHolder.getView(R.id.share_title);
            // Placeholder cells have no label, so the icon, text and click listener are cleared,
            // because the holder may be recycled from a real option.
            if (shareOption.label == null) {
                imageView.setImageResource(0);
                titleView.setText(null);
                baseViewHolder.itemView.setOnClickListener(null);
            } else {
                imageView.setImageResource(shareOption.getIconRes());
                titleView.setText(shareOption.getLabel());
                baseViewHolder.itemView.setOnClickListener(new ShareItemClickListener(this, baseViewHolder, shareOption));
            }
        }

        /**
         * The option listener runs last, after the cancel listener and tracking. It is reached
         * only from labelled cells, and in ShareDialog every labelled option has a listener.
         */
        final void handleItemClick(BaseViewHolder holder, ShareDialog.ShareOption shareOption, View v) {
            if (cancelClickListener != null) {
                cancelClickListener.onClick(holder.itemView);
            }
            // Only options built with a text resource, such as the share-file entry, are tracked,
            // and the event text is that string.
            if (shareOption.textRes != 0) {
                StatisticTracker.trackEvent("FileDisplayActivity", null, null, null, ShareView.this.getContext().getString(shareOption.textRes));
            }
            shareOption.listener.onClick(v);
        }
    }
}
