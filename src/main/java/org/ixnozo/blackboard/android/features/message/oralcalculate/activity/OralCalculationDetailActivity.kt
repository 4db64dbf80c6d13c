/*
 * Opens the detail of an oral calculation message in either a teacher or a member view. start
 * passes the Message and a flag to hide message actions, and onCreate finishes at once when the
 * message has no oralCalculation. Otherwise MessagePermissions.isClassroomAdmin picks the role. On
 * a fresh start the matching fragment is added under a role-specific tag, and after recreation it
 * is found again by that tag, so currentFragment is set either way. An EntranceGuide built over
 * vs_guide is shown on each resume and fed every touch, and activity results are forwarded to the
 * current fragment.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import androidx.fragment.app.Fragment
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.logic.chathelper.MessagePermissions
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.fragment.OralCalculationMemberFragment
import org.ixnozo.blackboard.android.features.message.oralcalculate.fragment.OralCalculationTeacherFragment
import org.ixnozo.blackboard.android.features.message.oralcalculate.support.EntranceGuide

class OralCalculationDetailActivity : BaseActivity() {

    companion object {


        fun start(activity: Context, message: Message, hideMsgAction: Boolean = false) {
            Intent(activity, OralCalculationDetailActivity::class.java).also {
                it.putExtra("message", message)
                it.putExtra("KEY_HIDE_MSG_ACTION", hideMsgAction)
            }.let {
                activity.startActivity(it)
            }
        }

    }

    private var currentFragment: Fragment? = null

    // 口算入口指引
    private lateinit var manager: EntranceGuide

    private var hideMsgAction:Boolean = false
    override fun onResume() {
        super.onResume()
        manager.showEntrance()
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Every touch first goes to the guide's gesture detector, then through normal dispatch.
        manager.gestureDetector.onTouchEvent(event)
        super.dispatchTouchEvent(event)
        return false
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.container)
        val message: Message = intent.getSerializableExtra("message") as Message
        hideMsgAction = intent.getBooleanExtra("KEY_HIDE_MSG_ACTION",false)
        if (message.oralCalculation == null) {
            finish()
            return
        }
        // The role is recomputed from the intent's message on every creation, so the tag below
        // matches the fragment added before recreation.
        val isTeacher: Boolean = MessagePermissions.isClassroomAdmin(message)
        manager = EntranceGuide(this, findViewById(R.id.vs_guide))
        val fragmentTag = if (isTeacher) "OralCalculateTeacherFragment" else "OralCalculateMemberFragment"
        // On recreation the fragment manager restores the earlier fragment, so adding another here
        // would leave two in the container.
        if (savedInstanceState == null) {
            currentFragment = if (isTeacher) {
                OralCalculationTeacherFragment.newInstance(message,hideMsgAction)
            } else {
                OralCalculationMemberFragment.create(message)
            }
            supportFragmentManager.beginTransaction()
                .add(R.id.container, currentFragment!!, fragmentTag)
                .commit()
        } else {
            currentFragment = supportFragmentManager.findFragmentByTag(fragmentTag)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded only to a teacher or member fragment; any other or null
        // currentFragment receives nothing.
        if (currentFragment is OralCalculationTeacherFragment) {
            (currentFragment as OralCalculationTeacherFragment).onActivityResult(requestCode, resultCode, data)
        } else if (currentFragment is OralCalculationMemberFragment) {
            (currentFragment as OralCalculationMemberFragment).onActivityResult(requestCode, resultCode, data)
        }
    }
}
