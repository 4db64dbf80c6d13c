/*
 * Opens a private chat with the first usable user among the device's custom user ids. Users
 * already known locally win. Only when none are found are the unknown ids fetched over the
 * network, and the first user in the reply is opened when it arrives. The pending subscription is
 * held in a PresenterHolder so cancelRequests can release it.
 */
package org.ixnozo.blackboard.android.features.message.common.helper

import android.app.Activity
import com.common.module.a.PresenterHolder
import com.ixravel.commons.DeviceDependence
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.http.packet.classroom.ClassroomMembersPacket
import com.ixravel.logic.http.request.UsersInClassroomRequest
import com.ixravel.logic.model.User
import org.ixnozo.blackboard.android.features.chat.activity.PrivateChatRoomActivity

/**
 * 私聊入口处理器
 *
 * - openChat: 优先使用本地缓存中的自定义用户, 无则通过接口获取
 * - MembersCallback: 接口返回成员列表后打开聊天
 */
class PrivateChatLauncher {

    private val presenterHolder = PresenterHolder()

    /**
     * 打开私聊
     */
    fun openChat(activity: Activity) {
        val localMembers = ArrayList<User>()
        val remoteMemberIds = ArrayList<String>()
        val customUserIds = DeviceDependence.current.customUserIds
        // Each id lands in exactly one list: a locally known user or an id to fetch.
        for (userId in customUserIds) {
            val user = ClassroomUserFacade.getInstance().getUserById(userId)
            if (user != null) {
                localMembers.add(user)
            } else {
                remoteMemberIds.add(userId)
            }
        }
        // Any local hit means no request is sent, even when other ids were unknown.
        if (localMembers.isNotEmpty()) {
            PrivateChatRoomActivity.start(activity, localMembers[0])
        } else if (remoteMemberIds.isNotEmpty()) {
            val request = UsersInClassroomRequest("", remoteMemberIds)
            presenterHolder.addPresenters(
                ClassroomMembersPacket(request).send().subscribe(MembersCallback(activity))
            )
        }
    }

    /**
     * 取消异步请求
     */
    fun cancelRequests() {
        // Releases what openChat added to the holder.
        presenterHolder.release()
    }

    /**
     * 成员回调
     */
    private class MembersCallback(private val activity: Activity) : ValueListener.ValueListenerBase<ClassroomMembersPacket.ResponseData>() {
        override fun onValue(result: ClassroomMembersPacket.ResponseData?) {
            onMembersLoaded(result as ClassroomMembersPacket.ResponseData?)
        }

        fun onMembersLoaded(data: ClassroomMembersPacket.ResponseData?) {
            // A null reply or an empty user list opens nothing.
            if (data != null && data.users.isNotEmpty()) {
                PrivateChatRoomActivity.start(activity, data.users[0])
            }
        }
    }
}
