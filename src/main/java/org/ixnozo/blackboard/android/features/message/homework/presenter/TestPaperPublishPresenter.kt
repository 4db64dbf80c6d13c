/*
 * Drives the screen that publishes an unpublished test paper as a homework message, building on
 * SendMessagePresenter. It holds the grade and subject choices and the loaded test paper, fills
 * the choice lists from cached section configs, refreshes them through HomeworkRepository, and
 * pushes each change to TestPaperView2. startNewMessage starts the loads, canSend gates sending,
 * and sendToReceivers builds a PublishHomeworkMessageRequest and publishes it through
 * MessageFacade, showing a progress dialog when the view is a Fragment or Activity. Every
 * subscription is registered with addRequests. After a successful publish, the chosen grade and
 * subject are saved to DbCacheManager, and the init block reads them back next time.
 */
package org.ixnozo.blackboard.android.features.message.homework.presenter

import android.app.Activity
import androidx.fragment.app.Fragment
import com.ixravel.commons.StringUtils
import com.ixravel.core.network.MessageContentUploader
import com.ixravel.core.network.MessageContentable
import com.ixravel.core.network.WithProgress
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.cache.DbCacheManager
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.http.request.message.PublishHomeworkMessageRequest
import com.ixravel.logic.http.response.PublishMessageResponse
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.MessageReceiver
import com.ixravel.logic.model.TestPaper
import com.ixravel.logic.model.homework.SectionConfig
import com.ixravel.logic.model.homework.SectionConfigResponse
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.observer.ProgressDialogCallback
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.message.common.mvp.a.MessageView
import org.ixnozo.blackboard.android.features.message.common.mvp.a.TestPaperView2
import org.ixnozo.blackboard.android.features.message.common.mvp.presenter.SendMessagePresenter
import org.ixnozo.blackboard.android.model.draft.HomeworkDraft
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.NetworkUtils
import java.util.ArrayList

