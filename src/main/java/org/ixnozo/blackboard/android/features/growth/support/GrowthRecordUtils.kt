/*
 * Keeps in-memory lists of growth records in step with comment, praise, replace and delete events,
 * and flattens records into one mixed list of items and string markers for a list view. The update
 * helpers look records up by recordId and comments by commentId, and they change the given lists
 * and the records inside them in place. toComments converts record comments to the shared Comment
 * model, and buildListItems uses it to turn each record's comments into holders. Most boolean
 * results report whether the change was made, but hasAnyCommentPlaced and addPraises only report
 * whether their input was non-empty.
 */
package org.ixnozo.blackboard.android.features.growth.support

import com.ixravel.commons.StringUtils
import com.ixravel.logic.chathelper.MessagePermissions
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.http.response.growth.GrowthHistoryResponse
import com.ixravel.logic.model.Comment
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.User
import com.ixravel.logic.model.growth.GrowthRecord
import com.ixravel.logic.model.growth.GrowthRecordComment
import com.ixravel.logic.present.CommentBundle
import org.ixnozo.blackboard.android.features.growth.presenter.GrowthCommentHolder
import org.ixnozo.blackboard.android.features.growth.presenter.GrowthRecordHolder
import org.ixnozo.blackboard.android.features.growth.viewholder.GrowthRecordWrapper
import org.ixnozo.blackboard.android.utils.StringHelper
import kotlin.math.min

object GrowthRecordUtils {

    @JvmStatic
    fun buildListItemsDefault(
        growthRecords: List<GrowthRecord>,
        type: String,
        message: Message?
    ): MutableList<Any> {
        // Shows at most 10 comments per record before a GrowthRecordHolder item marks that more
        // exist.
        return buildListItems(growthRecords, 10, type, message)
    }

    @JvmStatic
    fun buildListItems(
        growthRecords: List<GrowthRecord>,
        amountOfCommentsToDisplay: Int,
        type: String,
        message: Message?
    ): MutableList<Any> {
        // Each record adds, in this order: a "TYPE_SPACE" marker before every record but the
        // first, the record itself, any appraisal blocks, a GrowthRecordWrapper, up to
        // amountOfCommentsToDisplay comment holders, and then a GrowthRecordHolder when comments
        // were cut.
        val list = mutableListOf<Any>()
        val length = growthRecords.size

        for (index in 0 until length) {
            if (index > 0) {
                list.add("TYPE_SPACE")
            }

            val record: GrowthRecord = growthRecords[index]
            list.add(record)
            if ("DATA_WITH_EVALUATION" == type) {
                val creatorId: String? = record.messageCreatorId
                val myUserInfo = Myself.get()
                val isCreator = StringHelper.equalsNullSafe(creatorId, myUserInfo.userId)
                // With a message, admin rights come from that message; without one, they come from
                // the record's classroomId.
                val isAdmin = if (message != null) MessagePermissions.isClassroomAdmin(message)
                else MessagePermissions.isAdminOfClassroom(record.classroomId)
                val isFamily = record.isFamily
                // Appraisal blocks are added only for appraisal records and only for the record's
                // creator, an admin or family. Each block is framed by "GROWTH_TOP_SHELL" and
                // "GROWTH_DOWN_SHELL" and followed by "DIVIDER".
                if ((isCreator || isAdmin || isFamily) && record.isAppraisal) {

                    val appraisals = record.appraisalViews

                    appraisals.forEach {
                        list.add("GROWTH_TOP_SHELL")
                        list.add(it)
                        val content = it.appraisals
                        for (appraisal in content) {
                            list.add(appraisal)
                        }
                        list.add("GROWTH_DOWN_SHELL")
                        list.add("DIVIDER")
                    }
                }
            }

            list.add(GrowthRecordWrapper(record))
            val commentList = record.commentList
            if (!commentList.isNullOrEmpty()) {

                val comments = toComments(commentList)
                val items = toCommentItems(comments, record)
                // min keeps subList in range when there are fewer comments than the limit; e.g. 4
                // comments with a limit of 10 take items 0 to 3.
                list.addAll(items.subList(0, min(items.size, amountOfCommentsToDisplay)))

                // toComments maps one-to-one, so commentList.size equals items.size; e.g. 12
                // comments with a limit of 10 add 10 holders and then one GrowthRecordHolder
                // carrying the record.
                if (commentList.size > amountOfCommentsToDisplay) {
                    val growthRecordHolder = GrowthRecordHolder()
                    growthRecordHolder.record = record
                    list.add(growthRecordHolder)
                }
            }
        }
        return list
    }

