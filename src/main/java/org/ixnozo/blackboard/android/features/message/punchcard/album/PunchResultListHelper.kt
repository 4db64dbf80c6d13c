/*
 * Turns punch results into one flat list of row objects for display and edits that list in place.
 * Each result's block starts with the PunchResult itself, followed by rows that hold a reference
 * to it: optional appraisal rows, a PunchResultWrapper, CommentDataWrapper rows and, in the feed
 * form, a trailing CommentMoreSpace. The insert and remove methods find a block by the
 * PunchResult's id and change both the passed ArrayList and that result's commentList, so the rows
 * and the model stay in step. replaceResultItems chains removeItemsByResultId and
 * insertResultItems.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.album

import com.ixravel.logic.entity.Myself
import com.ixravel.logic.model.Comment
import com.ixravel.logic.model.User
import com.ixravel.logic.model.punch.CommentData
import com.ixravel.logic.model.punch.PunchResult
import com.ixravel.logic.model.punch.PunchTask
import org.ixnozo.blackboard.android.features.message.punchcard.model.CommentDataWrapper
import org.ixnozo.blackboard.android.features.message.punchcard.model.CommentMoreSpace
import org.ixnozo.blackboard.android.features.message.punchcard.model.PunchAppraisalData
import org.ixnozo.blackboard.android.features.message.punchcard.model.PunchAppraisalListData
import org.ixnozo.blackboard.android.features.message.punchcard.model.PunchDividerData
import org.ixnozo.blackboard.android.features.message.punchcard.model.PunchDownShellSetting
import org.ixnozo.blackboard.android.features.message.punchcard.model.PunchResultWrapper
import org.ixnozo.blackboard.android.features.message.punchcard.model.PunchTopShellSetting
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * 打卡结果数据列表操作工具类
 *
 */
object PunchResultListHelper {
    /**
     * Builds the feed rows without appraisal rows and shows at most commentMaxSize comments per
     * result. For example, a result with 5 comments and a max of 3 gives result, wrapper, 3
     * comment rows and the more-space row (6 rows), and a result with no comments gives 3 rows.
     */
    @JvmStatic
    fun buildResultItems(punchResults: List<PunchResult>, commentMaxSize: Int): List<Any> {
        val list = mutableListOf<Any>()
        for (i in punchResults.indices) {
            val result = punchResults[i]
            list.add(result)
            list.add(PunchResultWrapper(result))
            if (result.commentList?.isNotEmpty() == true) {
                val comments = buildCommentItems(result.commentList, result)
                // commentMaxSize must not be negative: Math.min would then give a negative end
                // index and subList would throw.
                list.addAll(comments.subList(0, Math.min(comments.size, commentMaxSize)))
            }
            list.add(CommentMoreSpace(result))
        }
        return list
    }

    /**
     * Builds the rows for a single result's detail view. Unlike the feed, every comment is
     * included and no CommentMoreSpace row is added.
     */
    @JvmStatic
    fun buildDetailItems(punchResult: PunchResult, show: Boolean): List<Any> {
        val list = mutableListOf<Any>()
        list.add(punchResult)
        // Appraisal rows appear only when isAppraisal is set and either the current user's id
        // matches messageCreatorId or the result is a family one. Each entry of appraisalViews
        // gives a top shell, a list header, one row per appraisal, a down shell and a divider, in
        // that order.
        if ((StringHelper.equalsNullSafe(punchResult.messageCreatorId, Myself.get().userId) || punchResult.isFamily) && punchResult.isAppraisal) {
            for (views in punchResult.appraisalViews) {
                list.add(PunchTopShellSetting(punchResult))
                list.add(PunchAppraisalListData(punchResult, views))
                for (appraisal in views.appraisals) {
                    list.add(PunchAppraisalData(punchResult, appraisal))
                }
                list.add(PunchDownShellSetting(punchResult))
                list.add(PunchDividerData(punchResult))
            }
        }
        list.add(PunchResultWrapper(punchResult))
        if (punchResult.commentList?.isNotEmpty() == true) {
            list.addAll(buildCommentItems(punchResult.commentList, punchResult))
        }
        return list
    }

    /**
     * A null list gives an empty list. Order is kept, and every wrapper points at the same
     * punchResult.
     */
    @JvmStatic
    fun buildCommentItems(commentDatas: List<CommentData>?, punchResult: PunchResult): List<CommentDataWrapper> =
            commentDatas?.map { CommentDataWrapper(punchResult, it) } ?: mutableListOf<CommentDataWrapper>()

