/*
 * Answers permission questions about messages and growth records by combining a message's own
 * flags with the current user's role in the related classroom, looked up through the classroom
 * facade. Every check is static, and the ones that need the current user read it from Myself.
 */
package com.ixravel.logic.chathelper;

import com.ixravel.commons.StringUtils;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.growth.GrowthRecord;

import java.util.List;

public class MessagePermissions {

    /**
     * 消息是自己发的或是旁观者消息
     */
    public static boolean isMineOrObserver(Message message) {
        return message != null && (message.isFromMine() || message.isObserver());
    }

    public static boolean isAdminOfClassroom(String classroomId) {
        // Passes true as the lookup's second argument, as isMineOrClassroomAdmin does, while
        // isClassroomAdmin passes false; a classroom that is not found gives false.
        return isAdminOrManager(ClassroomFacade.getInstance().getClassroom(classroomId, true));
    }

    /**
     * 消息是自己发的，或自己在消息所在班级中是 ADMIN 或 MANAGER 角色
     */
    public static boolean isMineOrClassroomAdmin(Message message) {
        return message != null && (message.isFromMine() || isAdminOrManager(ClassroomFacade.getInstance().getClassroom(message.getClassroomId(), true)));
    }

    /**
     * 班级中的角色是否为 ADMIN 或 MANAGER
     */
    public static boolean isAdminOrManager(Classroom classroom) {
        // A null classroom or any role other than ADMIN or MANAGER gives false.
        boolean result = false;
        if (classroom != null) {
            Classroom.Role role = classroom.getRole();
            if (Classroom.Role.ADMIN == role || Classroom.Role.MANAGER == role) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 消息所在班级中的角色是否为 ADMIN 或 MANAGER
     */
    public static boolean isClassroomAdmin(Message message) {
        boolean result = false;
        if (message != null) {
            result = isAdminOrManager(ClassroomFacade.getInstance().getClassroom(message.getClassroomId(), false));
        }
        return result;
    }

    public static boolean isGrowthRecordManager(GrowthRecord growthRecord) {
        boolean result = false;
        if (growthRecord != null) {
            List<Classroom> classrooms = growthRecord.getClassrooms();
            if (classrooms != null && !classrooms.isEmpty()) {
                // Only the first classroom of the record is checked; the user qualifies by
                // matching its manager id, by being an admin per the facade, or by holding ADMIN
                // or MANAGER in it.
                Classroom classroom = classrooms.get(0);
                result = StringUtils.equalsNullSafe(Myself.get().getUserId(), classroom.getManagerId())
                        || ClassroomFacade.getInstance().isAdminInClassroom(classroom.getId(), Myself.get().getUserId());
                if (!result) {
                    result = isAdminOrManager(classroom);
                }
            }
        }
        return result;
    }

    /**
     * 是否是别人发来的消息
     */
    public static boolean isFromOtherSender(Message msg) {
        // Requires a non-null message; a message with no sender counts as from someone else unless
        // it is an observer message.
        return !msg.isObserver() && (msg.getSender() == null || !StringUtils.equalsNullSafe(msg.getSender().getId(), Myself.get().getUserId()));
    }

    /**
     * 别人发来、非旁观者、自己在班级中非 ADMIN/MANAGER 且不属于学校的消息
     */
    public static boolean isNormalMemberMessage(Message message) {
        // Short-circuit order runs the cheap flag checks before the classroom lookup inside
        // isClassroomAdmin.
        return message != null && !message.isFromMine() && !message.isObserver() && !isClassroomAdmin(message) && message.getSchool() == null;
    }
}
