/*
 * Builds and shows the dialogs, time pickers and first-use guides of the message-publishing
 * screen, and routes each choice back into the one SendMessagePresenter it holds. Most methods
 * first check presenter.sendType or the presenter's concrete subclass, then cast to reach that
 * subclass's setters. Dialogs come from the common dialog services or the app's own dialog classes
 * and are shown on the activity's supportFragmentManager, while the bottom time pickers are popups
 * from ContentUtils. The live time range is a chain: showStartTimePicker opens showEndTimePicker,
 * whose back button reopens the start picker, and a confirmed pair goes to
 * LivePublishPresenter.setTimeRange.
 */
package org.ixnozo.blackboard.android.features.message.common.helper

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.app.hubert.guide.model.RelativeGuide
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.facade.service.impl.GridSelectDialogService
import com.common.module.facade.service.impl.SingleSelectDialogService
import com.common.module.region.DensityUtils
import com.common.module.view.ToastHelper.ToastUtils
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.common.module.view.dialog.OnConfirmListener
import com.common.module.view.dialog.SingleSelectListener
import com.common.module.view.dialog.module.ItemBean
import com.google.common.collect.Lists
import com.ixravel.commons.Callback
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.cache.CacheManager
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.MessageAttachment
import com.ixravel.logic.model.PunchCard
import com.ixravel.logic.model.WorkTime
import com.ixravel.logic.model.oralcalculation.OralCalculation
import com.ixravel.logic.model.punch.OngoingPunchInfo
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.classroom.activity.NewClassAddActivity
import org.ixnozo.blackboard.android.features.message.common.activity.ShareNoticeActivity
import org.ixnozo.blackboard.android.features.message.common.mvp.presenter.SendMessagePresenter
import org.ixnozo.blackboard.android.features.message.homework.presenter.HomeworkPresenter
import org.ixnozo.blackboard.android.features.message.homework.presenter.PublishHomeworkPresenter
import org.ixnozo.blackboard.android.features.message.homework.presenter.TestPaperPublishPresenter
import org.ixnozo.blackboard.android.features.message.live.publish.LivePublishPresenter
import org.ixnozo.blackboard.android.features.message.oralcalculate.dialog.SelectOralEverySendTimeDialog
import org.ixnozo.blackboard.android.features.message.oralcalculate.dialog.SelectOralStartDateDialog
import org.ixnozo.blackboard.android.features.message.oralcalculate.dialog.SendWeeklyOralConfirmDialog
import org.ixnozo.blackboard.android.features.message.oralcalculate.presenter.OralCalculatePresenter
import org.ixnozo.blackboard.android.features.message.punchcard.compose.PunchCardComposePresenter
import org.ixnozo.blackboard.android.features.message.punchcard.compose.PunchCardPresenter
import org.ixnozo.blackboard.android.features.message.spoken.presenter.AiSpeechReleasePresenter
import org.ixnozo.blackboard.android.support.audio.audioitems.PlaylistData
import org.ixnozo.blackboard.android.support.audio.helper.AudioPlayHelper
import org.ixnozo.blackboard.android.support.audio.module.AudioTrackInfo
import org.ixnozo.blackboard.android.ui.dialog.AnalysisLinkDialog
import org.ixnozo.blackboard.android.ui.dialog.OngoingPunchCardDialog
import org.ixnozo.blackboard.android.ui.dialog.SelectHomeworkRecommendDialog
import org.ixnozo.blackboard.android.ui.dialog.SelectPunchCardTimeDialog
import org.ixnozo.blackboard.android.ui.dialog.TimerSelectorViewDialog
import org.ixnozo.blackboard.android.ui.widget.CommonPopupWindow
import org.ixnozo.blackboard.android.ui.widget.PublicTimerSelectorView
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.SchoolOptionUtils
import org.ixnozo.blackboard.android.utils.AppPreferences
import org.ixnozo.blackboard.android.utils.StringHelper
import org.ixnozo.blackboard.android.utils.TimeUtils
import java.util.ArrayList
import java.util.Calendar

/**
 * Stateless apart from linkDialog. Each show method builds a fresh dialog and wires its listeners
 * to the presenter passed here, so the presenter's concrete type decides which branches and casts
 * below can run.
 */