    @JvmStatic
    private fun toCommentItems(
        comments: List<Comment>?,
        record: GrowthRecord
    ): List<GrowthCommentHolder> {
        // Each holder pairs one converted comment with its record, in input order; a null list
        // gives an empty result.
        val growthComments = mutableListOf<GrowthCommentHolder>()
        comments?.forEach {
            val growthComment = GrowthCommentHolder()
            growthComment.record = record
            growthComment.comment = it
            growthComments.add(growthComment)
        }

        return growthComments
    }


    /**
     * 删除评论
     *
     * @param growthRecordComment  删除的评论bean
     * @param growthRecordList     growthRecord列表
     */
    @JvmStatic
    fun removeCommentFromCopy(
        growthRecordComment: GrowthRecordComment?,
        growthRecordList: List<GrowthRecord>
    ): MutableList<GrowthRecord> {
        // The returned list is new, but it holds the same GrowthRecord objects, so comments
        // removed below also disappear from the records in growthRecordList.
        val copyOfDataList = mutableListOf<GrowthRecord>().apply {
            addAll(growthRecordList)
        }
        if (growthRecordComment != null) {
            // Unlike removeComment, this matches only by commentId and ignores recordId, so every
            // record is scanned and at most one matching comment is removed from each.
            for (growthRecord in copyOfDataList) {
                val commentList = growthRecord.commentList
                if (commentList != null) {
                    for (comment in commentList) {
                        if (StringUtils.equalsNullSafe(
                                comment.commentId,
                                growthRecordComment.commentId
                            )
                        ) {
                            // The break right after remove stops the iteration before the changed
                            // list is read again.
                            commentList.remove(comment)
                            growthRecord.commentList = commentList
                            break
                        }
                    }
                }
            }
        }
        return copyOfDataList
    }

    /**
     * 删除评论
     *
     * @param growthRecordComment  删除的评论bean
     * @param growthRecordList     growthRecord列表
     * @return 操作成功与否
     */
    @JvmStatic
    fun removeComment(
        growthRecordComment: GrowthRecordComment?,
        growthRecordList: List<GrowthRecord?>
    ): Boolean {
        // The record must match recordId and the comment must match commentId. Only the first
        // matching comment in each matching record is removed, and the outer loop still visits the
        // remaining records.
        var removed = false
        if (growthRecordComment != null) {
            for (growthRecord in growthRecordList) {
                val recordId = growthRecordComment.recordId
                if (growthRecord != null && growthRecord.recordId != null && growthRecord.recordId == recordId) {
                    val commentList = growthRecord.commentList
                    if (commentList != null && !commentList.isEmpty()) {
                        for (i in 0 until commentList.size) {
                            val comment = commentList[i]
                            if (comment != null && comment.commentId == growthRecordComment.commentId) {
                                commentList.removeAt(i)
                                removed = true
                                break
                            }
                        }
                    }
                }
            }

        }
        return removed
    }


    /**
     * @param growthRecordCommentList 需要添加的《评论》的集合
     * @param growthRecordList        目标 growthRecord集合
     * @return 评论集合是否非空
     */
    @JvmStatic
    fun hasAnyCommentPlaced(
        growthRecordCommentList: List<GrowthRecordComment>,
        growthRecordList: MutableList<GrowthRecord>
    ): Boolean {
        // True here only means the input was non-empty. It holds even when growthRecordList is
        // empty or no comment could be placed, since addComment's results are ignored.
        if (growthRecordCommentList.isEmpty()) {
            return false
        }

        if (!growthRecordList.isEmpty()) {
            for (growthRecordComment in growthRecordCommentList) {
                // Inserts each comment at index 49.
                addComment(
                    growthRecordComment, growthRecordList,
                    49
                )
            }
        }
        return true
    }


