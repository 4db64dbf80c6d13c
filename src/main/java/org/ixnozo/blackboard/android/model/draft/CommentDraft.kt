/*
 * Keeps one draft per comment as JSON stored under the comment id, and records saved ids in
 * commentIds. Each operation locks the companion, though the write itself runs later on MsgDraft's
 * executor.
 */
package org.ixnozo.blackboard.android.model.draft

import android.text.TextUtils
import androidx.collection.ArraySet
import com.ixravel.logic.facade.MiscFacade
import org.ixnozo.blackboard.android.utils.JsonUtils

/**
 * 评论草稿
 */
class CommentDraft : MsgDraft() {

    companion object {
        private val commentIds = ArraySet<String>()

        @JvmStatic
        @Synchronized
        operator fun get(commentId: String): CommentDraft? {
            // Reading a draft removes the id from commentIds whether or not anything is stored.
            commentIds.remove(commentId)
            return if (MiscFacade.getInstance().getCachedValue(commentId) == null)
                null
            else
                JsonUtils.fromJson2<CommentDraft>(
                        CommentDraft::class.java,
                        MiscFacade.getInstance().getCachedValue(commentId)
                )
        }


        @JvmStatic
        @Synchronized
        fun save(commentId: String, content: String) {


            // Blank ids or blank content are ignored, so saving empty text leaves any earlier
            // draft in place; remove() is the way to drop it.
            if ((!TextUtils.isEmpty(commentId) && !TextUtils.isEmpty(content))) {

                commentIds.add(commentId)
                val commentDraft = MsgDraft()
                commentDraft.content = content
                val s = JsonUtils.toJson2(commentDraft)
                MsgDraft.save(commentId, s, false)
            }
        }


        @JvmStatic
        @Synchronized
        fun remove(commentId: String) {
            if (!TextUtils.isEmpty(commentId)) {
                commentIds.remove(commentId)
                MsgDraft.clear(commentId, false)
            }
        }
    }
}
