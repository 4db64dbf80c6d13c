/*
 * Keeps one topic draft in the cache under the key "topic". get parses the cached JSON into a
 * TopicDraft, and save and clear pass that key to MsgDraft. hasDraft loads the draft and reports
 * whether it holds anything. If that check throws, the draft is cleared and the error is logged.
 */
package org.ixnozo.blackboard.android.model.draft

import android.text.TextUtils
import com.ixravel.commons.Logger2
import com.ixravel.logic.facade.MiscFacade
import org.ixnozo.blackboard.android.utils.JsonUtils
import org.ixnozo.blackboard.android.utils.StringHelper

class TopicDraft : MsgDraft() {

    companion object {
        const val DRAFT = "topic"

        @JvmStatic
        fun get(): TopicDraft? {
            return JsonUtils.fromJson2(TopicDraft::class.java, MiscFacade.getInstance().getCachedValue(DRAFT))
        }

        @JvmStatic
        fun save(topic: String, threadUsername: Boolean) {
            MsgDraft.save(DRAFT, topic, threadUsername)
        }

        @JvmStatic
        fun clear(threadUsername: Boolean) {
            MsgDraft.clear(DRAFT, threadUsername)
        }

        @JvmStatic
        fun hasDraft(): Boolean {
            val data = get() ?: return false
            // 判断topic
            try {
                // This is false only when content is empty, there are no album images, the audio
                // is null or has an empty id, and attachments, extras and video are all null. A
                // draft whose only content is an audio with an empty id still counts as no draft.
                return (!(TextUtils.isEmpty(data.content) && data.albumImages.isEmpty()
                    && !(data.audio != null && !StringHelper.isEmpty(data.audio?.id))
                    && data.attachmentList == null && data.extras == null && data.video == null))
            } catch (e: Exception) {
                // 如果没有解析成功，就删除之
                clear(false)
                Logger2.logStackTrace(e)
            }
            return false
        }
    }
}