    /**
     * Copies audio, id and content into a new Comment. Author and target get new User objects that
     * copy displayName, id and avatar, and each is set only when sender or beReplyUser is
     * non-null; otherwise that field keeps what Comment() gives it.
     */
    @JvmStatic
    fun toComment(commentData: CommentData): Comment {
        val comment = Comment()
        comment.audio = commentData.comment.audio
        var u: User? = null
        if (commentData.sender != null) {
            u = User()
            u.displayName = commentData.sender!!.displayName
            u.id = commentData.sender!!.id
            u.avatar = commentData.sender!!.avatar
        }
        var target: User? = null
        if (commentData.beReplyUser != null) {
            target = User()
            target.displayName = commentData.beReplyUser!!.displayName
            target.id = commentData.beReplyUser!!.id
            target.avatar = commentData.beReplyUser!!.avatar
            comment.target = target
        }
        if (u != null) {
            comment.author = u
        }
        comment.id = commentData.comment.id
        comment.content = commentData.comment.content
        return comment
    }

    /**
     * Uses the first PunchResult row whose id matches. The visible comment count is read before
     * the new comment is added. For example, a result at index 4 with 2 comments and a max of 3
     * gives insert index 4 + 2 + 1 = 7. If no matching row is found, the list is returned
     * unchanged.
     */
    @JvmStatic
    fun insertComment(resultId: String, commentData: CommentData, commentMaxSize: Int, dataList: ArrayList<Any>): ArrayList<Any> {
        var position = -1
        var commentCount = 0
        var result: PunchResult? = null
        for (i in 0 until dataList.size) {
            val data = dataList[i]
            if (data is PunchResult && resultId == data.id) {
                if (data.commentList != null)
                    commentCount = Math.min(data.commentList!!.size, commentMaxSize)
                result = data
                position = i
                break
            }
        }

        if (result != null && position != -1) {
            val wrapper = CommentDataWrapper(result, commentData)
            // Clamping to dataList.size keeps add within range when the computed index runs past
            // the end of the list.
            dataList.add(Math.min(position + commentCount + 1, dataList.size), wrapper)
            // The comment is appended to the model even when it goes past commentMaxSize, and a
            // null commentList is replaced by a new list.
            val tmp = result.commentList ?: mutableListOf()
            tmp.add(commentData)
            result.commentList = tmp
        }
        return dataList
    }

    @JvmStatic
    fun insertComments(resultId: String, commentDatas: List<CommentData>, commentMaxSize: Int, dataList: ArrayList<Any>): ArrayList<Any> {
        var position = -1
        var commentCount = 0
        var result: PunchResult? = null
        for (i in 0 until dataList.size) {
            val data = dataList[i]
            if (data is PunchResult && resultId == data.id) {
                if (data.commentList != null)
                    commentCount = Math.min(data.commentList!!.size, commentMaxSize)
                result = data
                position = i
                break
            }
        }
        for (commentData in commentDatas) {
            if (result != null && position != -1) {
                val wrapper = CommentDataWrapper(result, commentData)
                // position is computed once before this loop; commentCount is advanced per
                // comment, so each wrapper lands after the previous one.
                dataList.add(Math.min(position + commentCount + 1, dataList.size), wrapper)
                commentCount++
                val tmp = result.commentList ?: mutableListOf()
                tmp.add(commentData)
                result.commentList = tmp
            }
        }
        return dataList
    }

    /**
     * Removes every comment row whose comment id is in delCommentIdList, and removes that
     * CommentData from its owning result's commentList. Matches are collected first and removed
     * afterwards, so the indexed loop never sees the list shrink. No other rows are added to take
     * their place.
     */
    @JvmStatic
    fun removeComments(delCommentIdList: List<String>, dataList: ArrayList<Any>): ArrayList<Any> {
        val list = mutableListOf<Any>()
        for (i in 0 until dataList.size) {
            val data = dataList[i]
            if (data is CommentDataWrapper) {
                if (data.commentData.comment.id in delCommentIdList) {
                    data.punchResult.commentList?.remove(data.commentData)
                    list.add(data)
                }
            }
        }
        dataList.removeAll(list)
        return dataList
    }

