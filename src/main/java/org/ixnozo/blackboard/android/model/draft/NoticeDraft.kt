/*
 * Holds the notice draft under the key in DRAFT, read back as a NoticeDraft and saved or cleared
 * asynchronously through MsgDraft; the same flag chooses between a message-field update and a
 * plain setting write.
 */
package org.ixnozo.blackboard.android.model.draft

import android.text.TextUtils
import com.ixravel.commons.Logger2
import com.ixravel.logic.facade.MiscFacade
import org.ixnozo.blackboard.android.utils.JsonUtils
import org.ixnozo.blackboard.android.utils.StringHelper

class NoticeDraft : MsgDraft() {

    companion object {
        const val DRAFT = "notice"


        @JvmStatic
        fun get(): NoticeDraft? {
            return JsonUtils.fromJson2<NoticeDraft>(
                    NoticeDraft::class.java, MiscFacade.getInstance().getCachedValue(DRAFT))
        }

        @JvmStatic
        fun save(`val`: String?, same: Boolean) {
            MsgDraft.save(DRAFT, `val`, same)
        }


        @JvmStatic
        fun clear(same: Boolean) {
            MsgDraft.clear(DRAFT, same)
        }


        @JvmStatic
        fun hasDraft(): Boolean {
            val draft = get() ?: return false
            try {

                // The notice counts as empty when content is blank, no album images are picked,
                // any audio has a blank id and attachments, extras and video are null; uploaded
                // images are not checked.
                if (TextUtils.isEmpty(draft.content)
                        && draft.albumImages.isEmpty()
                        && (draft.audio == null || StringHelper.isEmpty(draft.audio?.id))
                        && draft.attachmentList == null
                        && draft.extras == null
                        && draft.video == null)
                    return false
            } catch (e: Exception) {
                clear(false)
                Logger2.logStackTrace(e)
                return false
            }

            return true
        }
    }
}
