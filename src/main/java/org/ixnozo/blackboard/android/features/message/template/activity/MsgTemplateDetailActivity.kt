/*
 * Shows one message template's details and turns it into a Message that the user can send or hand
 * back to the caller. onCreate reads the intent extras. onForeground then observes the view
 * model's LiveData and starts the load that matches messageType, caching the loaded punch card or
 * common template in fields and binding them to views. On punch-card templates, the schedule and
 * reminder dialogs edit the cached punchCard in place. Tapping tv_use runs onBackground, which
 * builds the Message from those cached fields and, depending on action, opens the release dialog
 * or returns the message as the activity result.
 */
package org.ixnozo.blackboard.android.features.message.template.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.bralanor.tracker.provider.TemplateProvider
import com.common.module.region.DensityUtils
import com.common.module.view.ToastHelper
import com.talroro.imageloader.ImageLoader
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Activities
import com.ixravel.logic.model.Extras
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.MessageAttachment
import com.ixravel.logic.model.PunchCard
import com.ixravel.logic.model.Topic
import com.ixravel.logic.model.Video
import com.ixravel.logic.model.WorkTime
import com.ixravel.logic.model.notice.Notice
import com.ixravel.logic.model.template.CommonTemplate
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_punch_template_details.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.main.activity.PagerActivity
import org.ixnozo.blackboard.android.features.message.template.viewmodel.TemplateDetailViewModel
import org.ixnozo.blackboard.android.support.attachment.FileOpenChooserActivity
import org.ixnozo.blackboard.android.support.audio.audioitems.PlaylistData
import org.ixnozo.blackboard.android.support.audio.helper.AudioPlayHelper
import org.ixnozo.blackboard.android.support.audio.module.AudioTrackInfo
import org.ixnozo.blackboard.android.support.file.util.FileUtil
import org.ixnozo.blackboard.android.support.video.activity.VideoPlayActivity
import org.ixnozo.blackboard.android.ui.dialog.ReleaseMessageDialog
import org.ixnozo.blackboard.android.ui.dialog.SelectPunchCardTimeDialog
import org.ixnozo.blackboard.android.ui.dialog.TimerSelectorViewDialog
import org.ixnozo.blackboard.android.ui.widget.fileLink.FileView
import org.ixnozo.blackboard.android.ui.widget.fileLink.LinkView
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.ScreenUtils
import org.ixnozo.blackboard.android.utils.StringHelper

class MsgTemplateDetailActivity : PagerActivity<PunchCard>(), TemplateProvider {

    /**
     * Required. onCreate stops before loading when it is empty, and it is copied into every built
     * message as its templateId.
     */
    private var templateId: String? = null
    /**
     * Cached punch card from the view model. The schedule and reminder dialogs change it in place,
     * and onBackground sends this same object.
     */
    private var punchCard: PunchCard? = null
    /**
     * Source of the title, content, media, extras and attachments for every message type except
     * punch cards. It stays null until the load finishes, so using the template earlier gives
     * messages with null fields.
     */
    private var commonTemplate: CommonTemplate? = null
    // 1 notice, 2 topic, 3 punch card, 5 activity, 6 homework
    private var messageType = 1
    // 1 returns the built message as the result, 2 opens the release dialog
    private var action: Int = 2
    /**
     * Empty string when the extra is absent; it is passed on to the release dialog.
     */
    private var classroomId = ""

