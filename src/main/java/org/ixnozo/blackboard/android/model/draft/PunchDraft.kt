/*
 * Holds the punch draft under the key in DRAFT, read back as a PunchDraft and saved or cleared
 * asynchronously through MsgDraft.
 */
package org.ixnozo.blackboard.android.model.draft

import android.text.TextUtils
import com.ixravel.commons.Logger2
import com.ixravel.logic.facade.MiscFacade
import org.ixnozo.blackboard.android.utils.JsonUtils
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * 打卡草稿
 */
class PunchDraft : MsgDraft() {

    companion object {
        const val DRAFT = "punch"


        @JvmStatic
        fun get(): PunchDraft? {
            return JsonUtils.fromJson2<PunchDraft>(
                    PunchDraft::class.java,
                    MiscFacade.getInstance().getCachedValue(DRAFT)
            )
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

                // A title alone or a chosen punchQuestion alone is enough to count as a draft;
                // otherwise it needs content, album images, an audio with a non-blank id,
                // attachments, extras or video. Uploaded images are not checked.
                if (TextUtils.isEmpty(draft.content)
                        && TextUtils.isEmpty(draft.title)
                        && draft.albumImages.isEmpty()
                        && (draft.audio == null || StringHelper.isEmpty(draft.audio?.id))
                        && draft.attachmentList == null
                        && draft.extras == null
                        && draft.video == null
                        && draft.punchQuestion == null)
                    return false
            } catch (e: Exception) {
                // Any exception during the check wipes the stored draft and reports none.
                clear(false)
                Logger2.logStackTrace(e)
                return false
            }

            return true
        }
    }
}
