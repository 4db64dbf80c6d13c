/*
 * Receives the loaded users for one family entry of a receipt and uses only the first one. With no
 * mobile number, its id goes to the shared id list and is mapped to the sender's display name in
 * the fragment's userIdToName. Otherwise the User joins mobileUsers. Both lists belong to the
 * caller in OralCalculationUnCommitFragment.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.fragment

import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.http.response.MessageReceiptFamilyResponse
import com.ixravel.logic.http.response.MessageReceiptPersonalResponse
import com.ixravel.logic.model.User

import org.ixnozo.blackboard.android.utils.StringHelper

class FamilyUserCallback internal constructor(private val familyResponse: MessageReceiptFamilyResponse, val fragment: OralCalculationUnCommitFragment, private val classroomId: String?, private val userIds: MutableList<String>, private val personalResponse: MessageReceiptPersonalResponse, private val mobileUsers: ArrayList<User>) : ValueListener.ValueListenerBase<List<User>>() {

    override fun onValue(users: List<User>?) {
        onUsersLoaded(users)
    }

    fun onUsersLoaded(users: List<User>?) {
        // Empty or null results, and a first user whose id differs from the family entry, change
        // nothing.
        if (users != null && !users.isEmpty()) {
            if (familyResponse.userId == users[0].id) {
                if (StringHelper.isEmpty(users[0].mobile)) {
                    userIds.add(familyResponse.userId)
                    fragment.userIdToName.put(familyResponse.userId, personalResponse.sender.displayName)
                } else {
                    mobileUsers.add(users[0])
                }
            }
        }
    }

}
