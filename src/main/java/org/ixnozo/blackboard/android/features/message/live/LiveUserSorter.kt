/*
 * Reorders live class participants in place. The current user comes first, then online
 * broadcasters, then other online users, then offline users. sortUsers chooses by size: lists of
 * up to 1200 entries are also ordered by name within groups, while larger ones are only grouped.
 * Both variants split the list into temporary groups in one pass, clear and refill the caller's
 * list, and log the elapsed milliseconds.
 */
package org.ixnozo.blackboard.android.features.message.live

import com.ixravel.commons.ListSorter
import com.ixravel.commons.Logger2
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.model.liveclass.LiveUser
import java.text.CollationKey
import java.text.Collator

class LiveUserSorter {

    companion object {
        /**
         * Grouping keeps each group's input order. For example, [offline A, online B, broadcasting
         * C] becomes [C, B, A] when none is the current user. Null or empty input returns before
         * logging.
         */
        fun sortUsersFast(users: MutableList<LiveUser>?) {
            val startTime = System.currentTimeMillis()
            if (users == null || users.isEmpty()) {
                return
            }
            var me: LiveUser? = null
            val broadcastUsers = ArrayList<LiveUser>()
            val onlineUsers = ArrayList<LiveUser>()
            val offlineUsers = ArrayList<LiveUser>()
            for (user in users) {
                // Offline is tested first, so an offline current user or broadcaster lands in the
                // offline group, not at the front.
                if (!user.isOnline) {
                    offlineUsers.add(user)
                    continue
                }
                // A null token never matches Myself.get(). If several online users match, only the
                // last is kept, and the earlier ones are not put back into the list.
                if (user.token != null && user.token == Myself.get().token) {
                    me = user
                    continue
                }
                if (user.isBroadcast) {
                    broadcastUsers.add(user)
                } else {
                    onlineUsers.add(user)
                }
            }
            // The refill order here defines the result: me, then broadcasters, then online, then
            // offline.
            users.clear()
            if (me != null) {
                users.add(me)
            }
            users.addAll(broadcastUsers)
            users.addAll(onlineUsers)
            users.addAll(offlineUsers)
            val endTime = System.currentTimeMillis()
            Logger2.logInfo("sort-time2: ${endTime - startTime}")
        }

        fun sortUsers(users: MutableList<LiveUser>?, checkSpeak: Boolean) {
            // Null counts as size 0 and goes to sortUsersWithBroadcast, which returns at once. For
            // example, 1200 users get name-sorted, but 1201 are only grouped.
            if ((users?.size ?: 0) <= 1200) {
                sortUsersWithBroadcast(users, checkSpeak)
            } else {
                sortUsersFast(users)
            }
        }

        /**
         * Same grouping and duplicate-token handling as sortUsersFast, followed by name ordering
         * inside groups.
         */
        fun sortUsersWithBroadcast(users: MutableList<LiveUser>?, checkSpeak: Boolean) {
            val startTime = System.currentTimeMillis()
            if (users == null || users.isEmpty()) {
                return
            }
            var me: LiveUser? = null
            val broadcastUsers = ArrayList<LiveUser>()
            val onlineUsers = ArrayList<LiveUser>()
            val offlineUsers = ArrayList<LiveUser>()
            for (user in users) {
                if (!user.isOnline) {
                    offlineUsers.add(user)
                    continue
                }
                if (user.token != null && user.token == Myself.get().token) {
                    me = user
                    continue
                }
                if (user.isBroadcast) {
                    broadcastUsers.add(user)
                } else {
                    onlineUsers.add(user)
                }
            }

            // Each comparison builds a default-locale Collator and two CollationKeys, so names
            // follow locale text rules rather than raw character codes.
            val userComparator = LambdaComparator { user1: LiveUser, user2: LiveUser ->
                val c: Collator = Collator.getInstance()
                val collationKey1: CollationKey = c.getCollationKey(user1.name)
                val collationKey2: CollationKey = c.getCollationKey(user2.name)
                collationKey1.compareTo(collationKey2)
            }
            // Broadcasters are name-sorted only when checkSpeak is true and otherwise keep their
            // input order; the online and offline groups are always sorted.
            if (checkSpeak) {
                ListSorter.sort(broadcastUsers, userComparator)
            }
            ListSorter.sort(onlineUsers, userComparator)
            ListSorter.sort(offlineUsers, userComparator)
            users.clear()
            if (me != null) {
                users.add(me)
            }
            users.addAll(broadcastUsers)
            users.addAll(onlineUsers)
            users.addAll(offlineUsers)
            val endTime = System.currentTimeMillis()
            Logger2.logInfo("sort-time: ${endTime - startTime}")
        }
    }
}
