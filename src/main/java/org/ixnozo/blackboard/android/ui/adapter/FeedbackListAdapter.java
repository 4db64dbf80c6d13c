/*
 * Lists message receivers by display name through TextItemAdapter and adds to each row a tap
 * handler that reports the receiver to the item listener.
 */
package org.ixnozo.blackboard.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.ixnozo.blackboard.android.ui.model.ReadMsg;

/**
 * The receivers of a message by whether they have answered; a tap offers to remind the receiver.
 */
public class FeedbackListAdapter extends TextItemAdapter<ReadMsg> {

    /** Told of the receiver tapped. */
    public interface ItemListener {
        void onItemClick(ReadMsg readMsg);
    }

    private ItemListener itemListener;

    public FeedbackListAdapter(Context context, List<ReadMsg> items) {
        super(context, items);
    }

    public void setItemListener(ItemListener listener) {
        itemListener = listener;
    }

    @Override
    CharSequence text(ReadMsg item, int position) {
        // Every ReadMsg must carry a user; a null user fails here.
        return item.getUser().getDisplayName();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The row from TextItemAdapter is kept, and a fresh click handler replaces any earlier one
        // on a reused view.
        View view = super.getView(position, convertView, parent);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so the listener may be set after rows exist.
                if (itemListener != null) {
                    itemListener.onItemClick(items.get(position));
                }
            }
        });
        return view;
    }
}
