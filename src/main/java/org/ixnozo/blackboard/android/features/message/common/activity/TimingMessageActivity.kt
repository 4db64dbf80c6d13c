/*
 * Shows TimingMessageFragment under a title bar. launch starts the screen from any Context, and
 * onCreate inflates the layout, sets up the title bar, then adds the fragment.
 */
package org.ixnozo.blackboard.android.features.message.common.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.core.function.Consumer
import kotlinx.android.synthetic.main.activity_punch_result2.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.fragment.TimingMessageFragment

class TimingMessageActivity : BaseActivity() {

    companion object Launcher {
        fun launch(context: Context) {
            val intent = Intent(context, TimingMessageActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_punch_result2)
        setupTitleView()
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the copy added under the TimingMsgFragment tag, so adding it again would stack
        // a second fragment.
        if (savedInstanceState == null) {
            val fragment = TimingMessageFragment.newInstance()
            supportFragmentManager
                .beginTransaction()
                .add(R.id.container, fragment, "TimingMsgFragment")
                .commit()
        }
    }

    private fun setupTitleView() {
        titleView.setTitleText(R.string.top_message_timed_transmission)
        // The back button only closes this activity.
        titleView.showBackBtn().setBackBtnOnClick(object : Consumer<View> {
            override fun accept(t: View?) {
                finish()
            }
        })
    }
}