    /**
     * Removes every row of the nine listed types whose result id equals resultId. Rows of other
     * types, such as PunchTask, are left in place. As in removeComments, matches are collected
     * before removal.
     */
    @JvmStatic
    fun removeItemsByResultId(resultId: String, dataList: ArrayList<Any>): ArrayList<Any> {
        val list = mutableListOf<Any>()
        for (i in 0 until dataList.size) {
            val data = dataList[i]
            when (data) {
                is PunchResult -> {
                    if (resultId == data.id)
                        list.add(data)
                }
                is CommentDataWrapper -> {
                    if (resultId == data.punchResult.id)
                        list.add(data)
                }
                is CommentMoreSpace -> {
                    if (resultId == data.punchResult.id)
                        list.add(data)
                }
                is PunchResultWrapper -> {
                    if (resultId == data.punchResult.id)
                        list.add(data)
                }
                is PunchAppraisalData -> {
                    if (resultId == data.punchResult.id)
                        list.add(data)
                }
                is PunchAppraisalListData -> {
                    if (resultId == data.punchResult.id)
                        list.add(data)
                }
                is PunchDownShellSetting -> {
                    if (resultId == data.punchResult.id)
                        list.add(data)
                }
                is PunchTopShellSetting -> {
                    if (resultId == data.punchResult.id)
                        list.add(data)
                }
                is PunchDividerData -> {
                    if (resultId == data.punchResult.id)
                        list.add(data)
                }
            }
        }
        dataList.removeAll(list)
        return dataList
    }

    @JvmStatic
    fun insertResultItems(position: Int, punchResult: PunchResult, commentMaxSize: Int, dataList: ArrayList<Any>): ArrayList<Any> {
        val list = mutableListOf<Any>()
        list.add(punchResult)
        if ((StringHelper.equalsNullSafe(punchResult.messageCreatorId, Myself.get().userId) || punchResult.isFamily) && punchResult.isAppraisal) {
            for (views in punchResult.appraisalViews) {
                list.add(PunchTopShellSetting(punchResult))
                list.add(PunchAppraisalListData(punchResult, views))
                for (appraisal in views.appraisals) {
                    list.add(PunchAppraisalData(punchResult, appraisal))
                }
                list.add(PunchDividerData(punchResult))
                list.add(PunchDownShellSetting(punchResult))
            }
        }
        list.add(PunchResultWrapper(punchResult))
        if (punchResult.commentList?.isNotEmpty() == true) {
            val comments = buildCommentItems(punchResult.commentList, punchResult)
            list.addAll(comments.subList(0, Math.min(comments.size, commentMaxSize)))
        }
        list.add(CommentMoreSpace(punchResult))
        dataList.addAll(position, list)
        return dataList
    }

    /**
     * Looks up the first PunchResult with the new result's id, drops all rows of that id, then
     * inserts the new block at the old index. A block's rows follow its PunchResult, so after the
     * removal that index still marks where the block began. If no match is found, the new result
     * is not added.
     */
    @JvmStatic
    fun replaceResultItems(punchResult: PunchResult, commentMaxSize: Int, dataList: ArrayList<Any>): ArrayList<Any> {
        var result: PunchResult? = null
        var position = -1
        for (i in 0 until dataList.size) {
            val data = dataList[i]
            if (data is PunchResult && data.id == punchResult.id) {
                result = data
                position = i
                break
            }
        }
        return if (position != -1 && result != null) {
            insertResultItems(position, punchResult, commentMaxSize, removeItemsByResultId(result.id, dataList))
        } else dataList
    }

    /**
     * Removes every PunchTask row and inserts punchTasks at the index of the first one removed.
     * For example, tasks at 0, 1 and 2 replaced by four tasks occupy 0 to 3. If the list holds no
     * PunchTask, nothing is inserted.
     */
    @JvmStatic
    fun replaceTasks(punchTasks: List<PunchTask>, dataList: ArrayList<Any>): ArrayList<Any> {
        val temp = mutableListOf<Any>()
        var position = -1
        var flag = false
        for (i in 0 until dataList.size) {
            val data = dataList[i]
            if (data is PunchTask) {
                if (!flag) {
                    position = i
                    flag = true
                }
                temp.add(data)
            }
        }
        if (position != -1) {
            dataList.removeAll(temp)
            dataList.addAll(position, punchTasks)
        }
        return dataList
    }

    /**
     * Returns true when no PunchResult row is present, including for an empty list.
     */
    @JvmStatic
    fun hasNoResults(dataList: ArrayList<Any>): Boolean {
        var flag = 0
        for (data in dataList) {
            if (data is PunchResult) {
                flag++
            }
        }
        return flag == 0
    }
}
