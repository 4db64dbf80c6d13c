package org.ixnozo.blackboard.android.ui.activity.chat;

/** A long press on a comment opens a text reply to its statement. */
class CommentLongClickListener implements ItemLongClickListener {
    private final ChatActivity activity;

    CommentLongClickListener(ChatActivity activity) {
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