    /**
     * @param growthRecordComment  需要添加的《评论》
     * @param growthRecordList     目标 growthRecord集合
     * @return 是否添加成功
     */
    @JvmStatic
    fun addComment(
        growthRecordComment: GrowthRecordComment?,
        growthRecordList: MutableList<GrowthRecord>,
        position: Int
    ): Boolean {
        // Only the first record with a matching non-null recordId is used, because the method
        // returns inside the loop once it is found.
        if (growthRecordComment != null) {

            // 找到该评论所属 成长记录
            for (i in 0 until growthRecordList.size) {

                val growthRecord = growthRecordList[i]
                val recordId = growthRecordComment.recordId
                if (growthRecord.recordId != null && growthRecord.recordId == recordId) {

                    // 找到该成长记录的评论列表
                    val commentList = growthRecord.commentList

                    // 验证是否被添加过
                    if (commentList != null) {
                        // A comment whose commentId is already in the list is rejected with false;
                        // comments with a null commentId are never treated as duplicates.
                        for (k in 0 until commentList.size) {
                            val temp = commentList[k]
                            if (temp != null && temp.commentId != null && temp.commentId == growthRecordComment.commentId
                            ) {
                                return false
                            }
                        }
                    }

                    // 添加到评论列表
                    if (commentList != null && !commentList.isEmpty()) {

                        // A position of -1 always appends.
                        if (position == -1) {
                            commentList.add(growthRecordComment)
                        } else {
                            // Inserts at position only when the list is longer than position;
                            // e.g. with position 49 a list of 49 appends at the end instead.
                            if (commentList.size > position) {
                                commentList.add(position, growthRecordComment)
                            } else {
                                commentList.add(growthRecordComment)
                            }
                        }
                    } else {
                        // A null or empty list is replaced by a new list holding just this
                        // comment, so position plays no part here.
                        val recordCommentList = ArrayList<GrowthRecordComment>()
                        recordCommentList.add(growthRecordComment)
                        growthRecord.commentList = recordCommentList
                        growthRecordList[i] = growthRecord
                    }
                    return true
                }
            }
        }

        // False means a null comment or no record with the comment's recordId.
        return false
    }


    /**
     * @param growthRecordCommentList 需要添加的《评论》
     * @param growthRecordList        目标 growthRecord集合
     * @return 是否全部添加成功
     */
    @JvmStatic
    fun addComments(
        growthRecordCommentList: List<GrowthRecordComment>,
        growthRecordList: MutableList<GrowthRecord>,
        position: Int
    ): Boolean {
        // True only when every addComment call returned true; an empty input gives true because
        // the range 0..-1 is empty.
        var result = true

        for (i in 0..growthRecordCommentList.size - 1) {
            result = (result && addComment(
                growthRecordCommentList[i], growthRecordList, position
            ))
        }

        return result
    }

    /**
     * @param praisedList       喜欢的用户列表
     * @param growthRecordList 目标 growthRecord集合
     * @return 喜欢的用户列表是否非空
     */
    @JvmStatic
    fun addPraises(
        praisedList: List<CommentBundle.UserMessage>,
        growthRecordList: List<GrowthRecord>
    ): Boolean {
        // As with hasAnyCommentPlaced, true means only that praisedList was non-empty, not that
        // any user was added.
        if (praisedList.isEmpty()) {
            return false
        }

        if (!growthRecordList.isEmpty()) {

            for (userMessage in praisedList) {

                for (growthRecord in growthRecordList) {
                    // A praise targets the record whose recordId equals the message's text; only
                    // the first such record is updated, because of the break below.
                    if (growthRecord.recordId == userMessage.text) {

                        val iterator = growthRecord.praiseListUser.iterator()
                        var isContain = false

                        // A user whose id is already in praiseListUser is not added again, so
                        // repeated praise events leave one entry per user.
                        while (iterator.hasNext()) {
                            val user = iterator.next() as User
                            if (user.id == userMessage.user.id) {
                                isContain = true
                                break
                            }
                        }

                        if (!isContain) {
                            growthRecord.praiseListUser.add(userMessage.user)
                        }
                        break
                    } else {
                        continue
                    }
                }
            }
        }

        return true
    }


