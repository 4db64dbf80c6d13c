/*
 * Shows the screen for inviting members to one classroom and passes the classroom's invite token
 * to the share and QR code flows. onPrepareData resolves the classroom from the intent extras,
 * closes the screen when it can't be found, and starts an asynchronous createInviteToken request
 * whose result lands in shareToken. The WeChat, QQ and QR actions each start a background thread
 * that blocks on the shared semaphore until that request has finished, then copy the token onto
 * the classroom and continue on the main handler. The companion launch overloads write the extras
 * that onPrepareData reads back, and isFromRegister changes both the title bar and the exit path
 * through navigateToMain.
 */
package org.ixnozo.blackboard.android.features.classroom.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import cn.ixravel.onekeyshare.SharePlatform
import cn.ixravel.onekeyshare.callback.ShareCallback
import com.baidu.mobstat.StatService
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.service.impl.BottomDialogService
import com.common.module.view.ToastHelper
import com.common.module.view.dialog.BottomDialog
import com.common.module.view.dialog.ContentStyle
import com.common.module.view.dialog.BottomDialogListener
import com.google.common.base.Optional
import com.ixravel.commons.Logger2
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.model.Classroom
import java.util.ArrayList
import java.util.concurrent.Semaphore
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.main.activity.MainActivity
import org.ixnozo.blackboard.android.features.main.app.ApplicationHelper
import org.ixnozo.blackboard.android.ui.dialog.CheckStatusDialog
import org.ixnozo.blackboard.android.ui.dialog.MemberInviteDialog
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.LogUtils

class ClassInviteActivity : BaseActivity() {

    /**
     * Read from the "classroomId" extra and also passed to createInviteToken.
     */
    private var classroomId: String? = null

    /**
     * Stays null if the lookup returns an empty list, in which case onPrepareData finishes the
     * activity before any click listener is bound.
     */
    private var classroom: Classroom? = null

    /**
     * When true, a successful share also calls ContentUtils.showClassAddSuccess for this
     * classroom.
     */
    private var needJumpClass: Boolean = false

    /**
     * Selects the close-text button in the title bar and makes back and close go through
     * navigateToMain.
     */
    private var isFromRegister: Boolean = false

    /**
     * Null until onValue runs, and stays null if the request fails; the threads read it only after
     * acquiring lock.
     */
    private var shareToken: String? = null

    // Released once the invite token request has finished, successfully or not
    private val lock = Semaphore(0)

    /**
     * Shared text style for the four entries of the bottom dialog built in onForeground.
     */
    private val contentStyle = ContentStyle.Builder.create().setTextColor(R.color.com_title_color).setTextSize(18f).build()

    /**
     * Filled only on the first call to showCheckDialog, so repeated taps reuse the same four
     * string ids instead of appending duplicates.
     */
    private val dialogItems = ArrayList<Int>()

    override fun onPrepareData(args: Bundle?) {
        super.onPrepareData(args)

        setContentView(R.layout.activity_class_invite_member)

        if (intent != null) {
            needJumpClass = intent.getBooleanExtra("needJumpClass", false)
            classroomId = intent.getStringExtra("classroomId")
            isFromRegister = intent.getBooleanExtra("isFromRegister", false)
            // getClassroomsByIds is given a single id, so only the first element of the result is
            // taken.
            classroomId?.let {
                val classrooms = ClassroomFacade.getInstance().getClassroomsByIds(listOf(it), true)
                if (classrooms.isNotEmpty()) {
                    classroom = classrooms[0]
                }
            }
        }

        // Covers a missing intent, a missing id and an unknown id alike; none of the setup below
        // runs for them.
        if (classroom == null) {
            finish()
            return
        }
        setupTitleBar()
        bindClickListeners()

        // The subscription is registered through addDisposable; whichever of onValue or onError
        // runs releases the one permit the share and QR threads wait for.
        addDisposable(
            ClassroomFacade.getInstance()
                    .createInviteToken(classroomId)
                    .subscribe(object : ValueListener.ValueListenerBase<String>() {
                        override fun onValue(token: String) {
                            shareToken = token
                            lock.release()
                        }

                        override fun onError(t: Throwable) {
                            Logger2.logStackTrace(t)
                            lock.release()
                        }
                    })
        )
    }

