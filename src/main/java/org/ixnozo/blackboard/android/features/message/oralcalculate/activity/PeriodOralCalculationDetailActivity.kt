/*
 * Hosts one fragment for a periodic oral-calculation message, chosen by the viewer's role:
 * classroom admins get the teacher fragment, and everyone else gets the member fragment. The
 * message arrives from launch as a serializable intent extra. A message without oral-calculation
 * data closes the screen at once. Activity results are forwarded to the hosted fragment.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.logic.chathelper.MessagePermissions
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.fragment.OralCalculationMemberFragment
import org.ixnozo.blackboard.android.features.message.oralcalculate.fragment.PeriodOralCalculationTeacherFragment

class PeriodOralCalculationDetailActivity : BaseActivity() {
    companion object {
        fun launch (activity : Context,message: Message){
            val intent = Intent(activity,PeriodOralCalculationDetailActivity::class.java)
            intent.putExtra("message",message)
            activity.startActivity(intent)
        }
    }

    // activity主要用在fragment的显示
    private var fragment : Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.container)
        // This requires the extra set by launch, because a null value fails this non-null cast.
        val message = intent.getSerializableExtra("message") as Message

        if (message.oralCalculation == null){
            finish()
            return
        }

        val isAdmin = MessagePermissions.isClassroomAdmin(message)

        // The tag is also used to find the same fragment again after the activity is recreated, so
        // it must follow the same role check.
        val tag = if (isAdmin) "PeriodOralCalculationTeacherFragment" else "OralCalculateMemberFragment"

        if (savedInstanceState == null){
            fragment = if (isAdmin)
                PeriodOralCalculationTeacherFragment.newInstance(message)
            else
                OralCalculationMemberFragment.create(message)
            supportFragmentManager.beginTransaction().apply {
                add(R.id.container,fragment!!, tag)
                commit()
            }
        } else {
            // On recreation the fragment manager has already restored the fragment, so it is
            // looked up here rather than added again, which would stack a second copy in the
            // container.
            fragment = supportFragmentManager.findFragmentByTag(tag)
       }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the two known fragment types receive the result. If the tag lookup found nothing,
        // fragment stays null and the result is dropped.
        fragment?.let {
            if (it is PeriodOralCalculationTeacherFragment){
                it.onActivityResult(requestCode, resultCode, data)
            } else if (it is OralCalculationMemberFragment){
                it.onActivityResult(requestCode, resultCode, data)
            }
        }
    }
}
