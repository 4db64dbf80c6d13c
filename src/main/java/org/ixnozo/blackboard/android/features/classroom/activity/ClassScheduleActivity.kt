/*
 * Shows a classroom's schedule image and lets the user upload one, or, as a manager, approve,
 * decline, re-upload or delete it. onPrepareData reads the classroom id, resolves the Classroom,
 * and subscribes to the schedule state. The first value binds the click handlers and calls
 * refreshView. refreshView picks a layout from the shared fields schedule, classroom role and
 * pendingImage, so every handler that changes one of those fields calls it again. Picking an image
 * goes through AlbumActivity and returns in onActivityResult. Server responses from upload and
 * review go through notifyUpload, which either offers to notify members or closes the screen.
 */
package org.ixnozo.blackboard.android.features.classroom.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.baidu.mobstat.StatService
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.facade.service.impl.ToastService
import com.common.module.rx.RxBusUtils
import com.common.module.rx.ViewClicks
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.google.common.collect.Lists
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener.ValueListenerBase as ValueListener
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.http.request.classroom.ClassScheduleRequest
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.ClassScheduleResponse
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.notice.Notice
import java.util.ArrayList
import java.util.Collections
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback
import org.ixnozo.blackboard.android.support.album.AlbumActivity
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity
import org.ixnozo.blackboard.android.ui.dialog.ReleaseMessageDialog
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class ClassScheduleActivity : BaseActivity(), View.OnClickListener {

    /**
     * Read from the "classroomId" intent extra and passed to every ClassroomFacade call; it is
     * null if the activity was started without that extra.
     */
    private var classroomId: String? = null
    /**
     * Stays null when the id lookup returns nothing, and then none of the manager-only branches in
     * refreshView apply.
     */
    private var classroom: Classroom? = null
    /**
     * Latest schedule state from the server; refreshView treats null as neither waiting nor
     * existing, so the screen falls back to the upload layout.
     */
    private var schedule: ClassScheduleResponse? = null
    /**
     * Inflated once and attached to the title bar only when a schedule exists and the user is a
     * manager; the default layout detaches it again.
     */
    private lateinit var customRightActionView: View

    /**
     * Image picked from the album but not yet uploaded; set in onActivityResult and cleared after
     * an upload response that contains images.
     */
    private var pendingImage: Image? = null

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.class_schedule_activity)

        classroomId = intent.getStringExtra("classroomId")

        // Inflated without a parent because it is handed to TitleView later, not added to this
        // layout directly.
        customRightActionView = layoutInflater.inflate(R.layout.view_schedule_action_btn, null)
        val deleteBtn = customRightActionView.findViewById<View>(R.id.btn_delete)
        val reloadBtn = customRightActionView.findViewById<View>(R.id.btn_reload)
        reloadBtn.contentDescription = getString(R.string.re_upload_20074_2)
        // Re-upload opens the album with the same arguments as the take-photo button, so the
        // chosen image arrives through onActivityResult like any other pick.
        reloadBtn.setOnClickListener { view ->
            EventDispatcher.onViewClick(view)
            StatService.onEvent(this, "timetable_display_reupload", getString(R.string.schedule_re_upload))
            AlbumActivity.startAlbumWithMode(this, 0, 1, 0, true)
        }
        // Delete asks for confirmation first; only the confirm button runs onForeground, which
        // sends the delete request.
        ViewClicks.setClickListener(deleteBtn) {
            CommonDialogService.peekInstance()
                    .createDialog(this)
                    .setTitle(R.string.delete_hint)
                    .setMessage(R.string.delect_schedule_content_hint)
                    .addButton(R.string.cancel, object : DialogClickListener {
                        override fun onClick(dialog: CommonDialog) {
                            dialog.dismissDialog()
                        }
                    })
                    .addButton(R.string.confirm, object : DialogClickListener {
                        override fun onClick(dialog: CommonDialog) {
                            onForeground()
                            dialog.dismissDialog()
                        }
                    })
                    .show(supportFragmentManager, CommonDialog::class.java.name)
        }

        val titleView: TitleView = findViewById(R.id.title_view)
        titleView.showBackBtn().setBackBtnOnClick(object : Consumer<View> {
            override fun accept(view: View?) {
                this@ClassScheduleActivity.finish()
            }
        })
        titleView.setTitleText(R.string.class_schedule)

        // Looks up the classroom by the same extra that classroomId was read from and keeps the
        // first match, which role checks rely on.
        if (intent != null && intent.extras != null && !TextUtils.isEmpty(intent.extras?.getString("classroomId"))) {
            val classrooms = ClassroomFacade.get().getClassroomsByIds(listOf(intent.extras?.getString("classroomId")), true)
            if (classrooms.isNotEmpty()) {
                classroom = classrooms[0]
            }
        }

        // The loading dialog covers the first fetch; a null result is replaced by a new
        // ClassScheduleResponse, so schedule is non-null once this listener has run.
        addDisposable(
                ClassroomFacade.get()
                        .getScheduleState(classroomId)
                        .addObserver(LoadingDialogCallback())
                        .subscribe(object : ValueListener<ClassScheduleResponse>() {
                            override fun onValue(value: ClassScheduleResponse?) {
                                schedule = value ?: ClassScheduleResponse()
                                bindClickListeners()
                            }

                        })
        )

        // Closes the screen when a "SEND_MESSAGE_SUCCESS" event arrives, for example after members
        // are notified through ReleaseMessageDialog in notifyUpload.
        addDisposable(
                RxBusUtils.getOrCreateSubject(this, "SEND_MESSAGE_SUCCESS", Boolean::class.java)
                        .subscribe { finish() }
        )
    }

    /**
     * Called from the schedule listener, so the four views do not react to taps until the first
     * schedule value arrives; setting a listener again replaces the old one.
     */
    private fun bindClickListeners() {
        findViewById<ImageView>(R.id.iv_take_photo).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_reselect).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm_upload).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_class_schedule).setOnClickListener(this)

        refreshView()
    }

    /**
     * Three layouts: waiting (uploaded and awaiting review), exist (approved), or neither (nothing
     * uploaded, or a local pick). For example, a manager picks a photo: onActivityResult clears
     * schedule and sets pendingImage, so the last branch shows the preview with "confirm upload".
     */
    private fun refreshView() {
        if (schedule?.isWaiting == true) {
            findViewById<TitleView>(R.id.title_view).setTitleText(R.string.upload_class_schedule)

            // For a manager, the two bottom buttons act as review buttons: onClick treats reselect
            // as decline and confirm as approve while isWaiting is true.
            if (classroom?.role == Classroom.Role.MANAGER) {
                // 管理员界面，审核通过/拒绝，已上传课表

                findViewById<RelativeLayout>(R.id.rl_uploaded).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_reselect).text = getString(R.string.re_upload)
                findViewById<TextView>(R.id.tv_confirm_upload).text = getString(R.string.agree)

                findViewById<TextView>(R.id.tv_class_schedule_uploaded_tip).text =
                        schedule?.name + getString(R.string.class_schedule_uploaded)

                var tableImages: List<Image>? = null
                if (schedule != null)
                    tableImages = schedule!!.tableImages

                // Only the first table image is displayed; the pager opened from onClick receives
                // the whole list.
                if (tableImages != null && !tableImages.isEmpty()) {
                    ImageLoaderUtils.loadPartyLogo(this,
                            tableImages[0].original, findViewById(R.id.iv_class_schedule))
                }

            } else {
                // 已上传，等待审核
                findViewById<RelativeLayout>(R.id.rl_other_uploaded).visibility = View.VISIBLE
                // Non-managers cannot review, so they only see a notice whose wording depends on
                // whether they uploaded the schedule themselves.
                findViewById<TextView>(R.id.classTableImgStateToast).text =
                        if (Myself.get().userId == schedule?.userId)
                            getString(R.string.other_uploaded_is_me)
                        else
                            getString(R.string.other_uploaded)
            }

        } else if (schedule?.isExist == true) {
            findViewById<TitleView>(R.id.title_view).setTitleText(R.string.class_schedule)

            findViewById<RelativeLayout>(R.id.rl_uploaded).visibility = View.VISIBLE
            // In the approved state the upload tip and the bottom buttons are hidden, leaving only
            // the image.
            ContentUtils.setVisibility(View.GONE,
                    findViewById<TextView>(R.id.tv_class_schedule_uploaded_tip),
                    findViewById<LinearLayout>(R.id.ll_bottom))

            // Only managers get the delete and re-upload actions in the title bar.
            if (classroom?.role == Classroom.Role.MANAGER) {
                // 管理员:已上传状态
                findViewById<TitleView>(R.id.title_view).setCustomRightActionView(customRightActionView)
            }

            var tableImages: List<Image>? = null
            if (schedule != null)
                tableImages = schedule!!.tableImages
            if (tableImages != null && !tableImages.isEmpty()) {
                ImageLoaderUtils.loadPartyLogo(this,
                        tableImages[0].original, findViewById(R.id.iv_class_schedule))
            }

        } else { // else if case is not exist.

            // default state
            findViewById<TitleView>(R.id.title_view).setTitleText(R.string.upload_class_schedule)
            // Detaches the delete and re-upload actions, so they do not stay visible after a
            // delete or a decline resets schedule to null.
            findViewById<TitleView>(R.id.title_view).clearCustomRightActionView()

            // 管理员
            if (classroom?.role == Classroom.Role.MANAGER) {
                findViewById<TextView>(R.id.tv_class_schedule_to_upload_tip).text =
                        getString(R.string.upload_class_schedule_for_your_class)
                findViewById<TextView>(R.id.tv_class_schedule_uploaded_tip).text =
                        getString(R.string.class_member_can_watch_class_schedule_here_after_upload)
            }


            // A picked image that has not been sent yet replaces the take-photo prompt with a
            // preview and a confirm-upload button.
            if (pendingImage != null) {
                // to be upload
                findViewById<RelativeLayout>(R.id.rl_to_upload).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_uploaded).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_class_schedule).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_confirm_upload).text = getString(R.string.confirm_upload)

                ImageLoaderUtils.loadPartyLogo(this, pendingImage?.original, findViewById(R.id.iv_class_schedule))
            } else {
                // take photo to upload

                findViewById<RelativeLayout>(R.id.rl_to_upload).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_uploaded).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_class_schedule).visibility = View.GONE
            }
        }
    }

    override fun onClick(v: View?) {
        EventDispatcher.onViewClick(v)
        when (v?.id) {
            R.id.iv_class_schedule -> {
                // A pending local image takes priority over the server images when opening the
                // full-screen pager.
                val image = pendingImage
                if (image != null) {
                    ImagePagerActivity.startAt(this, Lists.newArrayList(image))
                } else {
                    if ((schedule?.tableImages?.size ?: 0) > 0)
                        ImagePagerActivity.startAt(this, schedule?.tableImages as ArrayList<Image>)
                }
            }
            R.id.iv_take_photo -> {
                AlbumActivity.startAlbumWithMode(this, 0, 1, 0, true)
                StatService.onEvent(this, "class_timetable_camera", getString(R.string.schedule_take_photo))
            }
            R.id.tv_reselect -> {
                // While waiting for review, reselect means decline. The result of the facade call
                // is not observed here, and the screen switches straight to the empty upload
                // layout.
                if (schedule?.isWaiting == true) {
                    StatService.onEvent(this, "timetable_preview_rechoose", getString(R.string.schedule_reselect))
                    StatService.onEvent(this, "timetable_check_declined", getString(R.string.schedule_decline))
                    ClassroomFacade.get().reviewSchedule(classroomId, false)
                    schedule = null
                    refreshView()
                } else {
                    AlbumActivity.startAlbumWithMode(this, 0, 1, 0, true)
                    StatService.onEvent(this, "timetable_preview_rechoose", getString(R.string.schedule_reselect))
                }
            }
            R.id.tv_confirm_upload -> {
                // The same button approves a waiting schedule and otherwise uploads pendingImage.
                if (schedule?.isWaiting == true) {
                    StatService.onEvent(this, "timetable_check_approved", getString(R.string.schedule_approve))
                    reviewSchedule(true)
                } else {
                    StatService.onEvent(this, "timetable_preview_upload", getString(R.string.schedule_confirm_upload))
                    uploadSchedule()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the first returned album image is used. Clearing schedule forces refreshView into
        // the default branch, so the preview appears even if a schedule already existed or was
        // waiting.
        if (resultCode == 1001 && data != null) {
            val albumImages: ArrayList<*> = data.getSerializableExtra("albumlist") as ArrayList<*>
            pendingImage = ContentUtils.toImage(albumImages[0] as AlbumImage)
            schedule = null
            refreshView()
        }
    }

    /**
     * For a manager the response becomes the displayed schedule, and a dialog offers to notify the
     * class. For anyone else the screen closes with a toast saying the upload awaits review.
     */
    private fun notifyUpload(response: ClassScheduleResponse) {
        if (classroom?.role == Classroom.Role.MANAGER) {
            schedule = response
            refreshView()
            CommonDialogService.peekInstance()
                    .createDialog(this)
                    .setMessage(R.string.class_schedule_notify_member)
                    .addButton(R.string.dialog_cancel, object : DialogClickListener {
                        override fun onClick(dialog: CommonDialog) {
                            dialog.dismissDialog()
                        }
                    })
                    .addButton(R.string.notification, object : DialogClickListener {
                        override fun onClick(dialog: CommonDialog) {
                            StatService.onEvent(this@ClassScheduleActivity, "timetable_upload_sendmessage", getString(R.string.schedule_send_notification))
                            val message = Message()
                            val notice = Notice()
                            notice.content = getString(R.string.send_notification_after_upload_class_schedule)
                            // Attaches the uploaded table images to the notice, so members receive
                            // the schedule with the message.
                            notice.images = response.tableImages
                            message.notice = notice
                            // Opens the send screen for this classroom with the prepared message;
                            // a successful send posts the event that closes this activity.
                            ReleaseMessageDialog.launchSend(this@ClassScheduleActivity,
                                    1,
                                    2,
                                    classroom?.id,
                                    message,
                                    reqCode = 444)
                            dialog.dismissDialog()
                        }
                    })
                    .setCancelable(false)
                    .show(supportFragmentManager, "successDialog")

        } else {
            // The toast is shown after finish and uses this activity as its context.
            finish()
            val toast = ToastService().createToast(this).setText(R.string.upload_success_and_please_wait_for_review)
            toast.setIcon(R.drawable.icon_48px_green_right).show()
        }
    }

    /**
     * notifyUpload runs before schedule is assigned here; for a non-manager it has already called
     * finish, and the assignment and refresh that follow still run.
     */
    private fun reviewSchedule(pass: Boolean) {
        addDisposable(
                ClassroomFacade.get()
                        .reviewSchedule(classroomId, pass)
                        .subscribe(object : ValueListener<ClassScheduleResponse>() {
                            override fun onValue(value: ClassScheduleResponse) {
                                notifyUpload(value)
                                schedule = value
                                refreshView()
                            }
                        })
        )
    }

    private fun uploadSchedule() {
        // Sends the single pending image as the schedule for this classroom.
        val request = ClassScheduleRequest(classroomId, Collections.singletonList(pendingImage))

        addDisposable(
                ClassroomFacade.get()
                        .uploadClassSchedule(request)
                        .addObserver(LoadingDialogCallback())
                        .subscribe(object : ValueListener<ClassScheduleResponse>() {
                            override fun onValue(value: ClassScheduleResponse) {

                                // A response without table images is ignored, so pendingImage and
                                // the preview stay in place and the user can tap confirm again.
                                if (value.tableImages != null && !value.tableImages.isEmpty()) {
                                    notifyUpload(value)
                                    schedule = value
                                    pendingImage = null
                                    refreshView()
                                }
                            }

                        })
        )
    }

    // Deletes the class schedule and resets the screen on success
    private fun onForeground() {
        // Deletes the schedule on the server; the screen resets to the upload layout only when the
        // response reports success.
        addDisposable(
                ClassroomFacade.get()
                        .deleteScheduleTable(classroomId)
                        .subscribe(object : ValueListener<BooleanResponse>() {
                            override fun onValue(value: BooleanResponse?) {
                                if (value?.isSuccessful == true) {
                                    schedule = null
                                    refreshView()
                                }
                            }
                        })
        )
    }

    /**
     * Puts the classroom id under the "classroomId" key, which is the key onPrepareData reads,
     * both for the id and for the classroom lookup.
     */
    companion object Launcher {

        fun start(from: Activity, classroomId: String) {
            val intent = Intent(from, ClassScheduleActivity::class.java)
            val bundle = Bundle()
            bundle.putString("classroomId", classroomId)
            intent.putExtras(bundle)
            from.startActivity(intent)
        }

    }

}