    /**
     * The value the check dialog reports is forwarded unchanged as shareFlag to the share thread.
     */
    private fun showCheckDialog(p: SharePlatform) {
        if (dialogItems.isEmpty()) {
            dialogItems.add(R.string.check_cancel_20033_11)
            dialogItems.add(R.string.check_commit_20033_12)
            dialogItems.add(R.string.no_check_20033_13)
            dialogItems.add(R.string.need_check_20033_14)
        }
        CheckStatusDialog(this, false, dialogItems).apply {
            this.callback = {
                startShareThread(p, it)
            }
            this.show()
        }
    }

    /**
     * navigateToMain runs before super so the main and detail screens are started before this
     * activity goes away; it does nothing unless isFromRegister is true.
     */
    override fun onBackPressed() {
        navigateToMain()
        super.onBackPressed()
    }

    private fun navigateToMain() {
        if (isFromRegister) {
            // Opens the main screen on tab index 1, then the detail page of this classroom on top
            // of it.
            MainActivity.startWithTabAndJoinState(this, 1, false)
            classroom?.let {
                ClassDetailActivity.start(this, it.id)
            }
        }
    }

    private fun bindClickListeners() {
        findViewById<View>(R.id.fl_wx).setOnClickListener {
            // A locked classroom shows the forbid-new-member toast instead of the check dialog.
            if (classroom != null && classroom!!.locking) {
                ToastHelper.ToastUtils.show(R.string.forbid_new_member_toast)
            } else {
                showCheckDialog(SharePlatform.WECHAT)
            }
        }
        findViewById<TextView>(R.id.tv_qr).setOnClickListener {
            Thread {
                try {
                    // Waits off the main thread until the invite token request has released its
                    // single permit. The finally block gives the permit back, so later taps pass
                    // straight through. On error, shareToken stays null and is copied as null.
                    lock.acquire()
                    // The screen is started from the main thread, so the work is posted to
                    // mainHandler.
                    MainApplication.mainHandler.post {
                        classroom?.run {
                            classShareToken = shareToken
                            ClassQrActivity.start(this@ClassInviteActivity, id)
                        }
                    }
                } catch (e: InterruptedException) {
                    LogUtils.logError(e.message)
                    Thread.currentThread().interrupt()
                } finally {
                    lock.release()
                }
            }.start()
        }
        findViewById<TextView>(R.id.tv_other).setOnClickListener {
            // Despite its name, onForeground only opens the bottom dialog with the other invite
            // ways.
            onForeground()
        }
    }

    private fun startShareThread(
            platform: SharePlatform, shareFlag: Boolean) {
        InviteShareThread(platform, shareFlag).start()
    }

    /**
     * Same wait-then-post pattern as the QR handler: acquire the permit, copy shareToken onto the
     * classroom, hand the share to the main handler, and return the permit in finally so the next
     * waiter can pass.
     */
    private inner class InviteShareThread(private val platform: SharePlatform,
                                          private val shareFlag: Boolean) : Thread() {

        override fun run() {

            try {
                lock.acquire()
                classroom?.run {
                    // Here the token is copied on this background thread before posting, while the
                    // QR path copies it inside the posted block.
                    classShareToken = shareToken
                    MainApplication.mainHandler.post {
                        ApplicationHelper.getInstance().shareClassInvite(
                                this@ClassInviteActivity,
                                platform,
                                this,
                                object : ShareCallback {
                                    override fun onSuccess(share: SharePlatform) {
                                        // Success uses the platform reported by the callback,
                                        // while cancel and error use the one this thread was
                                        // started with; all three end in the same modal dialog.
                                        showLoadingDialog(share)
                                        if (needJumpClass) {
                                            ContentUtils.showClassAddSuccess(this@ClassInviteActivity, classroom)
                                        }
                                    }

                                    override fun onCancel(share: SharePlatform) {
                                        showLoadingDialog(platform)
                                    }

                                    override fun onError(share: SharePlatform) {
                                        showLoadingDialog(platform)
                                    }
                                }, shareFlag)
                    }
                }
            } catch (e: InterruptedException) {
                LogUtils.logError(e.message)
                Thread.currentThread().interrupt()
            } finally {
                lock.release()
            }
        }
    }

    private fun setupTitleBar() {
        findViewById<TitleView>(R.id.titleView).setTitleText(R.string.add_member)

        // Coming from registration, the left button is a close text that also goes through
        // navigateToMain; otherwise a plain back button just finishes.
        if (isFromRegister) {
            findViewById<TitleView>(R.id.titleView)
                    .setLeftTextBtnPadding(R.string.close_20033_11)
                    .setLeftTextBtn(R.string.close) {
                        navigateToMain()
                        finish()
                    }
        } else {
            findViewById<TitleView>(R.id.titleView)
                    .showBackBtn()
                    .setBackBtnOnClick(Consumer {
                        finish()
                    })
        }
    }

