/*
 * Defines the fields shared by every message draft and the storage routine all draft types use.
 * save() hands the write to a background executor and returns at once; with notify true the value
 * goes to MessageFacade.updateMessageField, otherwise to MiscFacade.saveSetting under the same
 * key. clear() is save() with a null value.
 */
package org.ixnozo.blackboard.android.model.draft

import com.common.module.AppExecutors
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.facade.MiscFacade
import com.ixravel.logic.model.Audio
import com.ixravel.logic.model.Extras
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.MessageAttachment
import com.ixravel.logic.model.PunchCard
import com.ixravel.logic.model.QuestionBank
import com.ixravel.logic.model.TestPaper
import com.ixravel.logic.model.Video
import com.ixravel.logic.model.punch.PunchSubject
import org.ixnozo.blackboard.android.support.album.model.AlbumImage

open class MsgDraft {

    var title: String? = null
    var content: String? = null
    var albumImages: ArrayList<AlbumImage> = ArrayList()
    var images: List<Image> = ArrayList()
    var audio: Audio? = null
    var attachment: MessageAttachment? = null
    var attachmentList: List<MessageAttachment>? = null
    /* 附加对象 */
    var extras: Extras? = null
    var video: Video? = null
    var punchQuestion: PunchSubject? = null
    /**
     * These defaults hold for a draft built in code, as CommentDraft.save does with only content
     * set.
     */
    var punchMode: PunchCard.PunchMode? = PunchCard.PunchMode.COMMON
    var templateId: String? = null
    var from: Message.FromType = Message.FromType.BLACKBOARD
    var testPaper: TestPaper? = null
    /* 作业类型 */
    var homeworkType:Homework.Type = Homework.Type.COMMON
    var spokenContent: String? = ""
    var spokenSubject: String? = ""
    var questionBank: QuestionBank? = null

    var questionIndex: Int = 0

    companion object {

        @JvmStatic
        fun save(key: String, value: String?, notify: Boolean) {
            // Equal keys intern to the same string object, so two writes to one key run one at a
            // time while writes to different keys never block each other; the order of queued
            // writes still depends on the executor.
            AppExecutors.getExecutor().execute(
                    Runnable {
                        // serialize writes per key via the interned key string
                        synchronized((key as java.lang.String).intern()) {
                            if (notify) {
                                MessageFacade.getInstance().updateMessageField(key, value)
                            } else {
                                MiscFacade.getInstance().saveSetting(key, value)
                            }
                        }
                    }
            )
        }


        @JvmStatic
        fun clear(key: String, notify: Boolean) {
            save(key, null, notify)
        }
    }
}
