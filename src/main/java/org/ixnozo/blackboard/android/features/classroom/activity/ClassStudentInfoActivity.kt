/*
 * Shows one student's class profile (name as title, alias, avatar and student number) from the
 * values it was started with, and lets managers and parents edit the alias and number while only
 * managers can remove the student. All values arrive as intent extras written by Launcher.start
 * and read once in onPrepareData. Edits happen in ClassUpdateStudentInfoActivity; this screen
 * learns of them through the "REFRESH_CLASS_ADDRESS_BOOK" bus subject and redraws the matching
 * row. The removal flow opens an input dialog, sends its text with the leave request, and closes
 * the screen on success.
 */
package org.ixnozo.blackboard.android.features.classroom.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.service.impl.InputDialogService
import com.common.module.region.DensityUtils
import com.common.module.rx.RxBusUtils
import com.common.module.view.ToastHelper
import com.common.module.view.dialog.InputDialog
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.http.response.BooleanResponse
import kotlinx.android.synthetic.main.activity_class_student_info.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.classroom.model.ClassroomRecord
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils
import org.ixnozo.blackboard.android.view.ViewClickHelper

/**
 * 学生的信息
 */
class ClassStudentInfoActivity : BaseActivity() {

    /**
     * Every string field is kept non-null; an empty string means the value was missing and is
     * shown as "not set".
     */
    private var classId: String = ""
    private var studentId: String = ""
    private var name: String = ""
    private var alias: String = ""
    private var avatar: String = ""
    private var studentNumber: String = ""
    private var isManager = false
    private var isParent = false

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_class_student_info)
        // getStringExtra yields null for an absent key, so the elvis fallback turns it into an
        // empty string.
        classId = intent.getStringExtra("CLASS_ID") ?: ""
        studentId = intent.getStringExtra("STUDENT_ID") ?: ""
        name = intent.getStringExtra("NAME") ?: ""
        alias = intent.getStringExtra("ALIAS") ?: ""
        avatar = intent.getStringExtra("AVATAR") ?: ""
        studentNumber = intent.getStringExtra("STUDENT_NUMBER") ?: ""
        isManager = intent.getBooleanExtra("IS_MANAGER", false)
        isParent = intent.getBooleanExtra("IS_PARENT", false)

        //标题
        title_view.setTitleText(name)
        title_view.showBackBtn().setBackBtnOnClick { finish() }

        //别名
        tv_alias.text = if (alias.isNotEmpty()) alias else getString(R.string.common_not_set)

        //头像
        if (StringUtils.isEmpty(avatar)) {
            // The placeholder avatar is built from the alias, so any alias change must redraw it
            // as well.
            iv_portrait.setupDefaultAvatar(alias)
        } else {
            ImageLoaderUtils.loadAvatar(this, avatar, iv_portrait)
        }

        //学号
        tv_student_number.text = if (studentNumber.isNotEmpty()) studentNumber else getString(R.string.common_not_set)
        // Managers and parents both get the editable rows and their arrows; everyone else sees
        // plain read-only rows.
        if (isManager || isParent) {
            iv_alias_next.visibility = View.VISIBLE
            iv_number_next.visibility = View.VISIBLE
            ViewClickHelper.setOnSafeClick(ll_alias) {
                // The trailing number marks which field is edited: 1 for alias, 2 for student
                // number, the same codes the bus handler switches on.
                ClassUpdateStudentInfoActivity.start(this, classId, studentId, alias, 1)
            }
            ViewClickHelper.setOnSafeClick(ll_student_number) {
                ClassUpdateStudentInfoActivity.start(this, classId, studentId, studentNumber, 2)
            }
        } else {
            iv_alias_next.visibility = View.GONE
            iv_number_next.visibility = View.GONE
        }

        // Only managers see and can use the remove row; parents cannot remove a student.
        if (isManager) {
            rl_kick_out.visibility = View.VISIBLE
            ViewClickHelper.setOnSafeClick(rl_kick_out) {
                showKickOutDialog()
            }
        } else {
            rl_kick_out.visibility = View.GONE
        }

        // The subscription goes through addDisposable so it is tracked with the activity's other
        // subscriptions.
        addDisposable(
            RxBusUtils.getOrCreateSubject(this@ClassStudentInfoActivity, "REFRESH_CLASS_ADDRESS_BOOK", ClassroomRecord::class.java)
                .subscribe { record: ClassroomRecord ->
                    when (record.classroomCode) {
                        /**
                         * Code 1 replaces the alias and, with no avatar URL, redraws the
                         * placeholder from the new alias; a record with any other code is ignored.
                         */
                        1 -> {
                            alias = record.classroomData
                            tv_alias.text = if (alias.isNotEmpty()) alias else getString(R.string.common_not_set)
                            if (StringUtils.isEmpty(avatar)) {
                                iv_portrait.setupDefaultAvatar(alias)
                            } else {
                                ImageLoaderUtils.loadAvatar(this@ClassStudentInfoActivity, avatar, iv_portrait)
                            }
                        }
                        /**
                         * Code 2 only replaces the student number, since the avatar does not
                         * depend on it.
                         */
                        2 -> {
                            studentNumber = record.classroomData
                            tv_student_number.text = if (studentNumber.isNotEmpty()) studentNumber else getString(R.string.common_not_set)
                        }
                    }
                }
        )
    }

    /**
     * The extra keys here must match those read in onPrepareData exactly, or the screen silently
     * shows empty values.
     */
    companion object Launcher {
        fun start(
            context: Context,
            classroomId: String,
            studentId: String,
            name: String,
            alias: String,
            avatar: String,
            studentNumber: String,
            isManager: Boolean,
            isParent: Boolean
        ) {
            val intent = Intent(context, ClassStudentInfoActivity::class.java)
            intent.putExtra("CLASS_ID", classroomId)
            intent.putExtra("STUDENT_ID", studentId)
            intent.putExtra("NAME", name)
            intent.putExtra("ALIAS", alias)
            intent.putExtra("AVATAR", avatar)
            intent.putExtra("STUDENT_NUMBER", studentNumber)
            intent.putExtra("IS_MANAGER", isManager)
            intent.putExtra("IS_PARENT", isParent)
            context.startActivity(intent)
        }
    }

    /**
     * The builder is kept in a field so the button callbacks can reach its edit text to hide the
     * keyboard; each call to showKickOutDialog replaces it.
     */
    private var kickOutDialog: InputDialog.Builder? = null

    /**
     * 踢出确认弹窗
     */
    private fun showKickOutDialog() {
        // The title is formatted with the student's name, and the text typed into the dialog
        // becomes the third argument of the leave request.
        kickOutDialog = InputDialogService.peekInstance().createDialog(this)
            .setTitle(getString(R.string.sure_move_out_class, name))
            .setMessage(R.string.class_student_kick_out_tips)
            .setHint(R.string.remove_class_hints, null)
            .setMaxLength(20, false)
            .setNegativeButton(R.string.dialog_cancel, { dialog, result ->
                dialog.dismiss()
                DensityUtils.hideSoftInput(this@ClassStudentInfoActivity, kickOutDialog?.getEditText())
            })
            .setPositiveButton(R.string.dialog_confirm, { dialog, result ->
                //踢出请求
                addDisposable(
                    ClassroomFacade.getInstance()
                        .leaveClassroomAsStudent(
                            classId,
                            studentId,
                            result
                        ).subscribe(object : ValueListener.ValueListenerBase<BooleanResponse?>() {
                            // A null response is passed on and treated the same as a failed one.
                            override fun onValue(response: BooleanResponse?) {
                                handleResponse(response)
                            }

                            fun handleResponse(response: BooleanResponse?) {
                                // Comparing with true handles null: only a successful response
                                // shows the toast and closes the screen, otherwise the screen
                                // stays open with nothing shown.
                                if (response?.isSuccessful() == true) {
                                    ToastHelper.show(R.string.common_success)
                                    finish()
                                }
                            }
                        })
                )
                // The keyboard is hidden and the dialog dismissed at once, before the request
                // finishes, so the result comes back after the dialog is gone.
                DensityUtils.hideSoftInput(this@ClassStudentInfoActivity, kickOutDialog?.getEditText())
                dialog.dismiss()
            })
        kickOutDialog?.show(supportFragmentManager, "kickOutDialog")
    }
}
