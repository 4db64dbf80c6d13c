package org.ixnozo.blackboard.android.ui.activity.chat;

/** A long press on a statement's audio opens a spoken reply to it. */
class AudioLongClickListener implements ItemLongClickListener {
    private final ChatActivity activity;

    AudioLongClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemBackgroundLongClick(int position) {
        activity.replyMessage = activity.chatAdapter.getItem(position);
        activity.replyFile = null;
        activity.showReplyDialog(activity.typeRecord);
        return true;
    }
}
