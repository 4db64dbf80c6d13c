/*
 * Turns one homework result into a flat list of row objects for a results list, and edits that
 * shared list in place as comments or whole results are added, removed or replaced. Each result's
 * rows start with the HomeworkResult itself and then follow a fixed order. A HomeworkResultWrapper
 * row marks where that result's comments begin, so the comment insert methods find it by result
 * id. The comment methods also update the result's commentList, which keeps later position counts
 * correct. Separate helpers build a coloured HTML "reply" prefix from a user's name, shortened to
 * twelve characters.
 */
package org.ixnozo.blackboard.android.features.message.homework.helper

import android.content.Context
import android.text.TextUtils

import com.common.module.skin.SkinResources
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.http.response.HomeworkComment
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.HomeworkResult
import com.ixravel.logic.model.User

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkAppraisalViewWrapper
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkAppraisalViewsWrapper
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkAttachmentBean
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkCommentDataWrapper
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkCommentMoreSpace
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkDividerBean
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkLink
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkOralItemWrapper
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkResultBean
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkResultWrapper
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkSetting
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkSettingDownShellBean
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkSubTitle
import org.ixnozo.blackboard.android.utils.SpanUtils
import org.ixnozo.blackboard.android.utils.StringHelper

object HomeworkResultHelper {
    /**
     * Builds the full row sequence for one result with every comment included: the result, the
     * appraisal blocks, attachments, links, the oral item, the wrapper, then the comments.
     */
    @JvmStatic
    fun buildResultItems(
        homeworkResult: HomeworkResult,
        expanded: Boolean
    ): MutableList<Any> {
        val subResults: MutableList<Any> = ArrayList()
        // A result without an id yields only the "EMPTY" marker row and none of its real content.
        if (StringHelper.isEmpty(homeworkResult.id)) {
            subResults.add("EMPTY")
            return subResults
        }
        subResults.add(homeworkResult)
        //主动评分显示在布置人，或本人家长的权限显示
        val messageCreatorId = homeworkResult.messageCreatorId
        // Appraisal rows appear only for appraisal results, and only when the current user created
        // the message or the result is flagged as family.
        if ((StringHelper.equalsNullSafe(messageCreatorId, Myself.get().userId)
                    || homeworkResult.isFamily)
            && homeworkResult.isAppraisal
        ) {
            // Each appraisal view group becomes a block: a setting row, the group row, one row per
            // appraisal, a closing shell row and a divider.
            for (views in homeworkResult.appraisalViews) {
                subResults.add(HomeworkSetting(homeworkResult))
                subResults.add(HomeworkAppraisalViewsWrapper(homeworkResult, views))
                val sViews = views.appraisals
                for (i in sViews.indices) {
                    val view = sViews[i]
                    subResults.add(HomeworkAppraisalViewWrapper(homeworkResult, view))
                }
                subResults.add(HomeworkSettingDownShellBean(homeworkResult))
                subResults.add(HomeworkDividerBean(homeworkResult))
            }
        }
        val commentList = homeworkResult.commentList
        val attachments: List<Any> =
            HomeworkModelMapper.toAttachmentModels(homeworkResult.attachments, homeworkResult)
        val links: List<Any> = HomeworkModelMapper.toLinkModels(homeworkResult.extras, homeworkResult)
        // Each subtitle row is added only when its section has entries, so an empty section leaves
        // no header behind.
        if (attachments.isNotEmpty()) {
            subResults.add(HomeworkSubTitle(homeworkResult, "TYPE_ATTACHMENT"))
            subResults.addAll(attachments)
        }
        if (links.isNotEmpty()) {
            subResults.add(HomeworkSubTitle(homeworkResult, "TYPE_LINK"))
            subResults.addAll(links)
        }
        // The oral item row is added only for AISPEECH results that carry an oral item.
        if (homeworkResult.homeworkType === Homework.Type.AISPEECH && homeworkResult.oralItem != null) {
            val oralItem = homeworkResult.oralItem
            subResults.add(HomeworkOralItemWrapper(homeworkResult, oralItem))
        }
        // This wrapper row marks where the comments start; addComment and addComments count their
        // insert positions from it.
        subResults.add(HomeworkResultWrapper(homeworkResult))
        // Here every comment is added, with no limit, unlike insertResultItems.
        if (commentList != null && commentList.isNotEmpty()) {
            subResults.addAll(
                wrapComments(commentList, homeworkResult)
            )
        }
        return subResults
    }

