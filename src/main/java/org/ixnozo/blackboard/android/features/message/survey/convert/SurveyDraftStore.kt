/*
 * Keeps one survey draft as JSON under a single key. loadDraft reads and parses it from
 * MiscFacade's cache. saveDraft and clearDraft queue a SaveDraftTask, which serializes the bean
 * and writes it as a message field or as a setting, depending on the onLine flag. clearDraft is a
 * save of null, and hasDraft does a full load.
 */
package org.ixnozo.blackboard.android.features.message.survey.convert

import com.common.module.AppExecutors
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.facade.MiscFacade
import org.ixnozo.blackboard.android.model.draft.MsgDraft
import org.ixnozo.blackboard.android.model.draft.SurveyDraftBean
import org.ixnozo.blackboard.android.utils.JsonUtils

/**
 * 问卷发布草稿存储
 */
class SurveyDraftStore : MsgDraft() {

    companion object {

        private const val SURVEY_DRAFT_KEY  = "SURVEY_DRAFT_KEY"


        /**
         * Returns null when nothing is cached. A cached value that fails to parse is cleared
         * through the settings path, and the method also returns null.
         */
        fun loadDraft(): SurveyDraftBean? {

            val str: SurveyDraftBean?

            val value = MiscFacade.getInstance().getCachedValue(SURVEY_DRAFT_KEY)

            if (value != null) {

                try {

                    str = JsonUtils.fromJson2(SurveyDraftBean::class.java, value)

                } catch (e: Exception) {

                    saveDraft(null, false)

                    return null

                }

            } else {

                return null

            }

            return str

        }


        /**
         * 异步保存草稿
         */
        fun saveDraft(draftBean: SurveyDraftBean?, onLine: Boolean) {

            // The write is queued rather than done here, so a load made straight after may still
            // see the previous value.
            AppExecutors.getExecutor().execute(SaveDraftTask(onLine, draftBean))

        }




        /**
         * 清空草稿
         */
        @JvmStatic
        fun clearDraft(onLine: Boolean) {

            saveDraft(null, onLine)

        }




        @JvmStatic
        fun hasDraft(): Boolean = loadDraft() != null



        /**
         * 异步保存草稿任务
         */
        private class SaveDraftTask(

            private val isMessageDraft: Boolean,

            private val bean: SurveyDraftBean?

        ) : Runnable {

            override fun run() {

                if (isMessageDraft) {

                    MessageFacade.getInstance().updateMessageField(SURVEY_DRAFT_KEY, JsonUtils.toJson2(bean))

                } else {

                    MiscFacade.getInstance().saveSetting(SURVEY_DRAFT_KEY, JsonUtils.toJson2(bean))

                }

            }

        }

    }

}
