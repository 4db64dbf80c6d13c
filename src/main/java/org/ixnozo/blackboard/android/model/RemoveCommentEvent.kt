package org.ixnozo.blackboard.android.model

/**
 * 删除评论的事件结果类
 */

class RemoveCommentEvent (var commentIdList : MutableList<String>, var resultId : String)
