/*
 * Builds the URLs that open the Flutter comment sheet for four kinds of target. Each method fills
 * the same template with the user, the classroom, a target id and a record id, and sets type to
 * HOMEWORK, ACTIVITY, TOPIC or PUNCHCARD.
 */
package org.ixnozo.blackboard.android.support.flutter

/**
 * Constructs flutter comment URLs for different comment targets.
 */
object CommentUrlBuilder {

    @JvmStatic
    fun buildHomeworkUrl(userId: String, classroomId: String, homeworkId: String, resultId: String): String {
        // The showType=pageSheet parameter is what FlutterRouter.launchFlutterActivity reads when
        // it chooses the sheet presentation.
        return "https://pages.example?params=flutter://comment&showType=pageSheet&&userId=$userId&homeworkId=$homeworkId&resultId=$resultId&type=HOMEWORK&classroomId=$classroomId"
    }

    @JvmStatic
    fun buildActivityUrl(userId: String, classroomId: String, activityId: String, recordId: String): String {
        // Activity comments carry a recordId, where the other kinds carry resultId or messageId.
        return "https://pages.example?params=flutter://comment&showType=pageSheet&&userId=$userId&activityId=$activityId&recordId=$recordId&type=ACTIVITY&classroomId=$classroomId"
    }

    @JvmStatic
    fun buildTopicUrl(userId: String, classroomId: String, topicId: String, messageId: String): String {
        return "https://pages.example?params=flutter://comment&showType=pageSheet&&userId=$userId&topicId=$topicId&messageId=$messageId&type=TOPIC&classroomId=$classroomId"
    }

    @JvmStatic
    fun buildPunchCardUrl(userId: String, classroomId: String, punchCardId: String, resultId: String): String {
        return "https://pages.example?params=flutter://comment&showType=pageSheet&&userId=$userId&punchCardId=$punchCardId&resultId=$resultId&type=PUNCHCARD&classroomId=$classroomId"
    }
}