    /**
     * Wraps each comment together with its result; a null list gives an empty list.
     */
    @JvmStatic
    fun wrapComments(
        comments: List<HomeworkComment>?,
        homeworkResult: HomeworkResult
    ): List<HomeworkCommentDataWrapper> {
        val wrappers = ArrayList<HomeworkCommentDataWrapper>()
        if (comments != null) {
            for (comment in comments) {
                wrappers.add(HomeworkCommentDataWrapper(homeworkResult, comment))
            }
        }
        return wrappers
    }

    /**
     * 往结果中插入一条评论
     */
    @JvmStatic
    fun addComment(
        resultId: String, commentData: HomeworkComment,
        limit: Int,
        dataList: ArrayList<Any>
    ): ArrayList<Any> {
        // Only the first HomeworkResultWrapper whose result id matches is used; if none matches,
        // the list is returned unchanged.
        for (size in dataList.indices) {
            val item = dataList[size]
            if (item is HomeworkResultWrapper) {
                val mResult = item.homeworkResult
                //找到当前作业结果对象的条目
                if (resultId == mResult.id) {
                    //在作业结果中增加评论回复显示
                    val listSize =
                        mResult.commentList?.let {
                            Math.min(it.size, limit)
                        } ?: 0
                    // Places the new row after the visible comments. For example, a wrapper at 5
                    // with 3 comments and a limit of 2 gives 5 + 2 + 1 = 8.
                    val index = size + listSize + 1 //插入的评论条目位置
                    val wrapper = HomeworkCommentDataWrapper(mResult, commentData)
                    // The index is clamped to the list size, so a wrapper near the end appends the
                    // row instead of throwing.
                    dataList.add(Math.min(index, dataList.size), wrapper)
                    //更新数据
                    var comments = mResult.commentList
                    if (comments == null) {
                        comments = ArrayList()
                    }
                    comments.add(commentData)
                    mResult.commentList = comments
                    break
                }
            }
        }

        return dataList
    }

    /**
     * 往结果中插入一组评论
     */
    @JvmStatic
    fun addComments(
        resultId: String, commentDatas: List<HomeworkComment>,
        limit: Int,
        dataList: ArrayList<Any>
    ): ArrayList<Any> {
        // First finds the matching wrapper and how many comments are visible, then inserts every
        // new comment after them in the order given.
        var homeworkResult: HomeworkResult? = null
        var position = -1
        var listSize = 0
        for (size in dataList.indices) {
            val item = dataList[size]
            if (item is HomeworkResultWrapper) {
                val mResult = item.homeworkResult
                //找到当前作业结果对象的条目
                if (resultId == mResult.id) {
                    listSize = mResult.commentList?.let {
                        Math.min(it.size, limit)
                    } ?: 0
                    homeworkResult = mResult
                    position = size
                    break
                }
            }
        }
        // If no wrapper matched, the loop does nothing, and neither the list nor the model
        // changes.
        for (comment in commentDatas) {
            if (homeworkResult != null && position != -1) {
                // listSize goes up after each insert, so each comment lands just after the one
                // before. With a wrapper at 4, one existing comment and a limit of 3, the new
                // comments go to 6, then 7.
                val index = position + listSize + 1 //插入的评论条目位置
                val wrapper = HomeworkCommentDataWrapper(homeworkResult, comment)
                dataList.add(Math.min(index, dataList.size), wrapper)
                //更新数据
                var comments = homeworkResult.commentList
                if (comments == null) {
                    comments = ArrayList()
                }
                comments.add(comment)
                homeworkResult.commentList = comments

                // 方便循环插入
                listSize++
            }
        }

        return dataList
    }

