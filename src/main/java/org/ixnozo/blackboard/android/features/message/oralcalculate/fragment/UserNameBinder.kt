/*
 * Fills each row of a UserListDialog with the user's display name as shortened by
 * ContentUtils.abbreviate.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.fragment

import android.widget.TextView

import com.ixravel.logic.model.User

import org.ixnozo.blackboard.android.ui.dialog.UserListDialog
import org.ixnozo.blackboard.android.utils.ContentUtils

/**
 * 用户名称绑定器
 */
class UserNameBinder : UserListDialog.UserBinder<User> {

    override fun bindItem(view: TextView, t: User) {
        val nameText = ContentUtils.abbreviate(t.displayName)
        view.text = nameText
    }
}
