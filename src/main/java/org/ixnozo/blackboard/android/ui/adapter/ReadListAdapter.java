/*
 * Shows the readers of a message by display name through TextItemAdapter and adds a click handler
 * to each row that reports its position to an optional audio listener. setData replaces the
 * readers and redraws; what is played for that position is left to the listener.
 */
package org.ixnozo.blackboard.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.ixnozo.blackboard.android.ui.model.ReadMsg;

/**
 * Who has read a message; a tap plays the message's voice.
 */
public class ReadListAdapter extends TextItemAdapter<ReadMsg> {

    /** Told of the row whose voice is to be played. */
    public interface OnAudioClickListener {
        void onAudioClick(int position);
    }

    private OnAudioClickListener audioListener;

    public ReadListAdapter(Context context, List<ReadMsg> items) {
        super(context, items);
    }

    public void setData(List<ReadMsg> readers) {
        // Held as given; a null list shows no rows, because TextItemAdapter's getCount treats null
        // as zero.
        items = readers;
        notifyDataSetChanged();
    }

    public void setOnAudioClickListener(OnAudioClickListener listener) {
        audioListener = listener;
    }

    @Override
    CharSequence text(ReadMsg item, int position) {
        // Each reader must carry a user, since its display name is read without a null check.
        return item.getUser().getDisplayName();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The base view is either the recycled TextView or a new one, so the click listener is set
        // again on every call to carry this call's position rather than the one the view was first
        // made for.
        View view = super.getView(position, convertView, parent);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioListener != null) {
                    audioListener.onAudioClick(position);
                }
            }
        });
        return view;
    }
}