    private fun showLoadingDialog(platform: SharePlatform) {
        // With both flags false, neither the back key nor a tap outside dismisses the dialog.
        MemberInviteDialog(this, platform).also {
            it.show()
            it.setCanceledOnTouchOutside(false)
            it.setCancelable(false)
        }
    }

    private fun onForeground() {
        // Builds a bottom sheet with QQ, contacts, phone number and cancel entries, shown under
        // the tag "otherInviteDialog"; each handler closes the sheet first.
        BottomDialogService.peekInstance()
                .createDialog(this)
                .addItem(R.string.invite_by_qq, object : BottomDialogListener {
                    override fun onClick(d: BottomDialog) {
                        d.close()
                        // Same locking check as the WeChat button, applied to the QQ share.
                        if (classroom != null && classroom!!.locking) {
                            ToastHelper.ToastUtils.show(R.string.forbid_new_member_toast)
                        } else {
                            showCheckDialog(SharePlatform.QQ)
                        }
                    }
                }, R.string.qq_invitation_20033_1, contentStyle)
                .addItem(R.string.from_invite_by_contacts, object : BottomDialogListener {
                    override fun onClick(d: BottomDialog) {
                        d.close()
                        // Records a statistics event before opening the contacts screen.
                        StatService.onEvent(MainApplication.getInstance(), "btn_classroom_invite_contact", MainApplication.getInstance().getString(R.string.btn_classroom_invite_contact))
                        // The local copy gives a stable reference that Kotlin can smart-cast to
                        // non-null.
                        val classroom = classroom
                        if (classroom != null) {
                            InviteByContactsActivity.start(this@ClassInviteActivity, classroom.id)
                        }
                    }
                }, R.string.address_book_invitation_20033_5, contentStyle)
                .addItem(R.string.phone_invitation, object : BottomDialogListener {
                    override fun onClick(d: BottomDialog) {
                        d.close()
                        StatService.onEvent(MainApplication.getInstance(), "btn_classroom_invite_phone_num", MainApplication.getInstance().getString(R.string.btn_classroom_invite_phone_num))

                        val classroom = classroom
                        if (classroom != null) {
                            InputPhoneInvitationActivity.start(this@ClassInviteActivity, classroom.id)
                        }
                    }
                }, R.string.mobile_phone_number_invitation_20033_6, contentStyle)
                .addItem(R.string.cancel, DismissDialogListener(), R.string.other_way_cancel_20033_16, contentStyle)
                .show(supportFragmentManager, "otherInviteDialog")
    }

    /**
     * Only closes the sheet; used for the cancel entry.
     */
    private class DismissDialogListener : BottomDialogListener {
        override fun onClick(d: BottomDialog) {
            d.close()
        }
    }

    companion object {
        @JvmStatic
        @SuppressWarnings("unused")
        fun launch(activity: Activity, classroomId: String) {
            // All three Optionals absent, so both flags end up false and the activity is started
            // without a request code.
            launch(activity, classroomId, Optional.absent(), Optional.absent(), Optional.absent())
        }
        @SuppressWarnings("unused")
        fun launch(activity: Activity, classroomId: String, isNeedJumpClass: Boolean, requestCode: Int) {
            // With the request code always present, this overload always goes through
            // startActivityForResult.
            launch(activity, classroomId, Optional.of(isNeedJumpClass), Optional.of(requestCode), Optional.absent())
        }

        fun launch(activity: Activity, classroomId: String, isNeedJumpClass: Optional<Boolean>,
                   requestCode: Optional<Int>, isFromRegister: Optional<Boolean>) {
            val intent = Intent(activity, ClassInviteActivity::class.java)
            // Passes classroomId through ContentUtils.requireNonNull before it is stored in the
            // intent.
            intent.putExtra("classroomId", ContentUtils.requireNonNull(classroomId, "classroomId"))
            // or(false) turns an absent Optional into false, the same default onPrepareData uses
            // when reading the extra.
            intent.putExtra("needJumpClass", isNeedJumpClass.or(false))
            intent.putExtra("isFromRegister", isFromRegister.or(false))
            // For example, Optional.of(5) starts the activity with request code 5;
            // Optional.absent() uses startActivity and no result is delivered back.
            if (requestCode.isPresent) {
                activity.startActivityForResult(intent, requestCode.get())
            } else {
                activity.startActivity(intent)
            }
        }
    }
}
