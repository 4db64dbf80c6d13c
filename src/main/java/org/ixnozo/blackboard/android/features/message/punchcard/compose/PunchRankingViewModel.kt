/*
 * Builds a class ranking for one punch card from its statistics and publishes it as one list.
 * Families that punched come first, ordered by punched days and then by child name, followed by
 * families that did not punch, ordered by child name. Family user ids are resolved from the local
 * classroom user cache while the rankings are built. Ids not found there are collected in
 * pendingUserIds and fetched in one request, and the fetched users are added to usersByChildName
 * before publishing. Publishing happens after that fetch whether it succeeds or fails, or at once
 * when nothing is pending.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.compose

import androidx.lifecycle.MutableLiveData
import com.common.module.a.PresenterHolder
import com.ixravel.commons.ListSorter
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.facade.PunchCardFacade
import com.ixravel.logic.http.request.UsersInClassroomRequest
import com.ixravel.logic.model.User
import com.ixravel.logic.model.punch.PunchStatistics
import org.ixnozo.blackboard.android.model.PunchRankingData

class PunchRankingViewModel {
    private val punchedRanking = ArrayList<PunchRankingData>()
    private val unPunchedRanking = ArrayList<PunchRankingData>()
    private val rankings = ArrayList<PunchRankingData>()
    // User ids not cached locally; fetched from the server before publishing
    private val pendingUserIds = ArrayList<String>()
    /**
     * Maps each pending user id to its family's child name, so fetched users can be filed under
     * that name.
     */
    private val childNameById = HashMap<String, String>()
    /**
     * Keyed by child name; a later family with the same child name replaces the earlier entry.
     */
    val usersByChildName = HashMap<String, ArrayList<User>>()

    private val _rankingResult = MutableLiveData<List<PunchRankingData>>()
    val rankingResult: MutableLiveData<List<PunchRankingData>> get() = _rankingResult

    private val disposables = PresenterHolder()

    fun loadStatistics(punchCardId: String) {
        val unbinder = PunchCardFacade.getInstance()
            .loadStatisticsV2(punchCardId)
            .subscribe(object : ValueListener.ValueListenerBase<PunchStatistics>() {
                override fun onValue(statistics: PunchStatistics?) {
                    if (statistics != null) {
                        applyStatistics(statistics)
                    }
                }
            })
        disposables.addPresenters(unbinder)
    }

    private fun applyStatistics(statistics: PunchStatistics) {
        punchedRanking.clear()
        unPunchedRanking.clear()
        // childNameById and usersByChildName are not cleared here; their entries are overwritten
        // by key as the families are rebuilt.
        pendingUserIds.clear()
        val needPunchDays = statistics.needPunchDays
        val passDays = statistics.passDays
        val classroomId = statistics.classroomId
        val unPunchFamilies = statistics.unPunchFamilies
        if (!unPunchFamilies.isNullOrEmpty()) {
            for (family in unPunchFamilies) {
                // Unpunched families are ranked with 0 punched days, whatever the family object
                // carries.
                val ranking = buildRanking(family, classroomId, 0, needPunchDays, passDays)
                unPunchedRanking.add(ranking)
            }
        }
        val punchedFamilies = statistics.punchedFamilies
        if (!punchedFamilies.isNullOrEmpty()) {
            for (family in punchedFamilies) {
                val ranking = buildRanking(family, classroomId, family.punchedDays, needPunchDays, passDays)
                punchedRanking.add(ranking)
            }
        }
        // Must run after both loops, since buildRanking fills pendingUserIds as a side effect.
        if (pendingUserIds.isNotEmpty()) {
            fetchUsers(classroomId, pendingUserIds)
        } else {
            publishRankings()
        }
    }

    private fun publishRankings() {
        sortByName(unPunchedRanking)
        sortByDays(punchedRanking)
        // The same rankings instance is cleared and refilled on every publish, so a list taken
        // from an earlier value changes along with it.
        rankings.clear()
        rankings.addAll(punchedRanking)
        rankings.addAll(unPunchedRanking)
        _rankingResult.setValue(rankings)
    }

    private fun fetchUsers(classroomId: String, userIds: List<String>) {
        val unbinder = ClassroomFacade.getInstance()
            .fetchUsersInClassroom(UsersInClassroomRequest(classroomId, userIds))
            .subscribe(object : ValueListener.ValueListenerBase<List<User>>() {
                override fun onValue(users: List<User>?) {
                    if (!users.isNullOrEmpty()) {
                        distributeUsers(users)
                    }
                    publishRankings()
                }

                // onError does not call super and still publishes, so a failed fetch yields
                // rankings that hold only the cached users.
                override fun onError(throwable: Throwable?) {
                    publishRankings()
                }
            })
        disposables.addPresenters(unbinder)
    }

    private fun distributeUsers(users: List<User>) {
        val snapshot = ArrayList(users)
        for (user in snapshot) {
            val childName = childNameById[user.id]
            if (StringUtils.isNotEmpty(childName)) {
                // Users whose id has no child name, or whose name has no list, are skipped. The
                // list found is the one buildRanking stored, so adding to it fills
                // usersByChildName.
                usersByChildName[childName!!]?.add(user)
            }
        }
    }

    private fun buildRanking(family: PunchStatistics.PunchFamily, classroomId: String, punchedDays: Int, needPunchDays: Int, passDays: Int): PunchRankingData {
        val userList = ArrayList<User>()
        for (userId in family.familyUserIds) {
            val user: User? =
                ClassroomUserFacade.getInstance().getUserByIdAndClassroom(userId, classroomId)
            if (user != null) {
                userList.add(user)
            } else {
                pendingUserIds.add(userId)
                childNameById[userId] = family.childName
            }
        }
        usersByChildName[family.childName] = userList
        // Example: passDays 10 and punchedDays 4 give remainingDays 6 and percent 40.0. With
        // passDays 0, the double division gives NaN for 0 punched days and Infinity otherwise.
        val remainingDays = passDays - punchedDays
        val percent = 100 * (punchedDays * 1.0 / (passDays * 1.0))
        // Completed only when at least one day was punched and none remain, as with 10 of 10; 0 of
        // 0 is not completed.
        val completed = punchedDays > 0 && remainingDays == 0
        return PunchRankingData(family, punchedDays, needPunchDays, passDays, remainingDays, percent, completed)
    }

    private fun sortByName(vararg lists: List<PunchRankingData>) {
        for (list in lists) {
            ListSorter.sort(list, PunchRankingNameComparator)
        }
    }

    private fun sortByDays(vararg lists: List<PunchRankingData>) {
        for (list in lists) {
            ListSorter.sort(list, PunchRankingDaysComparator)
        }
    }
}
