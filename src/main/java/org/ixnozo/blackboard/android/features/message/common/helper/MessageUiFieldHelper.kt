/*
 * Turns Message models into display-ready text stored in each message's MessageUIFiled: flattened
 * content, class name, sender label, relative time and participant avatars. fillMessageUiFields is
 * the entry point. It builds the field once per message and afterwards only refreshes class,
 * sender and time when the message asks for it. buildUiField picks a school layout or a
 * classroom-sender layout. Avatar urls come from ClassroomUserFacade and are kept in a small LRU
 * cache shared by every call.
 */
package org.ixnozo.blackboard.android.features.message.common.helper

import android.util.LruCache
import com.common.module.region.DensityUtils
import com.common.module.skin.SkinResources
import com.ixravel.commons.StringUtils
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.FaceUtils
import org.ixnozo.blackboard.android.utils.SpanUtils
import java.util.regex.Pattern

object MessageUiFieldHelper {

    /**
     * Keyed by user id and classroom id together, so one user in two classrooms takes two entries.
     */
    private val avatarCache: LruCache<String, String>

    init {
        // At most 10 entries are held; putting an eleventh evicts the least recently used one.
        avatarCache = LruCache(10)
    }

    private fun makeCacheKey(userId: String, classroomId: String): String {
        return userId + "_" + classroomId
    }

    /**
     * 填充消息的 UI 字段
     */
    fun fillMessageUiFields(messages: List<Message>) {
        for (message in messages) {
            // A message that already has a UI field is not rebuilt, so its content and avatar map
            // stay as first computed.
            if (message.messageUIFiled == null) {
                val uiField = Message.MessageUIFiled()
                message.messageUIFiled = uiField

                // 填充内容
                uiField.uiContent = formatContent(message)

                // 填充班级名、发送者、时间
                val categoryUiField = buildUiField(message)
                uiField.uiClassName = categoryUiField.uiClassName
                uiField.uiSenderName = categoryUiField.uiSenderName
                uiField.uiTime = categoryUiField.uiTime

                // 填充参与人头像
                var joinUsers = message.receipt?.punchCardItem?.todayJoinUsers
                // The first non-null source wins: today's punch-card joiners, then survey joiners,
                // then oral-period committers. An empty but non-null earlier list still stops the
                // search.
                if (joinUsers == null) joinUsers = message.receipt?.surveyItem?.joinUsers
                if (joinUsers == null) joinUsers = message.receipt?.oralPeriodItem?.commitUserIds
                if (joinUsers != null && joinUsers.isNotEmpty()) {
                    val avatarMap = HashMap<String, String>()
                    for (userId in joinUsers) {
                        // User u1 in classroom c9 gives the key u1_c9.
                        val cacheKey = makeCacheKey(userId, message.classroomId)
                        val cachedAvatar = avatarCache.get(cacheKey)
                        if (StringUtils.isNotEmpty(cachedAvatar)) {
                            avatarMap[userId] = cachedAvatar
                        } else {
                            // On a miss the user is loaded for this classroom. Users not found are
                            // left out of the map, so getJoinUserAvatar returns null for them.
                            val user = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(userId, message.classroomId)
                            if (user != null) {
                                avatarCache.put(cacheKey, user.avatar)
                                avatarMap[userId] = user.avatar
                            }
                        }
                    }
                    uiField.setJoinUserAvatarMap(avatarMap)
                }
            } else if (message.isNeedUpdateUITime) {
                // Only class, sender and time are rebuilt; content and avatars are left as they
                // were.
                val categoryUiField = buildUiField(message)
                message.messageUIFiled.uiClassName = categoryUiField.uiClassName
                message.messageUIFiled.uiSenderName = categoryUiField.uiSenderName
                message.messageUIFiled.uiTime = categoryUiField.uiTime
            }
        }
    }

    /**
     * 格式化消息内容
     */
    fun formatContent(message: Message): CharSequence {
        val messageContent = message.messageContent
        if (messageContent != null) {
            // Newline runs turn into one space, then space runs collapse, and only then is face
            // markup turned into spans. For example, "a\n\nb   c" becomes "a b c".
            return FaceUtils.toSpanned(messageContent
                .perlReplace("\n{1,}", " ")
                .perlReplace(" {2,}", " ")) ?: ""
        }
        return ""
    }

