/*
 * Builds one chat row per MessageView, aligned to the end when the sender's id equals the
 * logged-in user's id and to the start otherwise. A row holds the content rendered from HTML, with
 * images loaded through the given ImageGetter, and, for a voice message, a button labelled with
 * its duration. Taps, long presses and play presses report only the row's position to whichever
 * listeners the screen has set, and the screen looks the message up itself. The adapter also
 * creates a recording panel that the screen fetches with getRecordView.
 */
package org.ixnozo.blackboard.android.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.ixnozo.blackboard.android.ui.view.AddRecordBottomView;
import org.ixnozo.blackboard.android.util.ContentFormatter;
import org.ixnozo.blackboard.protocol.model.MessageView;
import org.ixnozo.blackboard.protocol.response.LoginResponse;

/**
 * The paper slips exchanged with one person: the user's own on the right, the other's on the left, the text with
 * its faces and pictures, and a play button for a voice slip.
 */
public class MessageAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    public interface OnPlayListener {
        void onPlay(int position);
    }

    private final Context context;
    private final List<MessageView> messages;
    private final Html.ImageGetter imageGetter;
    private final String userId;
    private final AddRecordBottomView recordView;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    private OnPlayListener playListener;

    public MessageAdapter(Context context, List<MessageView> messages, Html.ImageGetter imageGetter,
            LoginResponse user) {
        this.context = context;
        this.messages = messages;
        this.imageGetter = imageGetter;
        // A null login leaves userId null, so no message counts as the user's own and every row
        // aligns to the start.
        this.userId = user == null ? null : user.getUserId();
        recordView = new AddRecordBottomView(context);
    }

    /** The voice panel the slips are recorded with. */
    public AddRecordBottomView getRecordView() {
        return recordView;
    }

    public void setClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    public void setPlayListener(OnPlayListener listener) {
        playListener = listener;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MessageView message = messages.get(position);
        // A fresh layout is built on every call and convertView is not reused, so each row's
        // listeners capture this call's position directly.
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        // The null checks on sender and its id keep a message without a sender from throwing; such
        // a message is shown as the other party's.
        boolean own = message.getSender() != null && message.getSender().getId() != null
                && message.getSender().getId().equals(userId);
        item.setGravity(own ? Gravity.END : Gravity.START);
        if (message.getContent() != null) {
            TextView text = new TextView(context);
            // The formatted content is parsed as HTML; images in it are fetched through
            // imageGetter, and no tag handler is given.
            text.setText(Html.fromHtml(ContentFormatter.getInstance().format(context, message.getContent()),
                    imageGetter, null));
            item.addView(text);
        }
        if (message.getAudio() != null) {
            Button play = new Button(context);
            // Example: a duration of 12 shows as 12" on the button.
            play.setText(message.getAudio().getDuration() + "\"");
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Listeners are optional; a press with none set does nothing.
                    if (playListener != null) {
                        playListener.onPlay(position);
                    }
                }
            });
            item.addView(play);
        }
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(position);
                }
            }
        });
        item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(position);
                    // Returning true consumes the long press so no click follows; with no listener
                    // it returns false and the platform's default handling goes on.
                    return true;
                }
                return false;
            }
        });
        return item;
    }
}
