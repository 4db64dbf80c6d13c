/*
 * Shows a punch-card calendar screen for one message. start packs the Message into the intent.
 * onPrepareData inflates the layout and styles the title bar, and on first creation it reads the
 * Message back out and hands it to a calendar fragment placed in the container view.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.common.module.facade.base.ui.BaseActivity
import com.common.module.skin.SkinResources
import com.ixravel.core.function.Consumer
import com.ixravel.logic.model.Message

import kotlinx.android.synthetic.main.activity_punch_card_calender.*

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.fragment.PunchCardCalendarFragment

class PunchCardCalendarActivity : BaseActivity() {

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_punch_card_calender)
        // The title colour is looked up through the skin resources, so it follows the active skin.
        titleView.setTitleColor(SkinResources.getInstance().getColor2(R.color.com_title_color))
        titleView.setTitleText(R.string.punch_personal_detail_calendar_title)
        titleView.showBackBtn().setBackBtnOnClick(Consumer<View> { finish() })

        // fragment
        if (savedInstanceState == null) {
            // Requires the Message that start put under EXTRA_MESSAGE; without it this non-null
            // cast throws.
            val message = intent.getSerializableExtra(EXTRA_MESSAGE) as Message
            val fragment = PunchCardCalendarFragment.create(message)
            supportFragmentManager.beginTransaction()
                    .add(skin.support.design.R.id.container, fragment, PunchCardCalendarFragment::class.java.simpleName)
                    .commit()
        }
    }

    companion object Launcher {
        private const val EXTRA_MESSAGE: String = "MESSAGE"

        fun start(activity: Activity, message: Message) {
            val intent = Intent(activity, PunchCardCalendarActivity::class.java)
            intent.putExtra(EXTRA_MESSAGE, message)
            activity.startActivity(intent)
        }
    }
}
