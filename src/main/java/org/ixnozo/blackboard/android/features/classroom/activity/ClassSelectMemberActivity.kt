/*
 * Shows one classroom's members so that one can be picked, confirmed and sent on to validation.
 * onPrepareData loads the classroom named in the intent, builds the list and subscribes to
 * classroom deltas. onWindowReady then asks the facade to update members if stale. Both paths read
 * mClassroom back from the facade and pass it to the shared adapter. A tapped member, or one
 * returned by the search screen through onActivityResult, goes to onMemberClick. For roles other
 * than parent or student, that starts ClassValidateActivity, and a RESULT_OK from it ends this
 * screen with SYS_RESULT_CODE_SELECT_MEMBER_END.
 */
package org.ixnozo.blackboard.android.features.classroom.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.view.ToastHelper
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.ixravel.commons.StringUtils
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.entity.Delta
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.http.packet.classroom.UpdateClassroomMembersPacket
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.User
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_class_select_member.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.classroom.adapter.ClassMemberAdapter

class ClassSelectMemberActivity : BaseActivity(), ClassMemberAdapter.OnMemberClickListener {

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)

        setContentView(R.layout.activity_class_select_member)

        dispatchDelegateEvent()

        // 获取传递参数
        val classroomId = intent.getStringExtra(KEY_CLASS_ID)
        var classroom: Classroom? = null
        // A missing or empty id skips the lookup, so classroom stays null and the screen closes
        // below.
        if (StringUtils.isEmpty(classroomId).not()) {
            val classrooms: List<Classroom> = ClassroomFacade.getInstance().getClassroomsByIds(
                listOf(classroomId), true)
            if (classrooms.isNotEmpty()) {
                classroom = classrooms[0]
            }
        }

        // Returns before mClassroom and mAdapter are set, so setupViews and subscribeData do not
        // run.
        if (classroom == null) {
            finish()
            return
        }
        mClassroom = classroom

        setupViews()

        subscribeData()
    }

    private fun setupViews() {
        title_view.setTitleText(R.string.class_select_member)
        title_view.showBackBtn().setBackBtnOnClick(Consumer { finish() })

        recycler_view.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // This screen passes false here and in every setClassroom call, while the search screen
        // passes true.
        mAdapter = ClassMemberAdapter(this, mClassroom, false)
        mAdapter.setListener(this)
        recycler_view.adapter = mAdapter
    }

    override fun onWindowReady() {
        super.onWindowReady()

        // The response is used only as a trigger. The members are read back from the facade by id.
        // The destroyed check keeps a late response from touching the adapter.
        addDisposable(ClassroomFacade.getInstance().updateClassroomMembersIfStale(mClassroom.id)
            .subscribe(object : ValueListener.ValueListenerBase<UpdateClassroomMembersPacket.ResponseData>() {
                override fun onValue(value: UpdateClassroomMembersPacket.ResponseData) {
                    if (isActivityDestroyed) {
                        return
                    }

                    val classroom = ClassroomFacade.getInstance().getClassroom(mClassroom.id, true)
                    if (classroom != null) {
                        mClassroom = classroom
                        mAdapter.setClassroom(mClassroom, false)
                    }
                }
            }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // resultCode is checked before requestCode because the search screen is started with
        // request code 1, the same value as REQUEST_CODE_CLASS_VALIDATE. A picked member must
        // therefore be caught by its result code first.
        if (resultCode == SYS_RESULT_CODE_SELECT_MEMBER_END) {
            val selectUser = data?.getSerializableExtra(KEY_USER) as User?
            if (selectUser != null) {
                // A member picked in search goes through the same confirm dialog as a tapped row.
                onMemberClick(selectUser)
            }

        } else if (requestCode == REQUEST_CODE_CLASS_VALIDATE) {
            // Any other result from validation, such as a cancel, leaves this screen open.
            if (resultCode == Activity.RESULT_OK) {
                setResult(SYS_RESULT_CODE_SELECT_MEMBER_END)
                finish()
            }
        }
    }

    /**
     * 订阅数据
     */
    private fun subscribeData() {
        addDisposable(ClassroomFacade.getInstance().observeDeltas()
            .subscribe(object : ValueListener.ValueListenerBase<Delta>() {
                override fun onValue(value: Delta) {
                    // Every delta, of any kind, only queues a refresh signal.
                    refreshSubject.onNext(true)
                }
            }))

        // 频繁刷新优化
        addDisposable(refreshSubject
            .debounce(1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.functions.Consumer<Boolean> {
                // Because of the debounce, only a signal followed by 1000 ms of quiet gets here,
                // on the main thread. For example, deltas at 0, 300 and 600 ms give a single
                // reload at about 1600 ms. The Boolean value is ignored.
                override fun accept(foreground: Boolean) {
                    onForeground()
                }
            }))
    }

    /**
     * Reloads the classroom by id and hands it to the adapter. A null lookup keeps the list
     * already shown.
     */
    private fun onForeground() {
        val classroom = ClassroomFacade.getInstance().getClassroom(mClassroom.id, true)
        if (classroom != null) {
            mClassroom = classroom
            mAdapter.setClassroom(mClassroom, false)
        }
    }

    /**
     * A tap only opens a confirm dialog. The role check runs after the positive button, so a
     * parent or student sees the dialog before the toast.
     */
    override fun onMemberClick(user: User) {
        // Kept in a field; the positive-button lambda uses the user captured for its own dialog.
        mSelectedUser = user

        // 确认对话框
        CommonDialogService.peekInstance().createDialog(this)
            .setTitle(R.string.set_manager_title)
            .setMessage(R.string.set_manager_hint)
            .setNegativeButton(R.string.pls_cancel, DismissListener())
            .setPositiveButton(R.string.class_transfer, DialogClickListener {
                it.dismiss()
                // Parent and student roles are turned away with a toast. Every other role value
                // goes on to validation.
                if (user.role == User.Role.PARENT || user.role == User.Role.STUDENT) {
                    ToastHelper.show(R.string.user_is_not_teacher)
                } else {
                    // An empty id is passed if the user has no id, so the call never receives null.
                    ClassValidateActivity.start(this@ClassSelectMemberActivity, REQUEST_CODE_CLASS_VALIDATE,
                        mClassroom.id, user.id ?: "", 1)
                }
            })
            .show(supportFragmentManager, "set_manager_dialog")
    }

    override fun onSearchClicked() {
        // The member picked there comes back through onActivityResult with
        // SYS_RESULT_CODE_SELECT_MEMBER_END.
        ClassSelectMemberSearchActivity.launch(this, mClassroom.id)
    }

    private lateinit var mClassroom: Classroom

    private lateinit var mAdapter: ClassMemberAdapter

    private var mSelectedUser: User? = null

    /**
     * Carries refresh signals from deltas to the debounced reload in subscribeData.
     */
    private val refreshSubject = PublishSubject.create<Boolean>()

    /**
     * Used for the dialog's cancel button. It only closes the dialog.
     */
    class DismissListener : DialogClickListener {
        override fun onClick(dialog: CommonDialog) {
            dialog.dismiss()
        }
    }

    companion object {
        private val REQUEST_CODE_CLASS_VALIDATE = 1

        private val KEY_CLASS_ID = "extra_class_id"

        /**
         * The search screen returns a member with this code, and this screen uses it to tell its
         * caller that validation succeeded.
         */
        const val SYS_RESULT_CODE_SELECT_MEMBER_END = 4390

        /**
         * Matches the key under which the search screen writes the picked User.
         */
        private val KEY_USER = "KEY_USER"

        /**
         * 启动方法
         */
        @JvmStatic
        fun launch(from: Activity, classId: String) {
            // The caller gets SYS_RESULT_CODE_SELECT_MEMBER_END in onActivityResult once
            // validation succeeds.
            val i = Intent(from, ClassSelectMemberActivity::class.java)
            i.putExtra(KEY_CLASS_ID, classId)
            from.startActivityForResult(i, REQUEST_CODE_CLASS_VALIDATE)
        }
    }

}
