/*
 * Callbacks for a member picker: the selection count changes, a room member or contact is
 * selected, a contact is removed, or the whole selection is cleared.
 */
package org.ixnozo.blackboard.android.features.growth.callback;

import com.ixravel.logic.model.RoomMember;

import org.ixnozo.blackboard.android.model.ContactItem;

public interface OnMemberSelectListener {

    void setSelectedCount(int count);

    void onMemberSelected(RoomMember roomMember);

    void clearSelection();

    void onContactSelected(ContactItem item);

    void onContactRemoved(ContactItem contactItem);
}