    /**
     * Its disposables are cleared in onDestroy.
     */
    private val templateViewModel = TemplateDetailViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_punch_template_details)
        titleView.setTitleText(R.string.template_details)

        // With no extra this falls back to 2 (topic), not the field's initial 1, so the topic
        // loader runs.
        messageType = intent.getIntExtra("message_type", 2)
        templateId = intent.getStringExtra("template_id")
        // A missing extra means 2, the release dialog.
        action = intent.getIntExtra("action", 2)
        classroomId = intent.getStringExtra("classroom_id") ?: ""

        // On a missing id the method returns before wiring tv_use and before loading, so the
        // screen stays empty and the button does nothing.
        if (StringUtils.isEmpty(templateId)) {
            ToastHelper.ToastUtils.show(R.string.incoming_parameters_incorrect)
            return
        }

        tv_use.setOnClickListener { view ->
            EventDispatcher.trackClick(view)
            // Both action branches in onBackground already finish. This call also closes the
            // screen when action matches neither branch.
            onBackground()
            finish()
        }

        onForeground()
    }

    /**
     * Registers the three observers, then starts the single load chosen by messageType. It runs
     * from onCreate and again from finishRefresh.
     */
    private fun onForeground() {
        templateViewModel.loading.observe(this, object : Observer<Boolean> {
            override fun onChanged(isLoading: Boolean?) {
                // Null loading values are ignored, leaving the indicator as it was.
                if (isLoading != null) {
                    setLoading(isLoading)
                }
            }
        })

        templateViewModel.punchCard.observe(this, object : Observer<PunchCard?> {
            override fun onChanged(punchCard: PunchCard?) {
                // A null card is ignored, so an earlier cached card stays in place.
                if (punchCard != null) {
                    this@MsgTemplateDetailActivity.punchCard = punchCard
                    bindPunchCardWithAttachments(punchCard)
                }
            }
        })

        templateViewModel.template.observe(this, object : Observer<CommonTemplate?> {
            override fun onChanged(template: CommonTemplate?) {
                if (template != null) {
                    commonTemplate = template
                    bindCommonTemplateContent(template)
                }
            }
        })

        // Each type maps to its own loader. Any other value starts no load, so nothing is bound
        // and the built message stays empty.
        when (messageType) {
            2 -> {
                templateViewModel.loadTemplateDetail(templateId)
            }
            1 -> {
                templateViewModel.loadCommonTemplate(templateId)
            }
            5 -> {
                templateViewModel.loadCommonTemplateById(templateId)
            }
            3 -> {
                templateViewModel.loadPunchCard(templateId)
            }
            6 -> {
                templateViewModel.loadTemplateEntry(templateId)
            }
        }
    }

    /**
     * Types 1, 2, 5 and 6 copy the same six template fields plus templateId into their own model.
     * Type 3 sends the cached punch card. Any other type leaves the Message with no category and
     * no content.
     */
    private fun onBackground() {
        val message = Message()
        when (messageType) {
            1 -> {
                message.category = Message.Category.NOTICE_MESSAGE
                val notice = Notice()
                notice.templateId = templateId
                notice.title = commonTemplate?.title
                notice.content = commonTemplate?.content
                notice.images = commonTemplate?.images
                notice.extras = commonTemplate?.extras
                notice.video = commonTemplate?.video
                notice.attachments = commonTemplate?.attachments
                message.notice = notice
            }
            2 -> {
                message.category = Message.Category.TOPIC_MESSAGE
                val topic = Topic()
                topic.templateId = templateId
                topic.title = commonTemplate?.title
                topic.content = commonTemplate?.content
                topic.images = commonTemplate?.images
                topic.extras = commonTemplate?.extras
                topic.video = commonTemplate?.video
                topic.attachments = commonTemplate?.attachments
                message.topic = topic
            }
            5 -> {
                message.category = Message.Category.ACTIVITY
                val activity = Activities()
                activity.templateId = templateId
                activity.title = commonTemplate?.title
                activity.content = commonTemplate?.content
                activity.images = commonTemplate?.images
                activity.extras = commonTemplate?.extras
                activity.video = commonTemplate?.video
                activity.attachments = commonTemplate?.attachments
                message.activity = activity
            }
            3 -> {
                message.category = Message.Category.PUNCHCARD
                // The message gets the cached object, so dialog edits to end time, week days,
                // duration and reminder travel with it. It is null if the card never loaded.
                message.punchcard = punchCard
            }
            6 -> {
                message.category = Message.Category.HOMEWORK_MESSAGE
                val homework = Homework()
                homework.templateId = templateId
                homework.title = commonTemplate?.title
                homework.content = commonTemplate?.content
                homework.images = commonTemplate?.images
                homework.extras = commonTemplate?.extras
                homework.video = commonTemplate?.video
                homework.attachments = commonTemplate?.attachments
                message.homeworkView = homework
            }
        }

        // Any value other than 1 or 2 builds the message and then discards it.
        when (action) {
            2 -> {
                ReleaseMessageDialog.launchSend(this@MsgTemplateDetailActivity, messageType, 2, classroomId, message, templateId)
                finish()
            }
            1 -> {
                val intent = Intent()
                // The caller reads the message under "template_message" and the id under
                // "template_id".
                intent.putExtra("template_message", message as Serializable?)
                intent.putExtra("template_id", templateId)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    /**
     * The dialog starts from the card and the current time. On selection, only endTime,
     * punchcardWeek and lastDays are copied onto the cached card, and then the schedule text is
     * redrawn.
     */
    private fun openPunchCardTimeDialog(punchCard: PunchCard) {
        val dialog = SelectPunchCardTimeDialog.newInstance(punchCard, System.currentTimeMillis())
        dialog.setListener(object : SelectPunchCardTimeDialog.OnPunchCardSelectedListener {
            override fun onPunchCardSelected(punchCard: PunchCard) {
                // The cached card can be null if it was cleared or never loaded, so the copy is
                // skipped then.
                if (this@MsgTemplateDetailActivity.punchCard != null) {
                    this@MsgTemplateDetailActivity.punchCard?.endTime = punchCard.endTime
                    this@MsgTemplateDetailActivity.punchCard?.punchcardWeek = punchCard.punchcardWeek
                    this@MsgTemplateDetailActivity.punchCard?.lastDays = punchCard.lastDays
                    bindPunchScheduleText(this@MsgTemplateDetailActivity.punchCard!!)
                }
            }
        })
        dialog.showDialog(supportFragmentManager)
    }

    /**
     * Confirming stores the reminder as zero-padded HH:mm, e.g. hour 7 and minute 5 give "07:05".
     * onTimeChanged clears remindTime to an empty string and shows the not-reminded label instead.
     */
    private fun showRemindTimeDialog() {
        val dialog = TimerSelectorViewDialog(this, R.style.generalDialogStyle)
        dialog.setTitle(MainApplication.getAppInstance().resources.getString(R.string.punch_remind_time))
        dialog.setCancelText(MainApplication.getAppInstance().getString(R.string.common_remind_not))
        dialog.setSaveText(MainApplication.getAppInstance().getString(R.string.confirm))

        dialog.setListener(object : TimerSelectorViewDialog.OnTimeSelectedListener {
            override fun onTimeConfirmed(time: WorkTime) {
                if (this@MsgTemplateDetailActivity.punchCard != null) {
                    this@MsgTemplateDetailActivity.punchCard?.remindTime = String.format("%02d:%02d", time.hour, time.minute)
                    setRemindDescription(time)
                }
            }

            override fun onTimeChanged(time: WorkTime) {
                if (this@MsgTemplateDetailActivity.punchCard != null) {
                    this@MsgTemplateDetailActivity.punchCard?.remindTime = ""
                    setRemindDescription(null)
                }
            }
        })

        // If the stored reminder is missing or cannot be parsed, the dialog opens at 18:00. A
        // stored "08:30" opens at 8 and 30.
        val remindTime = StringHelper.parseWorkTime(punchCard?.remindTime)
        dialog.showWithSelection(remindTime?.hour
                ?: 18, remindTime?.minute ?: 0)
    }

    /**
     * Binds the shared content, shows the punch settings section and wires its two rows. The row
     * listeners read the cached field rather than this parameter, so edits apply to the card that
     * onBackground sends.
     */
    private fun bindPunchCardHeader(punchCard: PunchCard) {
        val title = punchCard.title
        val content = punchCard.content
        val tag = punchCard.tag
        val images = punchCard.images
        val video = punchCard.video
        val extras = punchCard.extras

        bindTemplateContent(title, content, tag, images, video, extras)

        parent_punch_setting.visibility = View.VISIBLE
        parent_punch_circle.setOnClickListener { view ->
            EventDispatcher.trackClick(view)
            if (this@MsgTemplateDetailActivity.punchCard != null) openPunchCardTimeDialog(this@MsgTemplateDetailActivity.punchCard!!)
        }
        parent_remind.setOnClickListener { view ->
            EventDispatcher.trackClick(view)
            showRemindTimeDialog()
        }
        // Initial reminder label from the stored string, which shows the not-reminded text when
        // parsing gives null.
        setRemindDescription(StringHelper.parseWorkTime(punchCard.remindTime))
        bindPunchScheduleText(punchCard)
    }

    /**
     * Null means no reminder. Otherwise the time is zero-padded, e.g. 18:0 is shown as "18:00".
     */
    private fun setRemindDescription(remindTime: WorkTime?) {
        if (remindTime == null) {
            tv_remind_desc.text = MainApplication.getAppInstance().getString(R.string.common_remind_not)
        } else {
            tv_remind_desc.text = String.format("%02d:%02d", remindTime.hour, remindTime.minute)
        }
    }

    /**
     * Day counts are worked out against the current time, so the same card can show different
     * remaining days when rebound later.
     */
    private fun bindPunchScheduleText(punchCard: PunchCard) {
        tv_punch_frequency.text = ContentUtils.formatRepeatDays(punchCard.punchcardWeek)
        val now = System.currentTimeMillis()
        tv_punch_days_num.text = ContentUtils.getPunchDaysText(now, punchCard.punchcardWeek, punchCard.lastDays)
        tv_punch_end_time.text = ContentUtils.getContinueDaysText(now, punchCard.lastDays)
    }

    /**
     * Shared by the punch-card and common-template paths. The tag, video and image sections are
     * only made visible here, never hidden.
     */
    private fun bindTemplateContent(title: String?, content: String?, tag: String?, images: List<Image>, video: Video?, extras: Extras?) {
        tv_title.text = title ?: ""
        tv_describe.text = content ?: ""

        // Tags are comma-separated, and trailing empty pieces are dropped, e.g. "math,art," gives
        // ["math", "art"].
        var tagString = tag ?: ""
        if (StringUtils.isNotEmpty(tagString)) {
            val tags = tagString.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            label_group.visibility = View.VISIBLE
            label_group.setTextViews(tags.asList())
            label_group.requestLayout()
        }

        if (video != null) {
            parent_video.visibility = View.VISIBLE
            // The preview is sized from the video's own width and height before the cover image
            // loads.
            iv_video.setImageWidthHeightMore(video.width, video.height)
            ImageLoader.getInstance().loadInFragmentActivityWithPlaceholder(this, video.coverUrl, R.drawable.img_party_logo, iv_video)

            parent_video.setOnClickListener { view ->
                EventDispatcher.trackClick(view)
                val playUrl = video.playUrl
                // A video with an empty play URL shows its cover, but tapping it does nothing.
                if (!TextUtils.isEmpty(playUrl)) {
                    VideoPlayActivity.start(this, playUrl)
                }
            }
        }

        if (images.isNotEmpty()) {
            // Images are laid out in the screen width minus the horizontal padding on both sides,
            // e.g. 1080 - 2 × 48 = 984 px.
            val list = ArrayList(images)
            val sw = ScreenUtils.getScreenWidth(this) - resources
                    .getDimensionPixelOffset(R.dimen.app_content_horizontal_padding) * 2
            list_image.visibility = View.VISIBLE
            list_image.setData(list, sw, true, false)
        }

        bindLinks(extras)
    }

    /**
     * The container is emptied before links are added, so rebinding after a refresh does not
     * duplicate them. The section is hidden when there are no links.
     */
    private fun bindLinks(extras: Extras?) {
        if (extras != null && extras.hasLinks()) {
            parent_link.visibility = View.VISIBLE
            link_container.removeAllViews()
            val links = extras.links
            if (links != null) for (link in links) {
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // Only rows after the first get the 8dp top margin, so spacing falls between items
                // and not above the first.
                if (link_container.childCount > 0) {
                    params.topMargin = DensityUtils.dpToPx(this, 8f)
                }
                link_container.addView(createLinkView(link), params)
            }
        } else {
            parent_link.visibility = View.GONE
        }
    }

    /**
     * Unlike the other sections, this one is also hidden when the list is empty. The container is
     * cleared first so a rebind replaces the old rows.
     */
    private fun bindAttachments(attachments: List<MessageAttachment>) {
        if (attachments.isNotEmpty()) {
            parent_attachment.visibility = View.VISIBLE
        } else {
            parent_attachment.visibility = View.GONE
        }
        attachment_container.removeAllViews()
        for (attachment in attachments) {
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            if (attachment_container.childCount > 0) {
                params.topMargin = DensityUtils.dpToPx(this, 8f)
            }
            val fileView = FileView(this)
            fileView.setAttachment(attachment)

            fileView.setOnClickListener { view ->
                EventDispatcher.trackClick(view)
                // Audio files open in the player with the audio attachments as the playlist
                if (ContentUtils.isAudioExtension(FileUtil.getExtension(attachment.name))) {
                    // The playlist holds only the audio attachments, so the start index is the
                    // attachment's position among them.
                    val list = java.util.ArrayList<AudioTrackInfo>()
                    val audioAttachments = attachments.filter { ContentUtils.isAudioExtension(FileUtil.getExtension(it.name)) }
                    for (data in audioAttachments) {
                        val audioTrackInfo = AudioTrackInfo()
                        // The id goes into artist and album, and the name into mediaId and title.
                        audioTrackInfo.artist = data.id
                        audioTrackInfo.mediaId = data.name
                        audioTrackInfo.setAlbum(data.id)
                        audioTrackInfo.title = data.name
                        list.add(audioTrackInfo)
                    }
                    val playListData = PlaylistData()
                    playListData.setItems(list)
                    // E.g. with attachments [a.mp3, doc.pdf, b.mp3], tapping b.mp3 gives the
                    // playlist [a.mp3, b.mp3] with index 1.
                    playListData.setIndex(audioAttachments.indexOf(attachment))

                    AudioPlayHelper().playWrapper(this@MsgTemplateDetailActivity, playListData)
                } else {
                    // Non-audio attachments are handed to the file chooser screen.
                    FileOpenChooserActivity.startWithNoShare(this@MsgTemplateDetailActivity, attachment, true)
                }
            }

            attachment_container.addView(fileView, params)
        }
    }

    /**
     * Each link row opens its link through ContentUtils when tapped.
     */
    private fun createLinkView(link: Extras.ExtrasLink): View {
        val linkView = LinkView(this)
        linkView.setLink(link)
        linkView.setOnClickListener { view ->
            EventDispatcher.trackClick(view)
            ContentUtils.openLink(this, link)
        }
        return linkView
    }

    /**
     * Punch cards bind the header with the punch settings first, then their attachments.
     */
    private fun bindPunchCardWithAttachments(punchCard: PunchCard) {
        bindPunchCardHeader(punchCard)
        val attachments = punchCard.attachments
        bindAttachments(attachments)
    }

    /**
     * Common templates bind the same shared content and attachments, but the punch settings
     * section stays hidden.
     */
    private fun bindCommonTemplateContent(template: CommonTemplate) {
        val title = template.title
        val content = template.content
        val tag = template.tag
        val images = template.images
        val video = template.getVideo()
        val extras = template.getExtras()

        bindTemplateContent(title, content, tag, images, video, extras)

        val attachments = template.getAttachments()
        bindAttachments(attachments)
    }

    /**
     * A refresh reruns onForeground, which starts the type's load again.
     */
    override fun finishRefresh() {
        super.finishRefresh()
        onForeground()
    }

    /**
     * Clears the view model's disposables before the activity is torn down.
     */
    override fun onDestroy() {
        templateViewModel.clearDisposables()
        super.onDestroy()
    }

    companion object {
        // A positive requestCode starts the screen for a result
        fun launch(context: Context, messageType: Int, templateId: String,
                   action: Int, classroomId: String? = "", requestCode: Int = -1) {
            val intent = Intent(context, MsgTemplateDetailActivity::class.java)
            intent.putExtra("message_type", messageType)
            intent.putExtra("template_id", templateId)
            intent.putExtra("action", action)
            // A null classroomId is stored as is and becomes "" in onCreate. The context must be
            // an Activity, or the cast below throws ClassCastException. The default -1 starts the
            // screen with no result.
            intent.putExtra("classroom_id", classroomId)
            if (requestCode > 0) {
                (context as Activity).startActivityForResult(intent, requestCode)
            } else {
                (context as Activity).startActivity(intent)
            }
        }
    }

    /**
     * A null id is reported as an empty string.
     */
    override fun getTemplateId(): String? {
        return templateId ?: ""
    }

    override fun getClassroomId(): String? {
        return classroomId
    }

    override fun getAction(): Int {
        return action
    }
}