class ReleaseDialogHelper(

    val presenter : SendMessagePresenter,
    val activity : FragmentActivity

){

    fun showCreateClassroomDialog(){

        // Both buttons dismiss the dialog first. Establish then starts the class-creation screen
        // and finishes this activity, so the publish screen is not left behind it.
        CommonDialogService.peekInstance().createDialog(activity)
            .setMessage(R.string.send_message_create_classroom_tips)
            .addButton(R.string.cancel, DismissOnCreateCancelListener())
            .addButton(R.string.establish, object : DialogClickListener {
                override fun onClick(dialog: CommonDialog) {
                    dialog.dismiss()

                    NewClassAddActivity.start(activity)
                    activity.finish()
                }
            })
            .show(activity.supportFragmentManager, CommonDialogService::class.java.name)

    }

    /**
     * Holds the last link dialog shown, so a new one is not stacked while that one is still added
     * to the fragment manager.
     */
    private var linkDialog : AnalysisLinkDialog? = null

    /**
     * Shows the link dialog only when the clipboard holds a non-empty web URL and sendType is not
     * 4. A pasted result is appended to editText through EditTextAppender.
     */
    fun showAnalysisLinkDialog(editText: EditText){

        // Returns early while the previous link dialog is still added, for example when this is
        // called again on focus or resume while it is open.
        if(null != linkDialog && linkDialog!!.isAdded){
            return
        }

        /**
         * 弹起分析网页链接窗口
         */
        val clipboardText = ContentUtils.getClipboardText()
        if(StringUtils.isNotEmpty(clipboardText) && ContentUtils.isWebUrl(clipboardText) && presenter.sendType != 4){
            // A new dialog replaces the reference each time. The old instance is only checked
            // through isAdded above.
            linkDialog = AnalysisLinkDialog.newInstance(EditTextAppender(editText))
            linkDialog?.showDialog(activity.supportFragmentManager)
        }

    }

    /**
     * Receives the text the link dialog hands back and appends it to the end of the given field,
     * followed by one space.
     */
    private class EditTextAppender(private val editText: EditText) : AnalysisLinkDialog.TextPasteListener {

        override fun onTextPasted(text: String) {
            // Ignores pasted text if the field is hidden or gone, so nothing is written into an
            // input the user cannot see.
            if(editText.visibility != View.VISIBLE){
                return
            }
            editText.requestFocus()
            // Moves the caret to the end before appending, so the text goes after existing content
            // whatever the cursor position was.
            editText.setSelection(editText.length())
            editText.append("$text ")
        }

    }

    /**
     * Offers two ways out of the screen: Exit discards the work, and Save draft stores it. Both
     * end by finishing the activity.
     */
    fun showExitConfirmDialog(){

        CommonDialogService.peekInstance().createDialog(activity)
            .setTitle(R.string.tips_title)
            .setMessage(R.string.mention_abandon_growth_recorder)
            .addButton(R.string.exit, object : DialogClickListener {
                override fun onClick(dialog: CommonDialog) {
                    // Only a test-paper presenter has paper state to drop on exit. Other
                    // presenters are simply left as they are.
                    if(presenter is TestPaperPublishPresenter){
                        presenter.clearTestPaper()
                    }
                    dialog.dismiss()
                    activity.finish()
                }
            })
            .addButton(R.string.save_draft, object : DialogClickListener {
                override fun onClick(dialog: CommonDialog) {
                    // Saves the draft through the presenter, then finishes. This button does not
                    // call dismiss before finish.
                    presenter.saveDraft()
                    activity.finish()
                }
            })
            .show(activity.supportFragmentManager, "common_dialog")

    }

    /**
     * Opens the share screen after sending, but only for message types whose share switch in
     * CacheManager is on and, for some types, only with a matching presenter.
     */
    fun shareNotice(messageType : Int){

        // Because && binds tighter than ||, each line is a separate case. Type 6 needs a homework,
        // test-paper or PublishHomeworkPresenter with its own switch. Type 9 needs
        // AiSpeechReleasePresenter. Types 1 and 8 check only their switch, whatever the presenter.
        val isShare = messageType == 6 && CacheManager.getInstance().isShareCommonHomeworkEnabled() && presenter is HomeworkPresenter
                || messageType == 6 && CacheManager.getInstance().isShareTestPaperEnabled() && presenter is TestPaperPublishPresenter
                || messageType == 6 && CacheManager.getInstance().isShareAiSpeechHomeworkEnabled() && presenter is PublishHomeworkPresenter
                || messageType == 9 && CacheManager.getInstance().isShareSpokenHomeworkEnabled() && presenter is AiSpeechReleasePresenter
                || messageType == 1 && CacheManager.getInstance().isShareNoticeEnabled()
                || messageType == 8 && CacheManager.getInstance().isSharePunchCardEnabled()

        if(isShare){
            // PublishHomeworkPresenter and AiSpeechReleasePresenter both map to AISPEECH. Any
            // other presenter, including those used for types 1 and 8, maps to COMMON.
            val homeworkType = when(presenter){
                is TestPaperPublishPresenter -> Homework.Type.TESTPAPER
                is PublishHomeworkPresenter -> Homework.Type.AISPEECH
                is AiSpeechReleasePresenter -> Homework.Type.AISPEECH
                else -> Homework.Type.COMMON
            }
            // Passes the current time in milliseconds as the second argument to the share screen.
            ShareNoticeActivity.start(activity, System.currentTimeMillis(), messageType, homeworkType)
        }

    }

    /**
     * Shows a grid of grades with the presenter's current grade passed in for marking. The chosen
     * item is handed to HomeworkPresenter.selectGrade.
     */
    fun showGradeSelector(){

        // Only sendType 6 has a grade. With sendType 6 the presenter must be a HomeworkPresenter,
        // otherwise the cast below throws.
        if(presenter.sendType != 6){
            return
        }

        val oldGrade = (presenter as HomeworkPresenter).gradeName
        GridSelectDialogService.peekInstance().createDialog(activity)
            .setTitle(R.string.select_grade)
            .setData(SchoolOptionUtils.buildGradeItems(oldGrade))
            .setConfirmListener(object : OnConfirmListener{
                // The item may be null, and it is passed on unchecked for selectGrade to handle.
                override fun onConfirm(item: ItemBean?, text: String?) {
                    (presenter as HomeworkPresenter).selectGrade(item)
                }
            })
            .setCancelable(true)
            .show(activity.supportFragmentManager, "select_grade")
    }

    /**
     * Shows a single-choice subject list with the presenter's current subject ticked. The choice
     * goes to selectSubject or setSubjectItem, depending on the presenter type.
     */
    fun showSubjectSelector(){

        if(presenter.sendType != 6){
            return
        }

        // Reads the current subject from whichever of the two homework presenters is in use.
        val oldSubject = when(presenter){
            is HomeworkPresenter -> (presenter as HomeworkPresenter).subjectName
            is PublishHomeworkPresenter -> (presenter as PublishHomeworkPresenter).subjectName
            else -> ""
        }

        // getSubjectItems builds new ItemBeans on every call, so the checked flag set below does
        // not carry over between openings.
        val items = getSubjectItems()
        // Ticks every item whose name equals the current subject exactly. If the names differ in
        // any way, nothing is pre-selected.
        items.forEach { item -> if(item.name == oldSubject) item.isChecked = true }

        SingleSelectDialogService.peekInstance().createDialog(activity)
            .setTitle(R.string.class_set_subject)
            .setData(items)
            .setSelectListener(object : SingleSelectListener{
                override fun onItemSelected(item: ItemBean?) {
                    // Presenters of any other type ignore the selection.
                    when(presenter){
                        is HomeworkPresenter -> (presenter as HomeworkPresenter).selectSubject(item)
                        is PublishHomeworkPresenter -> (presenter as PublishHomeworkPresenter).setSubjectItem(item)
                    }
                }
            })
            .setCancelable(true)
            .show(activity.supportFragmentManager, "select_subject")
    }

    /**
     * Shows the grade-section list of a test-paper presenter and passes the chosen name to
     * selectGrade.
     */
    fun showGradeSectionSelector(){

        if(presenter.sendType != 6){
            return
        }

        // After this check the val presenter is smart-cast to TestPaperPublishPresenter for the
        // calls that follow.
        if(presenter !is TestPaperPublishPresenter){
            return
        }

        // With no grades there is nothing to pick, so no dialog opens.
        if(presenter.getGrades().isEmpty()){
            return
        }

        // The value returned by loadClassroomsAsync() is what buildSectionItems gets as the
        // current grade to mark.
        val oldGrade = presenter.loadClassroomsAsync()

        SingleSelectDialogService.peekInstance().createDialog(activity)
            .setTitle(R.string.select_grade_section)
            .setData(SchoolOptionUtils.buildSectionItems(presenter.getGrades(), oldGrade).toCollection(ArrayList()))
            .setSelectListener(object : SingleSelectListener{
                // A null item passes an empty name to selectGrade instead of skipping the call.
                override fun onItemSelected(item: ItemBean?) {
                    (presenter as TestPaperPublishPresenter).selectGrade(item?.name ?: "")
                }
            })
            .setCancelable(true)
            .show(activity.supportFragmentManager, "select_grade")
    }

    /**
     * Same flow as showGradeSectionSelector, but over the presenter's subjects, with md5OfUrl
     * receiving the chosen name.
     */
    fun showClassSubjectSelector(){

        if(presenter.sendType != 6){
            return
        }

        if(presenter !is TestPaperPublishPresenter){
            return
        }

        if(presenter.getSubjects().isEmpty()){
            return
        }

        // The value returned by removeMissingFiles() serves as the current subject passed to
        // buildSectionItems.
        val oldSubject = (presenter as TestPaperPublishPresenter).removeMissingFiles()

        SingleSelectDialogService.peekInstance().createDialog(activity)
            .setTitle(R.string.class_set_subject)
            .setData(SchoolOptionUtils.buildSectionItems(presenter.getSubjects(), oldSubject).toCollection(ArrayList()))
            .setSelectListener(object : SingleSelectListener{
                // A null item passes an empty name to md5OfUrl.
                override fun onItemSelected(item: ItemBean?) {
                    (presenter as TestPaperPublishPresenter).md5OfUrl(item?.name ?: "")
                }
            })
            .setCancelable(true)
            .show(activity.supportFragmentManager, "select_subject")
    }

    /**
     * PublishHomeworkPresenter gets the spoken_subject array, and every other presenter gets
     * all_subject.
     */
    private fun getSubjectItems(): ArrayList<ItemBean>{
        val subjectArray = if(presenter is PublishHomeworkPresenter){
            activity.resources.getStringArray(R.array.spoken_subject)
        }else{
            activity.resources.getStringArray(R.array.all_subject)
        }
        val array = ArrayList(subjectArray.toList())
        return toItemBeans(array)
    }

    /**
     * Wraps each string in a new ItemBean in the same order, so the list positions match the
     * resource array.
     */
    private fun toItemBeans(list : ArrayList<String>): ArrayList<ItemBean>{
        val array = ArrayList<ItemBean>()
        list.forEach { item -> array.add(ItemBean(item)) }
        return array
    }

    /**
     * Shows two guide pages in turn. Each highlights one view with a rounded rectangle, and a tap
     * anywhere moves on.
     */
    fun showReleasePunchGuide(guideView1 : View, guideView2 : View){

        val padding = DensityUtils.dpToPx(8f)
        val borderWidth = DensityUtils.dpToPx(4f)

        // The first tip sits below guideView1 and the second above guideView2. Their styles shift
        // the tip horizontally in offsetMargin.
        val style1 = PunchFirstGuideStyle(guideView1, R.layout.view_1st_release_punch_guide, Gravity.BOTTOM)
        val style2 = PunchSecondGuideStyle(guideView2, padding, R.layout.view_2nd_release_punch_guide, Gravity.TOP)

        // With alwaysShow(false) the guide library records the label, so this guide is skipped
        // once it has been shown for this label.
        NewbieGuide.with(activity)
            .setLabel("release-punch-guide")
            .alwaysShow(false)
            .addGuidePage(GuidePage.newInstance()
                .addHighLight(guideView1, HighLight.Shape.ROUND_RECTANGLE, padding, borderWidth, style1)
                .setEverywhereCancelable(true))
            .addGuidePage(GuidePage.newInstance()
                .addHighLight(guideView2, HighLight.Shape.ROUND_RECTANGLE, padding, borderWidth, style2)
                .setEverywhereCancelable(true))
            .show()
    }

    /**
     * Shows one guide page over guideView. The caller supplies the label, so each caller's label
     * is recorded by the library separately.
     */
    fun showReleaseHomeworkGuide(guideView : View, label : String){

        // HomeworkGuideStyle leaves the margins unchanged, so the tip keeps the library's default
        // placement below the view.
        val style = HomeworkGuideStyle(R.layout.view_release_homework_guide, Gravity.BOTTOM)
        NewbieGuide.with(activity)
            .setLabel(label)
            .alwaysShow(false)
            .addGuidePage(GuidePage.newInstance().addHighLight(guideView, style).setEverywhereCancelable(true))
            .show()
    }

    /**
     * Same two-page pattern as the punch guide, with notice layouts and its own label. The first
     * page keeps the default placement.
     */
    fun showReleaseNoticeGuide(guideView1 : View, guideView2 : View){

        val padding = DensityUtils.dpToPx(8f)
        val borderWidth = DensityUtils.dpToPx(4f)

        val style1 = NoticeFirstGuideStyle(R.layout.view_1st_release_notice_guide, Gravity.BOTTOM)
        val style2 = NoticeSecondGuideStyle(guideView2, padding, R.layout.view_2nd_release_notice_guide, Gravity.TOP)

        NewbieGuide.with(activity)
            .setLabel("release-notice-guide")
            .alwaysShow(false)
            .addGuidePage(GuidePage.newInstance()
                .addHighLight(guideView1, HighLight.Shape.ROUND_RECTANGLE, padding, borderWidth, style1)
                .setEverywhereCancelable(true))
            .addGuidePage(GuidePage.newInstance()
                .addHighLight(guideView2, HighLight.Shape.ROUND_RECTANGLE, padding, borderWidth, style2)
                .setEverywhereCancelable(true))
            .show()
    }

    /**
     * Only dismisses the dialog. DismissOnCancelListener below does the same.
     */
    private class DismissOnCreateCancelListener : DialogClickListener {

        override fun onClick(dialog: CommonDialog) {
            dialog.dismiss()
        }

    }

    private class DismissOnCancelListener : DialogClickListener {

        override fun onClick(dialog: CommonDialog) {
            dialog.dismiss()
        }

    }

    /**
     * Moves the first punch tip so its right edge lines up near the anchor's right edge and turns
     * the layout's R.id.view element white.
     */
    class PunchFirstGuideStyle(private val anchor: View, layoutResId: Int, gravity: Int) : RelativeGuide(layoutResId, gravity) {

        override fun offsetMargin(marginInfo: RelativeGuide.MarginInfo, viewGroup: ViewGroup, view: View) {

            // Adds the anchor width plus twice the 4dp border and subtracts the tip's measured
            // width. For example, with an anchor of 300px, dpToPx(4F) returning 12 and a tip of
            // 200px, leftMargin grows by 300 + 24 - 200 = 124.
            marginInfo.leftMargin += anchor.measuredWidth + DensityUtils.dpToPx(4F) * 2 - ContentUtils.measureViewSize(view)[0]
            view.findViewById<View>(R.id.view).setBackgroundColor(Color.parseColor("#FFFFFF"))
        }
    }

    /**
     * Like the first style, but adds 8dp and the caller's offset, which is the highlight padding
     * passed in by showReleasePunchGuide.
     */
    class PunchSecondGuideStyle(private val anchor: View, private val offset: Int, layoutResId: Int, gravity: Int) : RelativeGuide(layoutResId, gravity) {

        override fun offsetMargin(marginInfo: RelativeGuide.MarginInfo, viewGroup: ViewGroup, view: View) {

            // For example, with an anchor of 300px, dpToPx(8f) returning 24, a tip of 200px and an
            // offset of 24, the shift is 300 + 24 - 200 + 24 = 148.
            val pos = anchor.measuredWidth + DensityUtils.dpToPx(8f) - ContentUtils.measureViewSize(view)[0] + offset
            marginInfo.leftMargin = marginInfo.leftMargin + pos
            view.findViewById<View>(R.id.view).setBackgroundColor(Color.parseColor("#FFFFFF"))

        }
    }

    class NoticeFirstGuideStyle(layoutResId: Int, gravity: Int) : RelativeGuide(layoutResId, gravity) {

        override fun offsetMargin(marginInfo: RelativeGuide.MarginInfo, viewGroup: ViewGroup, view: View) { }
    }

    /**
     * Same placement rule as PunchSecondGuideStyle, applied to the second notice tip.
     */
    class NoticeSecondGuideStyle(private val anchor: View, private val offset: Int, layoutResId: Int, gravity: Int) : RelativeGuide(layoutResId, gravity) {

        override fun offsetMargin(marginInfo: RelativeGuide.MarginInfo, viewGroup: ViewGroup, view: View) {

            val pos = anchor.measuredWidth + DensityUtils.dpToPx(8f) - ContentUtils.measureViewSize(view)[0] + offset
            marginInfo.leftMargin = marginInfo.leftMargin + pos
            view.findViewById<View>(R.id.view).setBackgroundColor(Color.parseColor("#FFFFFF"))
        }
    }

    class HomeworkGuideStyle(layoutResId: Int, gravity: Int) : RelativeGuide(layoutResId, gravity) {

        override fun offsetMargin(marginInfo: RelativeGuide.MarginInfo, viewGroup: ViewGroup, view: View) { }
    }

    /**
     * Opens a bottom end-time picker. The left button either sets "no limit" (pointYear true) or
     * only cancels, and the right button accepts any time not earlier than now.
     */
    fun showTimerSelector(pointYear : Boolean = true){

        val bottomDialog = ContentUtils.createBottomDialog(activity)
        // The left label is also parsed as a date when pointYear is true, so it uses the
        // no_limit_time string. Otherwise it is the cancel string.
        val noLimitTime = MainApplication.installExceptionHandler().getString(if(pointYear) R.string.no_limit_time else R.string.dialog_cancel)

        val timeView = PublicTimerSelectorView(activity)
        // A ready presenter starts the picker with the selection (0, 0, 0) and view type 2.
        // Otherwise it starts at the current hour with view type 1.
        if(presenter.isReady){
            timeView.setInitSelection(0, 0, 0)
            timeView.setViewType(2)
        }else{
            timeView.setInitSelection(true, 0, Calendar.getInstance().get(Calendar.HOUR_OF_DAY))
            timeView.setViewType(1)
        }
        timeView.setLeftTime(noLimitTime)
        timeView.setTitle(MainApplication.installExceptionHandler().getString(R.string.msg_select_time))
        AccessibilityHelper.setDescriptionFromRes(timeView.tvCancel,R.string.unlimited_time_20032_28)
        AccessibilityHelper.setDescriptionFromRes(timeView.tvSave,R.string.ok_20032_29)
        timeView.tvCancel.setOnClickListener(object : View.OnClickListener{override fun onClick(v: View) {EventDispatcher.onViewClick(v)

            if(pointYear){
                // Sends the end time that parseDateText gives for the no-limit label. The
                // presenter's end time is untouched when pointYear is false.
                presenter.updateEndTime(StringHelper.parseDateText(noLimitTime))
            }
            bottomDialog.dismiss()
        }})
        timeView.tvSave.setOnClickListener(object : View.OnClickListener{override fun onClick(v: View) {EventDispatcher.onViewClick(v)

            val formattedTime = timeView.getFormattedTime()
            // Both sides are compared in whole seconds. For example, a pick of 10:00:00 when the
            // clock reads 09:59:59 is accepted, and one a second earlier than now is rejected with
            // a toast.
            val timestamp = StringHelper.parseDateText(formattedTime) / 1000
            val cursorTime = System.currentTimeMillis() / 1000

            if(timestamp >= cursorTime){
                bottomDialog.dismiss()
                // Parses the text again to pass the full millisecond value instead of the
                // truncated seconds.
                presenter.updateEndTime(StringHelper.parseDateText(formattedTime))
            }else{
                ToastUtils.show(R.string.timing_error)
            }

        }})
        bottomDialog.setContentView(timeView)
        bottomDialog.showAtBottom(activity)

    }

    /**
     * Same picker as showTimerSelector with the pointYear false label. The left button only
     * dismisses, and a valid save also marks callback as confirmed.
     */
    fun showTimerSelectorWithCallback(callback: SessionHolder?){

        val bottomDialog = ContentUtils.createBottomDialog(activity)
        val noLimitTime = MainApplication.installExceptionHandler().getString(R.string.dialog_cancel)

        val timeView = PublicTimerSelectorView(activity)
        if(presenter.isReady){
            timeView.setInitSelection(0, 0, 0)
            timeView.setViewType(2)
        }else{
            timeView.setInitSelection(true, 0, Calendar.getInstance().get(Calendar.HOUR_OF_DAY))
            timeView.setViewType(1)
        }
        timeView.setLeftTime(noLimitTime)
        timeView.setTitle(MainApplication.installExceptionHandler().getString(R.string.msg_select_time))
        AccessibilityHelper.setDescriptionFromRes(timeView.tvCancel,R.string.unlimited_time_20032_28)
        AccessibilityHelper.setDescriptionFromRes(timeView.tvSave,R.string.ok_20032_29)
        timeView.tvCancel.setOnClickListener(DismissEndTimePopupListener(bottomDialog))
        timeView.tvSave.setOnClickListener(object : View.OnClickListener{override fun onClick(v: View) {EventDispatcher.onViewClick(v)

            val formattedTime = timeView.getFormattedTime()
            val timestamp = StringHelper.parseDateText(formattedTime) / 1000
            val cursorTime = System.currentTimeMillis() / 1000

            if(timestamp >= cursorTime){
                // Confirmation is recorded only on a valid time and before the popup is dismissed.
                // The cancel button never sets it, and a null callback is skipped.
                callback?.setConfirmed(true)
                bottomDialog.dismiss()
                presenter.updateEndTime(StringHelper.parseDateText(formattedTime))
            }else{
                ToastUtils.show(R.string.timing_error)
            }

        }})
        bottomDialog.setContentView(timeView)
        bottomDialog.showAtBottom(activity)

    }

    /**
     * Reports the click to EventDispatcher, then closes the popup without touching the presenter.
     */
    private class DismissEndTimePopupListener(private val popup: CommonPopupWindow.BasePopupWindow) : View.OnClickListener{

        override fun onClick(v: View) {
            EventDispatcher.onViewClick(v)
            popup.dismiss()
        }

    }

    /**
     * First step of the live time range: picks a start time, rounded up to the next whole hour.
     * Next checks it is not in the past and opens showEndTimePicker.
     */
    fun showStartTimePicker(){

        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        val minute = calendar.get(Calendar.MINUTE)
        val hour = calendar.get(Calendar.HOUR_OF_DAY)

        // round up to the next full hour, rolling over to the next day at midnight
        var dateSelected = if(minute == 0){ hour }else{ hour + 1 }
        // For example, at 14:00 the pick is 14:00 today (offset 0). At 14:20 it is 15:00 today. At
        // 23:30 the hour becomes 24, so it is 0:00 with a day offset of 1, meaning tomorrow.
        val dateOffset = if(dateSelected == 24){1}else{0}
        if(dateSelected == 24){
            dateSelected = 0
        }

        val bottomDialog = ContentUtils.createBottomDialog(activity)
        // The second argument is true only for sendType 7 and is passed to the picker view.
        val timeView = PublicTimerSelectorView(activity, presenter.sendType == 7)
        timeView.setInitSelection(false, dateOffset, dateSelected, 0)
        timeView.setLeftTime(activity.getString(R.string.dialog_cancel))
        timeView.setRightText(activity.getString(R.string.next_step))
        timeView.setTitle(MainApplication.installExceptionHandler().getString(R.string.start_time))
        timeView.setViewType(1)
        timeView.tvCancel.setOnClickListener(DismissStartTimePopupListener(bottomDialog))
        timeView.tvSave.setOnClickListener(object : View.OnClickListener{

            override fun onClick(v: View) {

                EventDispatcher.onViewClick(v)

                val formattedTime = timeView.getFormattedTime()
                // Compared in whole minutes, so a start inside the current minute still counts as
                // not in the past.
                val timestamp = StringHelper.parseDateText(formattedTime) / 60000
                val cursorTime = System.currentTimeMillis() / 60000

                if(timestamp >= cursorTime){
                    bottomDialog.dismiss()
                    showEndTimePicker(StringHelper.parseDateText(formattedTime))
                }else{
                    ToastUtils.show(R.string.timing_error)
                }
            }

        })
        bottomDialog.setContentView(timeView)
        bottomDialog.showAtBottom(activity)

    }

    /**
     * Second step of the live range. start is the chosen start in milliseconds, and the end is
     * picked as an hour and minute only, then turned into a full timestamp after start.
     */
    fun showEndTimePicker(start : Long) {

        val dialog = TimerSelectorViewDialog(activity, R.style.generalDialogStyle, presenter.sendType == 7)
        dialog.setTitle(activity.getString(R.string.end_time))
        dialog.setCancelText(activity.getString(R.string.last_step))
        dialog.setSaveText(activity.getString(R.string.confirm))
        dialog.setListener(object : TimerSelectorViewDialog.OnTimeSelectedListener{
            // The dialog's cancel text is last_step, and this callback reopens the start picker so
            // the start can be chosen again.
            override fun onTimeChanged(time : WorkTime) {
                showStartTimePicker()
            }

            override fun onTimeConfirmed(time: WorkTime) {

                val newHour = Calendar.getInstance()
                newHour.timeInMillis = start
                val startHour = TimeUtils.getHourOfDay(start)
                val startMin = TimeUtils.getMinuteOfHour(start)

                // an end time not after the start time falls on the following day
                val finalEndTime = if(time.hour * 60 + time.minute > startHour * 60 + startMin){
                    // For example, with start 20:00 and end 21:30, 1290 > 1200, so the end is
                    // 21:30 on the start's day.
                    newHour.set(Calendar.HOUR_OF_DAY, time.hour)
                    newHour.set(Calendar.MINUTE, time.minute)
                    newHour.timeInMillis
                }else{
                    // For example, with start 20:00 and end 19:00, 1140 is not greater than 1200,
                    // so the end is midnight of the start's day plus 24 hours plus 19 hours, which
                    // is 19:00 the next day. An end equal to the start also moves to the next day.
                    newHour.set(Calendar.HOUR_OF_DAY, 0)
                    newHour.set(Calendar.MINUTE, 0)
                    newHour.timeInMillis + 24 * 60 * 60 * 1000 + time.hour * 60 * 60 * 1000 + time.minute * 60 * 1000
                }

                ((presenter as LivePublishPresenter)).setTimeRange(start, finalEndTime)

            }

        })
        // The picker opens near a default end 45 minutes after start. The minute passed is one
        // less than that end's minute.
        val defaultEnd = start + 45 * 60 * 1000
        dialog.showWithSelection(TimeUtils.getHourOfDay(defaultEnd), TimeUtils.getMinuteOfHour(defaultEnd) - 1)

    }

    private class DismissStartTimePopupListener(private val popup: CommonPopupWindow.BasePopupWindow)  : View.OnClickListener{

        override fun onClick(v: View) {
            EventDispatcher.onViewClick(v)
            popup.dismiss()
        }

    }

    /**
     * Lists the live subjects with the current one marked, using the value from
     * removeMissingFiles(). The chosen name is handed to md5OfUrl.
     */
    fun showLiveSubjectDialog(){

        val subject = (presenter as LivePublishPresenter).removeMissingFiles()

        SingleSelectDialogService.peekInstance().createDialog(activity)
            .setTitle(R.string.class_set_subject)
            .setData(SchoolOptionUtils.getSubjectItems(activity.getString(R.string.live_subject_stage), subject))
            .setSelectListener(object : SingleSelectListener {
                override fun onItemSelected(item: ItemBean?) {
                    // A null selection changes nothing.
                    if(null != item){
                        (presenter as LivePublishPresenter).md5OfUrl(item.name)
                    }
                }
            })
            .setCancelable(true)
            .show(activity.supportFragmentManager, "select_subject")

    }

    /**
     * Asks before clearing the test paper. setCancelable(false) makes the user pick one of the two
     * buttons.
     */
    fun showDeleteTestPaperDialog(){

        CommonDialogService.peekInstance().createDialog(activity)
            .setTitle(R.string.delete)
            .setMessage(R.string.confirm_delete_test_paper)
            .addButton(R.string.cancel, DismissOnCancelListener())
            .addButton(R.string.confirm, object : DialogClickListener {
                override fun onClick(dialog: CommonDialog) {
                    dialog.dismiss()
                    (presenter as TestPaperPublishPresenter).clearTestPaper()
                }
            })
            .setCancelable(false)
            .show(activity.supportFragmentManager, CommonDialog::class.java.name)

    }

    /**
     * Opens the suggested-duration picker preset from the presenter's stored value and writes the
     * new choice back to the same presenter type.
     */
    fun showHomeworkRecommendDialog() {

        val timeSeconds = when (presenter) {
            is HomeworkPresenter -> (presenter as HomeworkPresenter).suggestDuration
            is PublishHomeworkPresenter -> (presenter as PublishHomeworkPresenter).suggestDurationValue
            else -> 0L
        }
        // The stored value is split as milliseconds. For example, 150000 gives 150 seconds, so 2
        // minutes and 30 seconds. Other presenters start at 0:00.
        val minutes = timeSeconds / 1000 / 60
        val seconds = timeSeconds / 1000 % 60

        val dialog = SelectHomeworkRecommendDialog.create(object : SelectHomeworkRecommendDialog.TimeSelectListener {
            override fun onTimeSelected(time: Long) {
                if (presenter is HomeworkPresenter) {
                    (presenter as HomeworkPresenter).updateSuggestDuration(time)
                } else if (presenter is PublishHomeworkPresenter) {
                    (presenter as PublishHomeworkPresenter).setSuggestDuration(time)
                }
            }
        }, minutes.toInt(), seconds.toInt())

        dialog.showDialog(activity.supportFragmentManager)
    }

    /**
     * Shows the weekly oral summary for confirmation and submits the returned calculation.
     */
    fun showWeeklyOralConfirmDialog(oralCalculation: OralCalculation, endTime: Long) {

        SendWeeklyOralConfirmDialog.newInstance(oralCalculation, endTime, object : SendWeeklyOralConfirmDialog.ConfirmListener {

            override fun onConfirm(oralCalc: OralCalculation?) {
                // A null result is ignored. The safe cast as? means a presenter of another type
                // gets no call and no exception.
                oralCalc?.let {
                    (presenter as? OralCalculatePresenter)?.submitCalculation(it)
                }
            }

        }).showDialog(activity.supportFragmentManager)

    }

    /**
     * The picker starts from the presenter's current startTime and writes the chosen date back
     * into the same property.
     */
    fun showOralStartDateDialog() {

        val callback = object : SelectOralStartDateDialog.DateSelectedListener {

            override fun onDateSelected(startDate: Long) {
                (presenter as OralCalculatePresenter).startTime = startDate
            }

        }

        val currentDate = (presenter as OralCalculatePresenter).startTime
        SelectOralStartDateDialog.newInstance(callback, currentDate).showDialog(activity.supportFragmentManager)
    }

    fun showOralEverySendTimeDialog() {
        // A value of zero or less means no send time is set yet, so the picker opens at the
        // current moment.
        var startTime = (presenter as OralCalculatePresenter).everyDaySendTime
        if (startTime <= 0L) {
            startTime = System.currentTimeMillis()
        }

        val callback = object : SelectOralEverySendTimeDialog.TimeSelectedListener {
            override fun onTimeSelected(selectedTime: Long) {
                (presenter as OralCalculatePresenter).everyDaySendTime = selectedTime
            }
        }

        SelectOralEverySendTimeDialog.newInstance(callback, startTime).showDialog(activity.supportFragmentManager)
    }

    /**
     * Fills a new PunchCard from the presenter's schedule and opens the time dialog on it. The
     * edited card is handed back to the presenter.
     */
    fun showPunchCardTimeDialog() {
        val punchCard = PunchCard()
        // A non-positive offset falls back to the current time as the dialog's start.
        var startTime = presenter.getCurrentOffset()
        if (startTime <= 0) {
            startTime = System.currentTimeMillis()
        }
        // The dialog receives punchCard before its fields are set. The assignments below write
        // into that same PunchCard object.
        val dialog = SelectPunchCardTimeDialog.newInstance(punchCard, startTime)

        if (presenter is PunchCardComposePresenter) {
            punchCard.lastDays = (presenter as PunchCardComposePresenter).lastDays
            // Lists.newArrayList copies the iterable into a new ArrayList, so later edits to the
            // card's week list do not change the presenter's collection.
            punchCard.punchcardWeek = Lists.newArrayList((presenter as PunchCardComposePresenter).loadClassroomsAsync())
            punchCard.endTime = (presenter as PunchCardComposePresenter).endTime

            dialog.setListener(object : SelectPunchCardTimeDialog.OnPunchCardSelectedListener {
                override fun onPunchCardSelected(punchCard: PunchCard) {
                    (presenter as PunchCardComposePresenter).updateSchedule(punchCard.punchcardWeek, punchCard.endTime, punchCard.lastDays)
                }
            })

            dialog.showDialog(activity.supportFragmentManager)
        } else if (presenter is PunchCardPresenter) {
            punchCard.lastDays = (presenter as PunchCardPresenter).lastDays
            punchCard.punchcardWeek = Lists.newArrayList((presenter as PunchCardPresenter).weekdays)
            punchCard.endTime = (presenter as PunchCardPresenter).endTime

            dialog.setListener(object : SelectPunchCardTimeDialog.OnPunchCardSelectedListener {
                override fun onPunchCardSelected(punchCard: PunchCard) {
                    (presenter as PunchCardPresenter).setSchedule(punchCard.punchcardWeek, punchCard.endTime, punchCard.lastDays)
                }
            })

            dialog.showDialog(activity.supportFragmentManager)
        }
    }

    /**
     * Asks whether to sync or shield the message, stores the answer in AppPreferences, then lets
     * the send go ahead.
     */
    fun showSyncMessageConfirm(isOpen: Boolean, confirmSendCB: Callback<Boolean>) {

        val string = if (isOpen) activity.getString(R.string.synchronous_message) else activity.getString(R.string.shielding_message)
        CommonDialogService.peekInstance().createDialog(activity)
                .setTitle(R.string.tips_title)
                .setMessage(string)
                .addButton(R.string.common_no, object : DialogClickListener {
                    override fun onClick(dialog: CommonDialog) {
                        // No stores the opposite of isOpen. For example, with isOpen true, No
                        // saves false and Yes saves true. Both answers then call the callback with
                        // true.
                        AppPreferences.getInstance(activity).isSynchronousTeacher = !isOpen
                        confirmSendCB.execute(true)
                        dialog.dismiss()
                    }
                })
                .addButton(R.string.common_yes, object : DialogClickListener {
                    override fun onClick(dialog: CommonDialog) {
                        AppPreferences.getInstance(activity).isSynchronousTeacher = isOpen
                        confirmSendCB.execute(true)
                        dialog.dismiss()
                    }
                })
                .show(activity.supportFragmentManager, CommonDialogService::class.java.name)

    }

    /**
     * Plays the presenter's attachments as one playlist, starting at the tapped attachment.
     */
    fun showAudioAttachments(attachment: MessageAttachment) {
        val attachments = presenter.getAttachmentList()
        val list = ArrayList<AudioTrackInfo>()
        for (item in attachments) {
            val info = AudioTrackInfo()
            // Each attachment's id goes into artist and album, and its name into mediaId and
            // title. One track is built for every attachment, in list order.
            info.setArtist(item.getId())
            info.setMediaId(item.getName())
            info.setAlbum(item.getId())
            info.setTitle(item.getName())
            list.add(info)
        }

        val datas = PlaylistData()
        datas.setItems(list)
        // indexOf returns -1 when attachment is not in the presenter's list.
        datas.index = attachments.indexOf(attachment)
        AudioPlayHelper().playWrapper(activity, datas)
    }

    /**
     * Shows the punch cards already in progress for the given id. Confirming publishes punchCard
     * through whichever punch presenter is in use.
     */
    fun showOngoingPunchCard(id: Long, punchCard: PunchCard, list: List<OngoingPunchInfo>) {
        val dialog: OngoingPunchCardDialog = OngoingPunchCardDialog.newInstance(id, punchCard, list, object : OngoingPunchCardDialog.OngoingPunchCardListener {
            override fun onConfirm() {
                // submitCard is for the compose presenter and publishCard for PunchCardPresenter.
                // Any other presenter does nothing on confirm.
                if (presenter is PunchCardComposePresenter) {
                    (presenter as PunchCardComposePresenter).submitCard(punchCard)
                } else if (presenter is PunchCardPresenter) {
                    (presenter as PunchCardPresenter).publishCard(punchCard)
                }
            }
        })
        dialog.showDialog(activity.supportFragmentManager)
    }

}
