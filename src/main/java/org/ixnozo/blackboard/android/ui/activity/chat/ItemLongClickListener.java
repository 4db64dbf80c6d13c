package org.ixnozo.blackboard.android.ui.activity.chat;

/** A long press on a row of the topic's statements. */
public interface ItemLongClickListener {
    boolean onItemBackgroundLongClick(int position);
}
