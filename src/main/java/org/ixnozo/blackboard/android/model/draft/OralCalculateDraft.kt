/*
 * Holds the oral-calculation draft under the key in DRAFT, read back as an OralCalculateDraft and
 * saved or cleared asynchronously through MsgDraft.
 */
package org.ixnozo.blackboard.android.model.draft

import android.text.TextUtils
import com.ixravel.commons.Logger2
import com.ixravel.logic.facade.MiscFacade
import org.ixnozo.blackboard.android.utils.JsonUtils

class OralCalculateDraft : MsgDraft() {
    companion object {
        const val DRAFT = "oral_calculate"

        @JvmStatic
        fun get(): OralCalculateDraft? {
            return JsonUtils.fromJson2<OralCalculateDraft>(
                    OralCalculateDraft::class.java,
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

                // Only content and uploaded images decide presence here, so a draft with just
                // audio or attachments reports false.
                if (TextUtils.isEmpty(draft.content) && draft.images.isEmpty()) return false
            } catch (e: Exception) {
                // A failure while checking clears the stored draft and reports none.
                clear(false)
                Logger2.logStackTrace(e)
                return false
            }

            return true
        }
    }
}
