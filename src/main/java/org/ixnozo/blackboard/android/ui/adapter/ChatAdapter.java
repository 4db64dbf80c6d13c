/*
 * Builds each chat row anew in getView as a vertical LinearLayout holding the sender's name, the
 * content, a play button when the statement has audio, and a reply label. getCount limits the rows
 * to the first SHOWN_FIRST entries of the list until setShowAll(true). The play and reply
 * listeners are read when tapped, but the long-press listeners are captured when a row is built,
 * so setting one later only affects rows built after it. Each notifyDataSetChanged, including the
 * one setShowAll makes, also calls the refresh listener with null.
 */
package org.ixnozo.blackboard.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.ixnozo.blackboard.android.ui.activity.chat.ItemLongClickListener;
import org.ixnozo.blackboard.android.ui.activity.chat.OnMessagePlayButtonClickListener;
import org.ixnozo.blackboard.android.ui.activity.chat.refreshDateListener;
import org.ixnozo.blackboard.android.ui.view.AddRecordBottomView;
import org.ixnozo.blackboard.protocol.model.MessageView;

/**
 * The statements of a topic: each with its sender, content and, for a voice statement, a play button; long presses
 * on the parts go to their listeners, a tap replies. Until setShowAll(true) only the latest SHOWN_FIRST are listed.
 */
public class ChatAdapter extends BaseAdapter {

    /** Statements listed before "see more". */
    static final int SHOWN_FIRST = 10;

    private final Context context;
    /**
     * Held by reference; getCount and getView index it directly, so it must not be null.
     */
    private final List<MessageView> messages;
    private final AddRecordBottomView recordView;
    private boolean showAll = false;
    private OnMessagePlayButtonClickListener playListener;
    private ItemLongClickListener statementListener;
    private ItemLongClickListener contentListener;
    private ItemLongClickListener audioListener;
    private ItemLongClickListener replyListener;
    private ItemLongClickListener commentListener;
    private refreshDateListener refreshListener;

    public ChatAdapter(Context context, List<MessageView> messages) {
        this.context = context;
        this.messages = messages;
        // Made once per adapter and only handed out by getRecordView; no row built here contains
        // it.
        recordView = new AddRecordBottomView(context);
    }

    /** The voice panel of the topic's header. */
    public AddRecordBottomView getRecordView() {
        return recordView;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        // Refreshes so getCount's new limit takes effect, which also fires the refresh listener.
        notifyDataSetChanged();
    }

    public void setOnMessagePlayClickListener(OnMessagePlayButtonClickListener listener) {
        playListener = listener;
    }

    public void setOnStatementLongClickListener(ItemLongClickListener listener) {
        statementListener = listener;
    }

    public void setOnContentLongClickListener(ItemLongClickListener listener) {
        contentListener = listener;
    }

    public void setOnAudioLongClickListener(ItemLongClickListener listener) {
        audioListener = listener;
    }

    public void setOnReplyClickListener(ItemLongClickListener listener) {
        replyListener = listener;
    }

    public void setOnCommentLongClickListener(ItemLongClickListener listener) {
        commentListener = listener;
    }

    /** Told when the list is refreshed, so the screen can renew its players. */
    public void setOnRefreshDataListener(refreshDateListener listener) {
        refreshListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (refreshListener != null) {
            // Passes null, so the screen learns only that a refresh happened.
            refreshListener.OnRefreshDate(null);
        }
    }

    @Override
    public int getCount() {
        // For 25 statements this gives 10 rows, for 4 statements 4, and with showAll all 25.
        return showAll ? messages.size() : Math.min(messages.size(), SHOWN_FIRST);
    }

    @Override
    public MessageView getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when statements are added or removed.
        return position;
    }

    private View.OnLongClickListener longClick(final ItemLongClickListener listener, final int position) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no listener, returning false leaves the press unconsumed.
                return listener != null && listener.onItemBackgroundLongClick(position);
            }
        };
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so each call builds a new row.
        MessageView message = messages.get(position);
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        TextView sender = new TextView(context);
        // A statement without a sender shows an empty name.
        sender.setText(message.getSender() == null ? "" : message.getSender().getDisplayName());
        TextView content = new TextView(context);
        content.setText(message.getContent());
        content.setOnLongClickListener(longClick(contentListener, position));
        item.addView(sender);
        item.addView(content);
        if (message.getAudio() != null) {
            Button play = new Button(context);
            // The duration followed by a double-quote mark, e.g. 12 gives 12".
            play.setText(message.getAudio().getDuration() + "\"");
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playListener != null) {
                        playListener.onClick(v, position);
                    }
                }
            });
            play.setOnLongClickListener(longClick(audioListener, position));
            item.addView(play);
        }
        TextView comment = new TextView(context);
        comment.setText("回复");
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    // A plain tap reuses the long-click callback with the row position; its
                    // boolean result is ignored.
                    replyListener.onItemBackgroundLongClick(position);
                }
            }
        });
        comment.setOnLongClickListener(longClick(commentListener, position));
        item.addView(comment);
        // A long press on the row background goes to the statement listener; the content, play and
        // reply views carry their own long-press handlers.
        item.setOnLongClickListener(longClick(statementListener, position));
        return item;
    }
}
