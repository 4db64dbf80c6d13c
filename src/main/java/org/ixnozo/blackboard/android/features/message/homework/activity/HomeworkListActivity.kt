/*
 * Chooses which homework list to show for the message passed in the intent. The publisher or a
 * classroom admin gets HomeworkListFragment, and everyone else gets HomeworkMemberListFragment.
 * Either one is placed in fl_container once, on a fresh start.
 */
package org.ixnozo.blackboard.android.features.message.homework.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.logic.chathelper.MessagePermissions
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.homework.fragment.HomeworkListFragment
import org.ixnozo.blackboard.android.features.message.homework.fragment.HomeworkMemberListFragment

/**
 * 作业详情：发布者与班级管理员看各状态的完成情况，成员看自己的作业
 */
class HomeworkListActivity : BaseActivity() {

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_homework_list)
        // Only a fresh start adds a fragment. After recreation the fragment restored into
        // fl_container is kept, so adding another here would stack a second copy.
        if (savedInstanceState == null) {
            // This is an unchecked cast, so a launch without this extra throws here. The start
            // method below is the launcher that supplies it.
            val message = intent.getSerializableExtra(KEY_MESSAGE) as Message
            val fragment = if (MessagePermissions.isMineOrClassroomAdmin(message)) {
                HomeworkListFragment.newInstance(message)
            } else {
                HomeworkMemberListFragment.newInstance(message)
            }
            loadRootFragment(R.id.fl_container, fragment)
        }
    }

    companion object {
        private const val KEY_MESSAGE = "message"

        @JvmStatic
        fun start(activity: Activity, message: Message) {
            activity.startActivity(Intent(activity, HomeworkListActivity::class.java).putExtra(KEY_MESSAGE, message))
        }
    }
}
