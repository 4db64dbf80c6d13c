package org.ixnozo.blackboard.android.ui.activity.chat;

/** A long press on a statement's text opens a text reply to it. */
class ContentLongClickListener implements ItemLongClickListener {
    private final ChatActivity activity;

    ContentLongClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemBackgroundLongClick(int position) {
        activity.replyMessage = activity.chatAdapter.getItem(position);
        activity.replyFile = null;
        activity.showReplyDialog(activity.typeText);
        return true;
    }
}