    /**
     * 删除结果中的某几条评论
     */
    @JvmStatic
    fun removeDeletedComments(
        delCommentIdList: List<String>,
        dataList: ArrayList<Any>
    ): ArrayList<Any> {
        // Matches are gathered first and removed afterwards, so the list is never changed while it
        // is being looped over.
        val mDatas = ArrayList<Any>()
        for (size in dataList.indices) {
            val item = dataList[size]
            if (item is HomeworkCommentDataWrapper) {
                val commentData = item.commentData
                val mComment = commentData.comment

                val contains: Boolean =
                    delCommentIdList.contains(mComment.id)
                // A matching comment is also taken out of its result's commentList, which keeps
                // later insert positions right.
                if (contains) {
                    //更新数据
                    item
                        .homeworkResult.commentList?.remove(commentData)
                    mDatas.add(item)
                }
            }
        }
        // removeAll drops every element equal to a gathered row.
        dataList.removeAll(mDatas)
        return dataList
    }

    /**
     * 删除指定某一份作业的所有内容
     */
    @JvmStatic
    fun removeItemsByResultId(
        resultId: String,
        dataList: ArrayList<Any>
    ): ArrayList<Any> {
        // Gathers every row type that a result's build adds, HomeworkCommentMoreSpace included,
        // whose result id matches. Rows of any other type stay.
        val mDatas = ArrayList<Any>()
        for (item in dataList) {
            if (item is HomeworkResult) {
                if (resultId == item.id) {
                    mDatas.add(item)
                }
            } else if (item is HomeworkSubTitle) {
                if (resultId == item.homeworkResult.id) {
                    mDatas.add(item)
                }
            } else if (item is HomeworkAttachmentBean) {
                if (resultId == item.homeworkResult.id) {
                    mDatas.add(item)
                }
            } else if (item is HomeworkLink) {
                if (resultId == item.homeworkResult.id) {
                    mDatas.add(item)
                }
            } else if (item is HomeworkResultWrapper) {
                if (resultId == item.homeworkResult.id) {
                    mDatas.add(item)
                }
            } else if (item is HomeworkCommentDataWrapper) {
                if (resultId == item.homeworkResult.id) {
                    mDatas.add(item)
                }
            } else if (item is HomeworkCommentMoreSpace) {
                if (resultId == item.homeworkResult.id) {
                    mDatas.add(item)
                }
            } else if (item is HomeworkResultBean) {
                if (resultId == item.homeworkResult.id) {
                    mDatas.add(item)
                }
            } else if (item is HomeworkOralItemWrapper) {
                if (resultId == item.homeworkResult.id) {
                    mDatas.add(item)
                }
            } else if (item is HomeworkAppraisalViewsWrapper) {
                if (resultId == item.homeworkResult.id) {
                    mDatas.add(item)
                }
            } else if (item is HomeworkAppraisalViewWrapper) {
                if (resultId == item.homeworkResult.id) {
                    mDatas.add(item)
                }
            } else if (item is HomeworkSetting) {
                if (resultId == item.homeworkResult.id) {
                    mDatas.add(item)
                }
            } else if (item is HomeworkSettingDownShellBean) {
                if (resultId == item.homeworkResult.id) {
                    mDatas.add(item)
                }
            } else if (item is HomeworkDividerBean) {
                if (resultId == item.homeworkResult.id) {
                    mDatas.add(item)
                }
            }
        }
        dataList.removeAll(mDatas)
        return dataList
    }