    /**
     * 构建 UI 字段（班级、发送者、时间）
     */
    fun buildUiField(message: Message): Message.MessageUIFiled {
        val isPendingDelivery = isPendingDelivery(message)
        // A scheduled message not yet delivered gets time 0, and buildTimeText then yields no time
        // text.
        val time = if (isPendingDelivery) 0L else message.createTime

        val school = message.school
        // A school-sent message ignores classroom and sender.
        if (school != null) {
            return buildSchoolField(school.displayName, time)
        }

        val classroomName: String
        var positionInClass: String
        val sender = message.sender
        if (sender != null) {
            positionInClass = sender.displayName
            val classroom = message.classroom
            if (classroom != null) {
                classroomName = classroom.name
                // When the user has not joined the sender's classroom, a non-empty real name
                // replaces the display name.
                if (!ClassroomFacade.getInstance().isJoinedClassroom(classroom.id)) {
                    // 未加入班级，显示真实姓名
                    val realName = sender.realname
                    if (!realName.isNullOrEmpty()) {
                        positionInClass = sender.realname
                    }
                }
            } else {
                classroomName = ""
            }
            // 自己发的消息显示"我"
            if (sender.id == Myself.get().userId) {
                // This check comes last, so the user's own messages show the localized me text
                // even over a real name.
                positionInClass = DensityUtils.getString(R.string.me)
            }
        } else {
            classroomName = ""
            positionInClass = ""
        }

        // Cloud-teach messages get the sender label in the assist color and no separator.
        val cloudTeach = message.messageFromType == Message.FromType.CLOUD_TEACH
        return buildSenderField(classroomName, positionInClass, time, cloudTeach)
    }

    private fun buildSchoolField(schoolName: String, time: Long): Message.MessageUIFiled {
        val uiField = Message.MessageUIFiled()
        uiField.uiClassName = ""
        val schoolSpan = SpanUtils()
            .appendImage(R.drawable.icon_16px_school_card, 2)
            .append(" ")
            .append(schoolName)
            .setForegroundColor(SkinResources.getInstance().getColor(R.color.vi_assist_color))
            .create()
        uiField.uiSenderName = schoolSpan
        uiField.uiTime = buildTimeText(time)
        return uiField
    }

    private fun buildSenderField(
        classroomName: String,
        positionInClass: String,
        time: Long,
        inFromCloud: Boolean
    ): Message.MessageUIFiled {
        val uiField = Message.MessageUIFiled()
        uiField.uiClassName = classroomName

        val senderText: CharSequence
        if (inFromCloud) {
            senderText = SpanUtils().append(positionInClass)
                .setForegroundColor(SkinResources.getInstance().getColor(R.color.vi_assist_color))
                .create()
        } else if (classroomName.isNotEmpty()) {
            // When a class name precedes it, the sender label starts with a colored " | "
            // separator.
            senderText = SpanUtils().append(" | ")
                .setForegroundColor(SkinResources.getInstance().getColor(R.color.msg_info_line_color))
                .append(positionInClass)
                .create()
        } else {
            senderText = SpanUtils().append(positionInClass).create()
        }
        uiField.uiSenderName = senderText

        uiField.uiTime = buildTimeText(time)
        return uiField
    }

    private fun buildTimeText(time: Long): CharSequence {
        // Zero or negative times give no text. Positive ones get a separator and a short relative
        // time.
        if (time > 0) {
            return SpanUtils().append(" | ")
                .setForegroundColor(SkinResources.getInstance().getColor(R.color.msg_info_line_color))
                .append(DateUtils.formatRelativeShort(time, false))
                .create()
        }
        return ""
    }

    /**
     * 获取参与人头像
     */
    fun getJoinUserAvatar(uId: String, message: Message): String? {
        // Returns null when the message has no UI field, no avatar map, or no entry for this user.
        val uiField = message.messageUIFiled
        if (uiField != null) {
            val avatarMap = uiField.joinUserAvatarMap
            if (avatarMap != null) {
                return avatarMap[uId]
            }
        }
        return null
    }

    /**
     * 正则表达式替换
     */
    private fun String.perlReplace(regex: String, replacement: String): String {
        val matcher = Pattern.compile(regex).matcher(this)
        return matcher.replaceAll(replacement)
    }

    /**
     * 是否待投递（定时消息）
     */
    private fun isPendingDelivery(message: Message): Boolean {
        // A message is pending only when it is scheduled, its delivery is still ahead of now, and
        // delivery is later than its timestamp. For example, delivery at now+60s with an earlier
        // timestamp counts as pending.
        return message.isScheduled && message.deliveryTime - System.currentTimeMillis() > 0 && message.deliveryTime > message.timestamp
    }
}
