/*
 * Shows a punch-completion dialog whose texts, counts and image depend on whether the viewer is a
 * teacher or a parent. newInstance stores the share info, role, message id, class id and badge
 * type in the arguments. onCreate copies them into fields, and onViewCreated fills the layout from
 * those fields. A teacher sees how many families punched and the class badge, while a parent sees
 * punched days and their own avatar; both see the total punch count. The progress button opens the
 * punch contrast screen and logs a role-specific statistics event, and the close button only
 * dismisses.
 */
package org.ixnozo.blackboard.android.ui.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.baidu.mobstat.StatService
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.base.ui.BaseDialogFragment
import com.ixravel.coremedia.core.Starter
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.punch.PunchTaskShareInfo
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class PunchCompleteDialog : BaseDialogFragment() {
    companion object {
        fun newInstance(shareInfo: PunchTaskShareInfo?, isTeacher: Boolean, messageId: String, classLogiId: String?, badgeType: Classroom.BadgeType?): PunchCompleteDialog {
            val dialog = PunchCompleteDialog()
            val args = Bundle()
            args.putSerializable("KEY_PUNCHTASKINFO", shareInfo)
            args.putBoolean("KEY_IS_TEACHER", isTeacher)
            args.putString("KEY_MESSAGE_ID", messageId)
            args.putString("KEY_CLASS_LOGI_ID", classLogiId)
            args.putSerializable("KEY_BADGE_TYPE", badgeType)
            dialog.arguments = args
            return dialog
        }
    }

    private var isTeacher = false
    private var shareInfo: PunchTaskShareInfo? = null
    /**
     * Starts as an empty string, but onCreate overwrites it with the argument, which may be null.
     */
    private var classLogiId: String? = ""
    private var messageId: String? = null
    private var badgeType: Classroom.BadgeType? = null

    /**
     * Does nothing when the hosting context is not a BaseActivity.
     */
    private fun navigateToProgress() {
        (context as? BaseActivity)?.let {
            ContentUtils.openPunchContrast(it, isTeacher, messageId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shareInfo = arguments?.getSerializable("KEY_PUNCHTASKINFO") as? PunchTaskShareInfo
        // A missing bundle or a missing key both give false, so the parent layout is the default.
        isTeacher = arguments?.getBoolean("KEY_IS_TEACHER") ?: false
        messageId = arguments?.getString("KEY_MESSAGE_ID") as? String
        classLogiId = arguments?.getString("KEY_CLASS_LOGI_ID")
        badgeType = arguments?.getSerializable("KEY_BADGE_TYPE") as? Classroom.BadgeType
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_punch_complete, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_description).setText(R.string.punch_complete_description)
        val ivAvatar = view.findViewById<AvatarImageView>(R.id.iv_avatar)
        if (isTeacher) {
            view.findViewById<TextView>(R.id.tv_congratulations).setText(R.string.punch_teacher_congratulations)
            view.findViewById<TextView>(R.id.tv_day_num_subtitle).setText(R.string.punch_teacher_day_num_subtitle)
            // A null shareInfo or count shows an empty string instead of the text null.
            view.findViewById<TextView>(R.id.tv_day_num).text = "${shareInfo?.punchedFamilyCount ?: ""}"
            view.findViewById<TextView>(R.id.btn_view_my_progress).setText(R.string.punch_view_student_progress)
            // The local copy lets the compiler treat the id as non-null in the else branch below.
            val classLogiId = classLogiId
            // A null or empty class id falls back to the stock class image instead of a badge.
            if (classLogiId.isNullOrEmpty()) {
                ImageLoaderUtils.loadDrawableResource(context, R.drawable.img_class, ivAvatar)
            } else {
                val badgeType = badgeType
                ImageLoaderUtils.loadBadge(context, classLogiId, badgeType, ivAvatar)
            }
        } else {
            view.findViewById<TextView>(R.id.tv_congratulations).setText(R.string.punch_parent_congratulations)
            view.findViewById<TextView>(R.id.tv_day_num_subtitle).setText(R.string.punch_parent_day_num_subtitle)
            view.findViewById<TextView>(R.id.tv_day_num).text = "${shareInfo?.punchedDays ?: ""}"
            view.findViewById<TextView>(R.id.btn_view_my_progress).setText(R.string.punch_view_my_progress)
            // The parent's avatar comes from the current user, not from the arguments.
            ImageLoaderUtils.loadAvatar(context, Myself.get().avatar, ivAvatar)
        }
        view.findViewById<TextView>(R.id.tv_complete_num_subtitle).setText(R.string.punch_complete_num_subtitle)
        // Shown in both roles from the same shareInfo field.
        view.findViewById<TextView>(R.id.tv_complete_num).text = "${shareInfo?.punchedCount ?: ""}"
        view.findViewById<ImageView>(R.id.btn_close).setOnClickListener {
            EventDispatcher.onViewClick(it)
            dismiss()
        }
        // This button does not dismiss the dialog, so it stays open after navigating.
        view.findViewById<TextView>(R.id.btn_view_my_progress).setOnClickListener {
            EventDispatcher.onViewClick(it)
            navigateToProgress()
            // The event is logged even when navigateToProgress did nothing, and its label is null
            // if the fragment has no context.
            if (isTeacher) {
                StatService.onEvent(Starter.getContext(), "btn_punchtaskpop_stu_improve", context?.getString(R.string.btn_punchtaskpop_stu_improve))
            } else {
                StatService.onEvent(Starter.getContext(), "punch_result_pop_improve", context?.getString(R.string.punch_result_pop_improve))
            }
        }
    }
}