    /**
     * 批量插入一组作业结果答案使用
     */
    @JvmStatic
    fun insertResultItems(
        position: Int,
        homeworkResult: HomeworkResult,
        limit: Int,
        dataList: ArrayList<Any>
    ): ArrayList<Any> {
        // Same row order as buildResultItems, but with no empty-id check, at most limit comments,
        // and a closing HomeworkCommentMoreSpace row. The rows go in at position.
        val subResults: MutableList<Any> = ArrayList()
        subResults.add(homeworkResult)
        //主动评分显示在布置人，或本人家长的权限显示
        val messageCreatorId = homeworkResult.messageCreatorId
        if ((StringHelper.equalsNullSafe(messageCreatorId, Myself.get().userId)
                    || homeworkResult.isFamily)
            && homeworkResult.isAppraisal
        ) {
            for (views in homeworkResult.appraisalViews) {
                subResults.add(HomeworkSetting(homeworkResult))
                subResults.add(HomeworkAppraisalViewsWrapper(homeworkResult, views))
                val sViews = views.appraisals
                for (i in sViews.indices) {
                    val view = sViews[i]
                    subResults.add(HomeworkAppraisalViewWrapper(homeworkResult, view))
                }
                subResults.add(HomeworkSettingDownShellBean(homeworkResult))
                subResults.add(HomeworkDividerBean(homeworkResult))
            }
        }
        val commentList = homeworkResult.commentList
        val attachments: List<Any> =
            HomeworkModelMapper.toAttachmentModels(homeworkResult.attachments, homeworkResult)
        val links: List<Any> = HomeworkModelMapper.toLinkModels(homeworkResult.extras, homeworkResult)
        if (attachments.isNotEmpty()) {
            subResults.add(HomeworkSubTitle(homeworkResult, "TYPE_ATTACHMENT"))
            subResults.addAll(attachments)
        }
        if (links.isNotEmpty()) {
            subResults.add(HomeworkSubTitle(homeworkResult, "TYPE_LINK"))
            subResults.addAll(links)
        }
        if (homeworkResult.homeworkType === Homework.Type.AISPEECH && homeworkResult.oralItem != null) {
            val oralItem = homeworkResult.oralItem
            subResults.add(HomeworkOralItemWrapper(homeworkResult, oralItem))
        }
        subResults.add(HomeworkResultWrapper(homeworkResult))
        if (commentList != null && commentList.isNotEmpty()) {
            //纠错讲评
            val wrapComments = wrapComments(commentList, homeworkResult)
            // Only the first min(size, limit) comments are shown; 5 comments with a limit of 3
            // give 3 rows.
            subResults.addAll(
                wrapComments.subList(
                    0, Math.min(
                        wrapComments.size,
                        limit
                    )
                )
            )
        }
        subResults.add(HomeworkCommentMoreSpace(homeworkResult))
        // ArrayList.addAll(index, …) throws if position is greater than the list size.
        dataList.addAll(position, subResults)
        return dataList
    }

    @JvmStatic
    fun replaceResultItems(
        homeworkResult: HomeworkResult,
        limit: Int,
        dataList: ArrayList<Any>
    ): ArrayList<Any> {
        // Finds the existing HomeworkResult row with the same id. That row is the first one in its
        // block, so the index is where the block starts.
        var index = -1
        var mResultOld: HomeworkResult? = null
        for (size in dataList.indices) {
            val o = dataList[size]
            if (o is HomeworkResult) {
                if (o.id == homeworkResult.id) {
                    index = size
                    mResultOld = o
                    break
                }
            }
        }
        // Removes the old block and rebuilds it at the same index. If nothing matches, the list is
        // returned unchanged.
        if (index != -1 && mResultOld != null) {
            //删除旧数据
            removeItemsByResultId(
                mResultOld.id, dataList
            )
            insertResultItems(index, homeworkResult, limit, dataList)
        }
        return dataList
    }

    /**
     * 回复评论
     */
    @JvmStatic
    fun buildReplyPrefix(context: Context, user: User?): String {
        // Colour ints are put into the font tags as their Int toString form.
        val titleColor = SkinResources.get().getColor2(R.color.com_title_color)
        val subNameColor = SkinResources.get().getColor2(R.color.com_subtitle_color)
        val sTitleColor = titleColor.toString()
        val sSubNameColor = subNameColor.toString()
        val prefix: String = getShortDisplayName(user)
        val builder = SpanUtils().create()
        // Markup is added only for a non-empty name; the name is HTML-encoded so its characters
        // can't break the tags.
        if (prefix.isNotEmpty()) {
            builder.append("<html>")
                .append("<font color=$sSubNameColor>" + context.getString(R.string.reply) + "</font>")
                .append("<font color=$sTitleColor>${TextUtils.htmlEncode(prefix)}</font>")
                .append("<font color = $sSubNameColor>:&nbsp;</font>")
                .append("</html>")
        }
        return builder.toString()
    }

    /**
     * Uses displayName, or realname when displayName is empty. A null user gives an empty string.
     */
    @JvmStatic
    fun getShortDisplayName(user: User?): String {
        var displayName = ""
        if (user != null) {
            displayName = if (!TextUtils.isEmpty(user.displayName)) user.displayName else user.realname
            // Names longer than 12 characters are cut to 12 plus "...", so a 15-character name
            // becomes 12 characters and "...".
            if (displayName.length > 12) {
                val temp: String = displayName.substring(0, 12)
                displayName = "$temp..."
            }
        }
        return displayName
    }
}
