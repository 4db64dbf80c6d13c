/*
 * Shows class messages followed by one extra row, a load-more button, so the row count is always
 * one more than the number of messages. Each message row holds the sender's display name, the
 * title (or the content when there is no title) and a delete button, and each part reports the
 * row's position to its own optional listener. setMessages replaces the list, counts unread
 * messages for the count listener, then redraws. A tap on a row tells the state listener before
 * the click listener. The adapter also creates a recording panel reachable through getBottomView.
 */
package org.ixnozo.blackboard.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.ixnozo.blackboard.android.ui.view.AddRecordBottomView;
import org.ixnozo.blackboard.protocol.model.MessageView;

/**
 * The class messages as a list: each with its sender (the avatar), title and content, and a delete button; a
 * "load more" row ends the list. The list's owner is told of taps, of the unread count, and of messages marked read.
 */
public class MessageListAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    public interface OnAvatarClickListener {
        void onAvatarClick(int position);
    }

    public interface OnDeleteListener {
        void onDelete(int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /** Told of the number of unread messages each time the messages are set. */
    public interface OnCountListener {
        void onCount(int count);
    }

    /** Told when a message's state changes (it is opened, so read). */
    public interface OnStateListener {
        void onStateChanged(int position);
    }

    private final Context context;
    /**
     * Not final because setMessages swaps the whole list; it must not be null, since getCount
     * calls size on it.
     */
    private List<MessageView> messages;
    private final AddRecordBottomView bottomView;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private OnAvatarClickListener avatarClickListener;
    private OnDeleteListener deleteListener;
    private OnLoadMoreListener loadMoreListener;
    private OnCountListener countListener;
    private OnStateListener stateListener;

    public MessageListAdapter(Context context, List<MessageView> messages, ListView listView) {
        this.context = context;
        this.messages = messages;
        bottomView = new AddRecordBottomView(context);
    }

    /** The voice panel the list's screen records replies with. */
    public AddRecordBottomView getBottomView() {
        return bottomView;
    }

    public void setMessages(List<MessageView> messages) {
        this.messages = messages;
        // Unread messages are counted only when a count listener is set; otherwise the loop is
        // skipped.
        if (countListener != null) {
            int unread = 0;
            // Example: three messages of which one reports isReaded true give onCount(2); an empty
            // list gives onCount(0).
            for (MessageView message : messages) {
                if (!message.isReaded()) {
                    unread++;
                }
            }
            countListener.onCount(unread);
        }
        // The redraw runs on every call, with or without a count listener.
        notifyDataSetChanged();
    }

    /**
     * Another name for setMessages, with the same counting and redraw.
     */
    public void setData(List<MessageView> messages) {
        setMessages(messages);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Another name for setOnItemClickListener; both set the same field.
     */
    public void setOnMsgClickListener(OnItemClickListener listener) {
        setOnItemClickListener(listener);
    }

    public void setOnMsgLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    public void setOnAvatarClickListener(OnAvatarClickListener listener) {
        avatarClickListener = listener;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        deleteListener = listener;
    }

    /**
     * Another name for setOnDeleteListener.
     */
    public void setOnDeleteClickListener(OnDeleteListener listener) {
        setOnDeleteListener(listener);
    }

    public void setOnLoadMoreClickListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnCountListener(OnCountListener listener) {
        countListener = listener;
    }

    public void setOnStateListener(OnStateListener listener) {
        stateListener = listener;
    }

    @Override
    public int getCount() {
        // The + 1 is the load-more row; an empty message list still has one row, the button.
        return messages.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The load-more position has no message and yields null instead of throwing.
        return position < messages.size() ? messages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The position just past the last message is the load-more row; with 5 messages it is
        // position 5.
        if (position == messages.size()) {
            Button more = new Button(context);
            more.setText("加载更多");
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
            });
            return more;
        }
        MessageView message = messages.get(position);
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        TextView sender = new TextView(context);
        // A message with no sender shows an empty name rather than throwing.
        sender.setText(message.getSender() == null ? "" : message.getSender().getDisplayName());
        sender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (avatarClickListener != null) {
                    avatarClickListener.onAvatarClick(position);
                }
            }
        });
        TextView content = new TextView(context);
        // Any non-null title wins, even an empty one; example: title null and content "hi" shows
        // "hi".
        content.setText(message.getTitle() == null ? message.getContent() : message.getTitle());
        Button delete = new Button(context);
        delete.setText("删除");
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onDelete(position);
                }
            }
        });
        item.addView(sender);
        item.addView(content);
        item.addView(delete);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state listener runs first, so a change of the message's state is reported
                // before the click handler acts on the row.
                if (stateListener != null) {
                    stateListener.onStateChanged(position);
                }
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
        item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemLongClick(position);
                    // The long press is consumed only when a listener handled it.
                    return true;
                }
                return false;
            }
        });
        return item;
    }
}
