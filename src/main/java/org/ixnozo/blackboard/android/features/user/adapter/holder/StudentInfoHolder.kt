/*
 * Fills a student detail card from a Student and connects its rows to DetailListener callbacks.
 * bind first copies the fields into views through the setter helpers; each helper shows a
 * placeholder or hides a row when its value is empty. bind then attaches the click handlers. A
 * user with the STUDENT role gets no relationship or delete-relation rows; other roles also see
 * their own avatar and a masked mobile number. Every handler tolerates a null listener.
 */
package org.ixnozo.blackboard.android.features.user.adapter.holder

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.model.User
import com.ixravel.logic.model.classroom.Student

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.extensions.onClick
import org.ixnozo.blackboard.android.features.user.adapter.StudentDetailAdapter
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class StudentInfoHolder(itemView: View, private val listener: StudentDetailAdapter.DetailListener?) : RecyclerView.ViewHolder(itemView) {

    fun bind(bean: Student) {
        bindStudent(bean)
        // Handlers are set again on every bind; setOnClickListener keeps only one listener per
        // view, so the earlier ones are replaced rather than stacked.
        bindClickListeners()
    }

    private fun bindStudent(bean: Student) = with(bean) {
        loadAvatar(bean.avatar, bean.name)
        setAccountName(name)
        setIdCardNumber(identityNumber)
        setStudentNumber(schoolNumber)
        setSex(gender)
        setAddress(address)
        val me = Myself.get()
        // For students, setRelationship is skipped, so iv_my_avatar, tv_my_mobile and
        // tvRelationship are never filled.
        if (me.role == User.Role.STUDENT) {
            itemView.findViewById<LinearLayout>(R.id.llRelationship).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.llDeleteRelation).visibility = View.GONE
        } else {
            val relationship = relation
            setRelationship(relationship.desc)
        }
    }

    private fun bindClickListeners() = with(itemView) {
        // Each handler below passes the clicked view to EventDispatcher.onViewClick and then calls
        // the listener callback.
        findViewById<RelativeLayout>(R.id.rlAvatar).setOnClickListener {
            EventDispatcher.onViewClick(it)
            listener?.onHeaderClick()
        }

        // Callbacks are tied to view ids, not to labels: real name goes to onRelationshipClick,
        // sex to onSecondAction, ID card to onClassroomClick and student number to onUnbindClick.
        findViewById<LinearLayout>(R.id.llRealName).setOnClickListener {
            EventDispatcher.onViewClick(it)
            listener?.onRelationshipClick()
        }

        findViewById<LinearLayout>(R.id.llSex).setOnClickListener {
            EventDispatcher.onViewClick(it)
            listener?.onSecondAction()
        }

        findViewById<LinearLayout>(R.id.llIdCard).setOnClickListener {
            EventDispatcher.onViewClick(it)
            listener?.onClassroomClick()
        }

        findViewById<LinearLayout>(R.id.llStudentNumber).setOnClickListener {
            EventDispatcher.onViewClick(it)
            listener?.onUnbindClick()
        }

        // Both address views call onFirstAction, so the action is the same whether or not an
        // address is filled in.
        findViewById<LinearLayout>(R.id.rlHomeAddress).setOnClickListener {
            EventDispatcher.onViewClick(it)
            listener?.onFirstAction()
        }
        findViewById<LinearLayout>(R.id.llHomeAddress).setOnClickListener {
            EventDispatcher.onViewClick(it)
            listener?.onFirstAction()
        }

        findViewById<LinearLayout>(R.id.llRelationship).setOnClickListener {
            EventDispatcher.onViewClick(it)
            listener?.onThirdAction()
        }
        // This row uses the onClick extension and makes no EventDispatcher.onViewClick call here.
        findViewById<LinearLayout>(R.id.llDeleteRelation).onClick {
            listener?.onFourthAction()
        }
    }

    /**
     * 加载头像
     */
    fun loadAvatar(avatar: String, name: String? = null) {
        // With an empty avatar the default avatar is built from name, and name!! throws a
        // NullPointerException if name is null. Callers must pass a name whenever the avatar may
        // be empty.
        if (StringUtils.isEmpty(avatar)) {
            itemView.findViewById<AvatarImageView>(R.id.ivAvatar).setupDefaultAvatar(name!!)
        } else {
            ImageLoaderUtils.loadAvatar(itemView.context, avatar, itemView.findViewById<AvatarImageView>(R.id.ivAvatar))
        }
    }

    /**
     * 设置账号名字
     */
    fun setAccountName(AccountName: String) {
        itemView.findViewById<TextView>(R.id.tvAccountName).text = AccountName
    }

    /**
     * 设定性别
     */
    fun setSex(accountSex: String) {
        // An empty gender shows the please_choose prompt instead.
        itemView.findViewById<TextView>(R.id.tvSex).text = if (TextUtils.isEmpty(accountSex))
            itemView.context.resources.getString(R.string.please_choose) else accountSex
    }

    /**
     * 设置身份证号
     */
    fun setIdCardNumber(idCardNumber: String) {
        // An empty ID number shows the fill_in_please prompt.
        itemView.findViewById<TextView>(R.id.tvIdCard).text = if (TextUtils.isEmpty(idCardNumber))
            itemView.context.resources.getString(R.string.fill_in_please) else idCardNumber
    }

    /**
     * 设置学号
     */
    fun setStudentNumber(studentNumber: String) {
        // An empty school number shows the same fill_in_please prompt.
        itemView.findViewById<TextView>(R.id.tvStudentNumber).text = if (TextUtils.isEmpty(studentNumber))
            itemView.context.resources.getString(R.string.fill_in_please) else studentNumber
    }

    /**
     * 设置家庭住址
     */
    fun setAddress(address: String) {
        // An empty address hides the address row and shows llLocationRight in its place;
        // tvHomeAddress is left untouched.
        if (TextUtils.isEmpty(address)) {
            itemView.findViewById<LinearLayout>(R.id.llHomeAddress).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.llLocationRight).visibility = View.VISIBLE

        } else {
            itemView.findViewById<LinearLayout>(R.id.llHomeAddress).visibility = View.VISIBLE
            itemView.findViewById<LinearLayout>(R.id.llLocationRight).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tvHomeAddress).text = address
        }
    }

    /**
     * 设置与孩子的关系
     */
    fun setRelationship(relationship: String) {
        // The avatar and mobile shown here belong to the logged-in user returned by Myself.get(),
        // not to the bound student.
        val me = Myself.get()
        ImageLoaderUtils.loadAvatar(itemView.context, me.avatar, itemView.findViewById<AvatarImageView>(R.id.iv_my_avatar))
        val mobile = me.mobile
        // For "13812345678" the result is "138****5678"; a mobile with fewer than 7 characters is
        // shown as is. An empty mobile leaves the previous text in place.
        if (mobile.length > 0) {
            // Mask the middle digits of the mobile number
            itemView.findViewById<TextView>(R.id.tv_my_mobile).text =
                if (mobile.length >= 7) me.mobile.replaceRange(3, 7, "****") else me.mobile
        }
        // An empty relation description falls back to the please_choose prompt.
        itemView.findViewById<TextView>(R.id.tvRelationship).text =
                if (TextUtils.isEmpty(relationship)) itemView.context.resources.getString(R.string.please_choose) else relationship
    }
}