class TestPaperPublishPresenter(type: Int, from: String?, val homeworkView: TestPaperView2) :
    SendMessagePresenter(type, null, 1, from, homeworkView, "") {

    /**
     * Choice lists are filled in place by applySections (clear, then addAll), so lists already
     * returned by getGrades/getSubjects see later loads.
     */
    private val grades = ArrayList<SectionConfig>()
    private val subjects = ArrayList<SectionConfig>()

    /**
     * Null until restored in init or picked by the user; canSend refuses to send while either is
     * null.
     */
    private var selectedSubject: SectionConfig? = null
    private var selectedGrade: SectionConfig? = null

    /**
     * The single unpublished paper to publish: the first one returned by loadTestPapers, or null
     * after clearTestPaper.
     */
    private var testPaper: TestPaper? = null

    init {
        // The default deadline is the end of today; canSend compares it with the delivery time
        // held in offset.
        cursor = DateUtils.endOfToday()
        // set default grade & subject
        val preSubject = DbCacheManager.get().lastSubject
        // An empty saved key is skipped, so an empty string written by saveSelection restores
        // nothing. Otherwise a placeholder built from the key and -1 is used until applySections
        // swaps in the matching loaded entry.
        if (preSubject != null && StringUtils.isNotEmpty(preSubject)) {
            selectedSubject = SectionConfig(preSubject, -1)
        }

        val preGrade = DbCacheManager.get().lastGrade
        if (preGrade != null && StringUtils.isNotEmpty(preGrade)) {
            selectedGrade = SectionConfig(preGrade, -1)
        }
    }

    /**
     * Draft support is switched off here: there is never a draft, and loading or saving one does
     * nothing.
     */
    override fun hasDraft(): Boolean {
        return false
    }

    override fun loadDraft() {

    }

    override fun saveDraft() {

    }

    /**
     * Returns the selected subject's key, or an empty string when no subject is selected.
     */
    fun removeMissingFiles(): String {
        return selectedSubject?.key?: ""
    }

    override fun applyForwardMessage(message: Message) {}

    override fun applyDraftMessage(message: Message) {}

    /**
     * Returns the selected grade's key, or an empty string when no grade is selected.
     */
    fun loadClassroomsAsync(): String {
        return selectedGrade?.key?: ""
    }

    /**
     * Returns -1 when no grade is selected; otherwise the selection's value, which is the
     * placeholder's value until applySections resolves it.
     */
    fun getGradeValue(): Int {
        return selectedGrade?.value?: -1
    }

    fun getSubjectValue(): Int {
        return selectedSubject?.value?: -1
    }

    /**
     * Selects the first loaded subject whose key equals the argument; if none matches, the
     * previous selection stays.
     */
    fun md5OfUrl(subject: String) {
        subjects.filter { it.key == subject }.apply {
            if (this.isNotEmpty()) { selectedSubject = this.first() }
        }
        homeworkView.showTestTitle(selectedSubject?.key?: "")
        // The paper's subject is set to the argument even when no loaded entry matched it, so the
        // paper may differ from the selection.
        testPaper?.apply {
            this.subject = subject
            homeworkView.showTestPaper(testPaper)
        }
    }

    /**
     * Same as subject selection: an unknown grade keeps the previous choice, and the view is
     * refreshed either way.
     */
    fun selectGrade(grade: String) {
        grades.filter { it.key == grade }.apply {
            if (this.isNotEmpty()) { selectedGrade = this.first() }
        }
        homeworkView.showTestContent(selectedGrade?.key?: "")
    }

    fun getSubjects(): MutableList<SectionConfig> {
        // An empty list starts an asynchronous load and returns the list at once, still empty; the
        // same list object is filled when the response arrives.
        if (subjects.isEmpty()) {
            loadSections()
        }
        return subjects
    }

    fun getGrades(): MutableList<SectionConfig> {
        if (grades.isEmpty()) {
            loadSections()
        }
        return grades
    }

    fun clearTestPaper() {
        // The delete has to run before the field is nulled, because removeTestPaper reads
        // testPaper and returns when it is null.
        removeTestPaper()
        testPaper = null
        homeworkView.showTestPaper(testPaper)
    }

    fun reloadTestPapers() {
        loadTestPapers()
    }

    override fun startNewMessage() {
        homeworkView.setMessageEndTime(cursor)

        // Cached configs are applied first so the pickers have content at once; secondary configs
        // become grades and section configs become subjects.
        val gradeConfig = DbCacheManager.get().secondarySectionConfigs
        applySections(gradeConfig, DbCacheManager.get().sectionConfigs)

        loadTestPapers()
        // The network refresh runs only when the cache reports it has expired.
        if (DbCacheManager.get().isSectionConfigExpired) {
            loadSections()
        }
    }

    override fun sendToReceivers(receivers: List<MessageReceiver>) {
        // Fixed flags for a test-paper homework. The deadline is cursor, and grade and subject are
        // sent as keys, which canSend has checked are non-null.
        val homework = Homework().apply {
            this.homeworkType = Homework.Type.TESTPAPER
            this.isOpen = false
            this.isNeedJoin = true
            this.isNeedSignature = false
            this.from = fromType.value
            this.endTime = cursor
            this.subject = selectedSubject?.key
            this.grade = selectedGrade?.key
        }

        val req = PublishHomeworkMessageRequest().apply {
            // offset is the delivery time; 0 takes no part in the timing check in canSend.
            this.deliveryTime = offset
            this.receivers = receivers
            this.homework = homework
            setTestPaper(this@TestPaperPublishPresenter.testPaper)
            setTestPagerHomework()
        }
        sendRequest(req)
    }

    private fun sendRequest(request: PublishHomeworkMessageRequest) {
        // Only the first uploadable content is checked for files, and this decides whether the
        // progress dialog reports attachment upload.
        val containsAttachment = MessageContentUploader.hasFilesToUpload(request.uploadableContent.first() as MessageContentable)
        val messageObservable = MessageFacade.getInstance().publishHomework(request)

        val callback = messageObservable.subscribe(object : ValueListener.ValueListenerBase<WithProgress<PublishMessageResponse>>() {
            override fun onValue(value: WithProgress<PublishMessageResponse>?) {
                onPublishValue(value as WithProgress<PublishMessageResponse>)
            }

            // A failure is shown only while the view is still attached.
            override fun onError(e: Throwable) {
                if (getView().isPresent) {
                    (getView().get() as MessageView).showMessages(false, null)
                }
            }

            fun onPublishValue(value: WithProgress<PublishMessageResponse>) {
                // A value with null data, such as a progress-only update, is ignored.
                if (getView().isPresent && value.data != null) {
                    handlePublishResponse(value.data!!)
                }
            }
        })

        val attachedView = homeworkView
        // A Fragment gives its context, which is null when detached; an Activity is its own
        // context; any other view gets no progress dialog.
        val context = when (attachedView) {
            is Fragment -> {
                attachedView.context
            }
            is Activity -> {
                attachedView
            }
            else -> {
                null
            }
        }

        context?.apply {
            // The dialog gets the subscription wrapped in a PublishTask, so it can run it as an
            // Action.
            val progressDialogCallback = ProgressDialogCallback<PublishMessageResponse>(this, containsAttachment, PublishTask(callback))
            messageObservable.addObserver(progressDialogCallback)
        }

        // Registering the subscription lets the base presenter manage it along with the other
        // requests.
        this.addRequests(callback)
    }

    private fun handlePublishResponse(publishResponse: PublishMessageResponse) {
        // Clears the stored homework draft once the publish has succeeded.
        HomeworkDraft.clear(true)

        homeworkView.showMessages(true, publishResponse.getMessageViews())
        // onSendSuccess gets the first message view, or null when the list is null or empty.
        onSendSuccess(if (publishResponse.getMessageViews()?.size?: 0 > 0) publishResponse.getMessageViews()[0] else null)
        // The choices are saved only after a successful publish, so a failed send leaves the
        // previous defaults in place.
        saveSelection()
    }

    private fun saveSelection() {
        DbCacheManager.get().lastGrade = selectedGrade?.key?: ""
        DbCacheManager.get().lastSubject = selectedSubject?.key?: ""
    }

    /**
     * The checks run in a fixed order and stop at the first failure, which shows one toast.
     */
    override fun canSend(): Boolean {
        if (selectedGrade == null) {
            val toastMessage = MainApplication.getAppInstance().getString(R.string.send_msg_empty_grade_section_waring)
            homeworkView.showToast(toastMessage)
            return false
        }

        if (selectedSubject == null) {
            val toastMessage = MainApplication.getAppInstance().getString(R.string.send_msg_empty_subject_waring)
            homeworkView.showToast(toastMessage)
            return false
        }

        if (testPaper == null) {
            val toastMessage = MainApplication.getAppInstance().getString(R.string.send_test_paper_empty_waring)
            homeworkView.showToast(toastMessage)
            return false
        }

        // Rejects a deadline that is not after the delivery time. For example, cursor 1000 and
        // offset 1000 fails, while either one at 0 skips the check.
        if (cursor > 0 && offset > 0 && cursor <= offset) {
            val toastMessage = MainApplication.getAppInstance().getString(R.string.homework_timing_error)
            homeworkView.showToast(toastMessage)
            return false
        }

        if (!NetworkUtils.isConnected()) {
            val toastMessage = MainApplication.getAppInstance().getString(R.string.network_unavailable)
            homeworkView.showToast(toastMessage)
            return false
        }

        return true
    }

    private fun loadTestPapers() {
        homeworkView.hideLoading()
        val request = HomeworkRepository.getInstance().fetchUnpublishedTestPapers().subscribe(object : ValueListener.ValueListenerBase<List<TestPaper>>() {
            override fun onValue(value: List<TestPaper>?) {
                onTestPapers(value as List<TestPaper>?)
            }

            override fun onError(e: Throwable) {
                homeworkView.showEmpty()
                super.onError(e)
            }

            fun onTestPapers(testPapers: List<TestPaper>?) {
                homeworkView.showEmpty()
                // A null or empty result leaves any existing paper and shows only the empty state.
                // Otherwise the first paper replaces it.
                if (testPapers != null && testPapers.isNotEmpty()) {
                    testPaper = testPapers.first()
                    // A selected subject overrides the paper's own subject, so the paper matches
                    // the picker.
                    if (selectedSubject != null) {
                        testPaper?.apply {
                            subject = selectedSubject?.key?: subject
                        }
                    }
                    homeworkView.showTestPaper(testPaper)
                }
            }

        })
        addRequests(request)
    }

    private fun removeTestPaper() {
        // With no paper there is nothing to delete. The result goes to TestPaperClearCallback,
        // which ignores it.
        val paper = testPaper?: return
        val request = HomeworkRepository.getInstance().deleteUnpublishedHomework(paper.id).subscribe(TestPaperClearCallback())
        addRequests(request)
    }

    private fun loadSections() {
        // Registered with addRequests, like the other subscriptions.
        val request = HomeworkRepository.getInstance().fetchSectionConfig()
                .subscribe(object : ValueListener.ValueListenerBase<SectionConfigResponse>() {
                    override fun onValue(value: SectionConfigResponse?) {
                        handleSectionConfig(value as SectionConfigResponse?)
                    }

                    fun handleSectionConfig(sectionConfigResponse: SectionConfigResponse?) {
                        // The response's section list becomes the grades and its subject list
                        // becomes the subjects. A null response passes two nulls, so the only
                        // effect is that the titles are refreshed.
                        applySections(sectionConfigResponse?.getSection(), sectionConfigResponse?.getSubject())
                    }
                })
        addRequests(request)
    }

    private fun applySections(grades: MutableList<SectionConfig>?, subjects: MutableList<SectionConfig>?) {
        // A null list leaves both that list and its selection untouched.
        grades?.apply {
            this@TestPaperPublishPresenter.grades.clear()
            this@TestPaperPublishPresenter.grades.addAll(this)
            val existingGrade = this.filter { it.key == selectedGrade?.key }
            // The selection is matched by key so the placeholder from init takes the loaded
            // entry's value. If the key is not found, the current selection is kept, even when it
            // is null.
            selectedGrade = if (existingGrade.isEmpty()) listOf(selectedGrade).first() else existingGrade.first()
        }

        subjects?.apply {
            this@TestPaperPublishPresenter.subjects.clear()
            this@TestPaperPublishPresenter.subjects.addAll(this)

            val selectedSubjects = this.filter { it.key == selectedSubject?.key }
            selectedSubject = if (selectedSubjects.isEmpty()) listOf(selectedSubject).first() else selectedSubjects.first()
        }

        // Both labels are refreshed even when both lists were null.
        homeworkView.showTestContent(selectedGrade?.key?: "")
        homeworkView.showTestTitle(selectedSubject?.key?: "")
    }
}
