/*
 * A screen that appoints one classroom member as ADMIN together with the subject they will teach.
 * newInstance puts the user and classroom into the arguments, and onCreate reads them back before
 * setupViews fills in the avatar and title and wires the two clickable views. onClick either opens
 * a single-select subject dialog built from the classroom's stage, or checks that a subject was
 * picked and calls appointAsAdmin. On a successful response the in-memory user takes the new
 * subject, a toast is shown, and the listener set through setListener gets the user's id.
 */
package org.ixnozo.blackboard.android.features.classroom.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.facade.service.impl.SingleSelectDialogService
import com.common.module.view.ToastHelper
import com.common.module.view.dialog.SingleSelectListener
import com.common.module.view.dialog.SingleSelectDialog
import com.common.module.view.dialog.module.ItemBean
import com.ixravel.core.observable.ValueListener
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.http.request.user.UpdateUserClassroomRoleRequest
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.User
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.classroom.activity.AddTeacherActivity
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils
import org.ixnozo.blackboard.android.utils.SchoolOptionUtils
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * @description 将成员任命为班级管理员并选择任教学科的界面。
 */

class AppointTeacherFragment : BaseFragment(), View.OnClickListener {

    /**
     * Filled only from the arguments in onCreate and either may stay null; a null classroom makes
     * the subject click do nothing, and a null user skips the header and sends no request.
     */
    private var classroom: Classroom? = null
    private var appointedUser: User? = null
    /**
     * Optional; when it is null a successful appointment only shows the toast.
     */
    private var listener: OnTeacherAddedListener? = null

    /**
     * Rebuilt on every subject click, so each dialog gets fresh options and the current selection.
     */
    private var subjectDialog: SingleSelectDialog.Builder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // These keys must match the ones newInstance writes, or both fields stay null.
            appointedUser = it.getSerializable(USER_KEY) as User?
            classroom = it.getSerializable(CLASSROOM_KEY) as Classroom?
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_appoint_teacher, container, false).apply {
            // A clickable root consumes taps on its empty areas, so they are not passed to views
            // behind this layout.
            isClickable = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
    }

    /**
     * Restores the host's title before leaving; the plain cast requires the host to be an
     * AddTeacherActivity and throws for any other host.
     */
    override fun onBackPressedSupport(): Boolean {
        (activity as AddTeacherActivity).showTitle(R.string.member_appointed_teacher)
        return super.onBackPressedSupport()
    }

    private fun setupViews() {
        appointedUser?.apply {
            // The avatar goes into iv_portrait and the title is formatted with the user's
            // displayName; both are skipped when no user was passed.
            ImageLoaderUtils.loadAvatar(context, this.avatar, requireView().findViewById<AvatarImageView>(R.id.iv_portrait))
            requireView().findViewById<TextView>(R.id.tv_title).text = getString(R.string.set_up_admin_title, this.displayName)
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_subject).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_appoint).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Every click is reported to EventDispatcher before the view id is handled.
        EventDispatcher.onViewClick(v)
        when (v.id) {
            R.id.rl_subject -> {
                classroom?.apply {
                    // The current subject text is passed with the classroom's stage to
                    // SchoolOptionUtils.getSubjectItems to build the dialog's options.
                    val subjectName = requireView().findViewById<TextView>(R.id.tv_subject).text.toString()
                    subjectDialog = (SingleSelectDialogService.peekInstance().createDialog(requireActivity()).setTitle(R.string.class_set_subject) as SingleSelectDialog.Builder)
                            .setData(SchoolOptionUtils.getSubjectItems(this.stage, subjectName))
                            .setSelectListener(object : SingleSelectListener {
                                override fun onItemSelected(itemBean: ItemBean?) {
                                    // Clearing the hint leaves only the chosen name showing; a
                                    // null item sets the text to empty.
                                    requireView().findViewById<TextView>(R.id.tv_subject).hint = ""
                                    requireView().findViewById<TextView>(R.id.tv_subject).text = itemBean?.let { it.name } ?: ""
                                }
                            })
                            .setCancelable(true) as SingleSelectDialog.Builder?
                    subjectDialog?.show(childFragmentManager, "select_subject")
                }
            }
            R.id.tv_appoint -> {
                val subjectName = requireView().findViewById<TextView>(R.id.tv_subject).text.toString()
                // Empty text means no subject has been picked yet, so a prompt is shown and no
                // request is sent.
                if (StringHelper.isEmpty(subjectName)) {
                    ToastHelper.show(R.string.please_choose_subject)
                } else {
                    // This is the only caller of appointAsAdmin, and it always passes the ADMIN
                    // role.
                    appointAsAdmin(requireView().findViewById<TextView>(R.id.tv_subject).text.toString(), Classroom.Role.ADMIN)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setListener(listener: OnTeacherAddedListener) {
        this.listener = listener
    }

    /**
     * Builds the request from the classroom id, role, user id and subject. A response that is not
     * successful causes no toast, no listener call and no change to the user.
     */
    private fun appointAsAdmin(subjectName: String, role: Classroom.Role) {
        val user = appointedUser
        val room = classroom
        if (user != null && room != null) {
            val request = UpdateUserClassroomRoleRequest(room.id, role, user.id, subjectName)
            ClassroomFacade.getInstance().updateUserClassroomRole(request).subscribe(object : ValueListener.Base<BooleanResponse>() {
                fun onAppointed(value: BooleanResponse) {
                    if (value.isSuccessful) {
                        user.subject = request.subject
                        ToastHelper.show(R.string.class_teacher_add_success)
                        listener?.onTeacherAdded(user.id)
                    }
                }

                // Forwards every value to onAppointed, which does the success handling.
                override fun onValue(value: BooleanResponse?) {
                    onAppointed(value as BooleanResponse)
                }
            })
        }
    }

    /**
     * Receives the id of the user who was just appointed.
     */
    interface OnTeacherAddedListener {
        fun onTeacherAdded(userId: String)
    }

    companion object {
        private const val USER_KEY = "USER_KEY"
        private const val CLASSROOM_KEY = "CLASSROOM_KEY"

        /**
         * Either value may be null; they are stored as Serializable under the keys that onCreate
         * reads.
         */
        fun newInstance(user: User?, classroom: Classroom?): AppointTeacherFragment {
            val fragment = AppointTeacherFragment()
            val bundle = Bundle()
            bundle.putSerializable(USER_KEY, user)
            bundle.putSerializable(CLASSROOM_KEY, classroom)
            fragment.arguments = bundle
            return fragment
        }
    }
}
