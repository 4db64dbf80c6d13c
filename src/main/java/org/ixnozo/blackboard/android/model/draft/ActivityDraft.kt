/*
 * Keeps the activity draft as JSON under the key in DRAFT and rebuilds an ActivityDraft from it on
 * read. Saving and clearing go through MsgDraft, whose writes run later on a background executor,
 * so a get() right after save() may still return the old value.
 */
package org.ixnozo.blackboard.android.model.draft

import android.text.TextUtils
import com.ixravel.commons.Logger2
import com.ixravel.logic.facade.MiscFacade
import org.ixnozo.blackboard.android.utils.JsonUtils
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * 活动草稿
 */
class ActivityDraft : MsgDraft() {

    companion object {
        const val DRAFT = "activities"

        @JvmStatic
        fun get(): ActivityDraft? {
            return JsonUtils.fromJson2<ActivityDraft>(
                    ActivityDraft::class.java,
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
            var result = false
            val draft = get()
            if (draft != null) {
                try {
                    // Presence is assumed first and dropped only if every checked field is empty;
                    // an audio counts as empty when its id is blank, so a draft holding just such
                    // an audio reports false.
                    result = true
                    if (TextUtils.isEmpty(draft.content) && draft.albumImages.isEmpty()
                            && (draft.audio == null || StringHelper.isEmpty(draft.audio?.id))
                            && draft.attachmentList == null && draft.extras == null
                            && draft.video == null)
                        result = false
                } catch (e: Exception) {
                    result = false
                    // A draft that throws while being inspected is wiped from settings and
                    // reported absent.
                    clear(false)
                    Logger2.logStackTrace(e)
                }
            }

            return result
        }
    }
}
