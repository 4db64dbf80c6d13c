/*
 * Shares a link to classrooms as a new growth record and reports the outcome through shareResult.
 * shareLink reads a ParamStore key and an only-self flag from the intent, wraps the link in an
 * ExtrasLink, and asks buildGrowthRecordBean for the audience. That builder reads the classroom
 * choice and member selections stored under the key and turns them into whole-classroom ids or
 * per-user classroom pairs. The upload then goes through GrowthRecordFacade, and its callbacks
 * show a toast and set shareResult to true on a value or false on an error.
 */
package org.ixnozo.blackboard.android.features.growth.support

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import com.common.module.view.ToastHelper
import com.ixravel.commons.Logger2
import com.ixravel.commons.StringUtils
import com.ixravel.core.network.WithProgress
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.GrowthRecordFacade
import com.ixravel.logic.http.request.growth.GrowthInsertRequest
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.Extras
import com.ixravel.logic.model.RoomMember
import com.ixravel.logic.model.UserClassroomPair
import com.ixravel.logic.model.growth.GrowthRecord
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.support.ParamStore

class GrowthShareViewModel {

    val shareResult = MutableLiveData<Boolean>()

    fun shareLink(intent: Intent, url: String?, title: String?, image: String?) {

        // Missing extras fall back to key 0 and to a record that is not limited to the sender.
        val keyDataKey =
            intent.getIntExtra("KEY_COMPONENT_DATA_KEY", 0)
        val onlyFromMe =
            intent.getBooleanExtra("extra_ONLY_SELF_CAN_SEE", false)

        val growthInsertRequest = GrowthInsertRequest()

        val extrasLink = Extras.ExtrasLink()
        extrasLink.url = url
        extrasLink.title = title
        extrasLink.image = image
        extrasLink.setType(Extras.ExtraLinkType.LINK)

        growthInsertRequest.growthRecordLink = extrasLink

        val growthRecordBean = buildGrowthRecordBean(keyDataKey, onlyFromMe)
        growthInsertRequest.growthRecord =
            growthRecordBean

        GrowthRecordFacade.getInstance()
            .uploadRecord(growthInsertRequest, "")
            .subscribe(object : ValueListener<WithProgress<GrowthRecord?>?> {
                override fun onValue(t: WithProgress<GrowthRecord?>?) {
                    ToastHelper.ToastUtils.show(R.string.share_success)
                    shareResult.setValue(true)
                    Logger2.logInfo("share to class successful.")
                }

                override fun onError(e: Throwable) {
                    ToastHelper.ToastUtils.show(R.string.share_failed)
                    shareResult.setValue(false)
                    Logger2.logInfo("share to class failed.")
                }

                override fun onComplete() {
                }
            })
    }


    private fun buildGrowthRecordBean(key: Int, onlyFromMe: Boolean): GrowthInsertRequest.GrowthRecordBean {


        var mClassrooms: ArrayList<Classroom> = arrayListOf<Classroom>() //选中的班群
        var mMemberModifyResult: HashMap<String, List<RoomMember>> = hashMapOf()
        var mMemberModifyResult2: HashMap<String, List<RoomMember>> = hashMapOf()

        // Slots are read by position: slot 0 holds the chosen classrooms, and slots 1 and 2 hold
        // two maps from classroom id to selected members.
        val osArray = ParamStore.get(key)

        if (osArray != null) {
            // A failed cast is logged and stops the reads at that slot. Values read before it are
            // kept and the rest stay empty; e.g. a bad slot 1 keeps the classrooms but no member
            // selections.
            try {
                mClassrooms = osArray[0] as ArrayList<Classroom>
                mMemberModifyResult = osArray[1] as HashMap<String, List<RoomMember>>
                mMemberModifyResult2 = osArray[2] as HashMap<String, List<RoomMember>>
                val mSelectedUserMessageIds = osArray[3] as ArrayList<String>

            } catch (ex: Exception) {
                Logger2.logStackTrace(ex)
            }
        }

        val growthRecordBean = GrowthInsertRequest.GrowthRecordBean()

        // Only-self records carry just this permission and the creator, with no classroom or user
        // lists.
        if (onlyFromMe) {
            growthRecordBean.setPermissions("ONLY_SELF")
        } else {
            val defaultClassroomIds = mutableListOf<String>()
            val userIds = mutableListOf<String>()
            val userClassroomPairs: MutableList<UserClassroomPair> = ArrayList<UserClassroomPair>()

            growthRecordBean.setPermissions("ALL")

            if (mClassrooms.isNotEmpty()) {
                for (classroom in mClassrooms) {
                    val classroomId = classroom.id
                    val members = mMemberModifyResult[classroomId]
                    val members2 = mMemberModifyResult2[classroomId]
                    // A classroom with no members besides the current user is always shared whole.
                    if (classroom.getMembersExpectMySelf().isEmpty()) {
                        defaultClassroomIds.add(classroomId)
                        continue
                    }
                    // When the members selected in both maps add up to everyone but the current
                    // user, the whole classroom id is sent instead of pairs. e.g. 30 others with
                    // 20 and 10 selected sends the id, while 20 and 5 send 25 user-classroom
                    // pairs. A classroom with no entry in either map adds nothing.
                    if (members != null && members2 != null) {
                        if (classroom.getMembersExpectMySelf().size == (members.size + members2.size)) {
                            defaultClassroomIds.add(classroomId)
                            continue
                        }

                        // 如果班群的成员选择数量不是全部的话， 就以用户与班群的关联来传输

                        for (member in members) {
                            userClassroomPairs.add(UserClassroomPair(member.id, member.roomId))
                        }
                        for (member in members2) {
                            userClassroomPairs.add(UserClassroomPair(member.id, member.roomId))
                        }
                    } else if (members == null && members2 != null) {
                        if (classroom.getMembersExpectMySelf().size == members2.size) {
                            defaultClassroomIds.add(classroomId)
                            continue
                        }

                        // 如果班群的成员选择数量不是全部的话， 就以用户与班群的关联来传输

                        for (member in members2) {
                            userClassroomPairs.add(UserClassroomPair(member.id, member.roomId))
                        }
                    } else if (members != null) {
                        if (classroom.getMembersExpectMySelf().size == members.size) {
                            defaultClassroomIds.add(classroomId)
                            continue
                        }

                        // 如果班群的成员选择数量不是全部的话， 就以用户与班群的关联来传输

                        for (member in members) {
                            userClassroomPairs.add(UserClassroomPair(member.id, member.roomId))
                        }
                    }
                }
            }

            if (!defaultClassroomIds.isEmpty()) {
                // Whole classrooms travel as one comma-separated id string.
                growthRecordBean.setClassroomids(StringUtils.join(defaultClassroomIds, ','))
            }

            if (!userClassroomPairs.isEmpty()) {
                growthRecordBean.setUserList(userClassroomPairs)
                // User ids follow the pairs' order and are joined with commas, sent alongside the
                // full pair list.
                for (pair in userClassroomPairs) {
                    userIds.add(pair.userId)
                }
                growthRecordBean.setUserids(
                    StringUtils.join(
                        userIds,
                        ','
                    )
                )
            }
        }

        // The creator is always the current user, whatever the audience.
        growthRecordBean.createBy = Myself.get().userId

        return growthRecordBean
    }

}
