/*
 * Holds the homework draft under the key in DRAFT, read back as a HomeworkDraft and written or
 * cleared asynchronously through MsgDraft. hasDraft() checks more than the other drafts do:
 * besides text, album images, audio, attachments, extras and video it also counts uploaded images
 * and a test paper, so a draft holding only a test paper still counts.
 */
package org.ixnozo.blackboard.android.model.draft

import android.text.TextUtils
import com.ixravel.commons.Logger2
import com.ixravel.logic.facade.MiscFacade
import org.ixnozo.blackboard.android.utils.JsonUtils
import org.ixnozo.blackboard.android.utils.StringHelper

class HomeworkDraft : MsgDraft() {

    companion object {
        const val DRAFT = "homework"


        @JvmStatic
        fun get(): HomeworkDraft? {
            return JsonUtils.fromJson2<HomeworkDraft>(
                    HomeworkDraft::class.java,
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

                if (TextUtils.isEmpty(draft.content)
                        && draft.albumImages.isEmpty()
                        && draft.images.isEmpty()
                        && (draft.audio == null || StringHelper.isEmpty(draft.audio?.id))
                        && draft.attachmentList == null
                        && draft.extras == null
                        && draft.video == null
                        && draft.testPaper == null)
                    return false
            } catch (e: Exception) {
                // Any exception while inspecting the loaded draft wipes it from settings and
                // reports no draft.
                clear(false)
                Logger2.logStackTrace(e)
                return false
            }

            return true
        }
    }
}