    /**
     * 替换growthRecord
     *
     * @param growthRecord    要替换的growthRecord
     * @param growthRecordList 目标 growthRecord集合
     * @return 是否替换成功
     */
    @JvmStatic
    fun replaceRecord(
        growthRecord: GrowthRecord?,
        growthRecordList: MutableList<GrowthRecord>
    ): Boolean {
        // 需要替换的 growthRecord
        for (i in 0 until growthRecordList.size) {
            val temp = growthRecordList[i]

            // 替换
            if (growthRecord != null && temp.recordId != null && temp.recordId == growthRecord.recordId) {
                growthRecordList[i] = growthRecord
                return true
            }
        }
        return false
    }


    /**
     * 是否属于某个班
     *
     * @param growthRecord    成长记录
     * @param targetClassroom 目标班级
     * @return 是否是目标班级
     */
    @JvmStatic
    fun belongsToClassroom(growthRecord: GrowthRecord?, targetClassroom: String?): Boolean {
        // "ALL" returns true even for a null record, while a null record or null target otherwise
        // gives false.
        if (growthRecord == null || targetClassroom == null || targetClassroom == "ALL") {
            return targetClassroom != null && targetClassroom == "ALL" // 如果是全班可见， 就是有权限
        }

        // COMMON records never belong to a classroom, whatever their classrooms list holds.
        val recordType = growthRecord.recordType
        // 通用成长记录直接返回假
        if (recordType != null && recordType == GrowthHistoryResponse.RecordType.COMMON) {
            return false
        }
        val classrooms = growthRecord.classrooms
        // 不属于任何班级
        if (classrooms == null || classrooms.isEmpty()) {
            return false
        }

        // 遍历其班级， 如果找到表示查找的班级， 返回true
        for (cls in classrooms) {
            // e.g. for a record in classrooms c1 and c2 with target c2, the second pass returns
            // true; null entries are skipped.
            if (cls != null && cls.id == targetClassroom) {
                return true
            }
        }
        return false
    }


    /**
     * 删除growthRecord
     *
     * @param growthRecordId   要删除的 growthRecord的id
     * @param growthRecordList 目标 growthRecord集合
     * @return 是否删除成功
     */
    @JvmStatic
    fun removeRecordById(
        growthRecordId: String?,
        growthRecordList: MutableList<GrowthRecord>
    ): Boolean {
        // 找到该id对应的成长记录
        for (i in 0 until growthRecordList.size) {
            val growthRecord = growthRecordList[i]
            // Removing and then returning at once means the shifted indices are never read. Only
            // the first record with the id is removed, and a null id never matches.
            if (growthRecord != null && growthRecordId != null && growthRecord.recordId != null && growthRecord.recordId == growthRecordId) {
                growthRecordList.removeAt(i)
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun toComments(growthRecordCommentList: List<GrowthRecordComment>): List<Comment> {
        val list = mutableListOf<Comment>()
        for (growthRecordComment in growthRecordCommentList) {
            // Field mapping: sender becomes author, receiver becomes the target, recordId becomes
            // messageId and createBy becomes messageCreateBy. Output order and size match the
            // input.
            val comment = Comment()
            comment.images = growthRecordComment.images
            comment.audio = growthRecordComment.audio
            comment.content = growthRecordComment.content
            comment.createTime = growthRecordComment.createTime
            comment.author = growthRecordComment.sender
            comment.setTarget(growthRecordComment.receiver)
            comment.id = growthRecordComment.commentId
            comment.messageCreateBy = growthRecordComment.createBy
            comment.messageId = growthRecordComment.recordId
            list.add(comment)
        }
        return list
    }

}
