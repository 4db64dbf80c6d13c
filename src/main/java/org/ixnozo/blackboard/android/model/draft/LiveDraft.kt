/*
 * Holds the live draft under the key in DRAFT, read back as a LiveDraft and saved or cleared
 * asynchronously through MsgDraft.
 */
package org.ixnozo.blackboard.android.model.draft

import android.text.TextUtils
import com.ixravel.commons.Logger2
import com.ixravel.logic.facade.MiscFacade
import org.ixnozo.blackboard.android.utils.JsonUtils
import org.ixnozo.blackboard.android.utils.StringHelper

class LiveDraft : MsgDraft() {

    companion object {
        const val DRAFT = "live"

        @JvmStatic
        fun get(): LiveDraft? {
            return JsonUtils.fromJson2<LiveDraft>(
                    LiveDraft::class.java,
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

                // Unlike the activity and notice drafts, this check looks at images rather than
                // albumImages, so album picks alone leave hasDraft() false; an audio with a blank
                // id counts as empty.
                if (TextUtils.isEmpty(draft.content)
                        && draft.images.isEmpty()
                        && (draft.audio == null || StringHelper.isEmpty(draft.audio?.id))
                        && draft.attachmentList == null
                        && draft.extras == null
                        && draft.video == null)
                    return false
            } catch (e: Exception) {
                // An inspection failure clears the stored draft and reports none.
                clear(false)
                Logger2.logStackTrace(e)
                return false
            }

            return true
        }
    }
}
