/*
 * Shows the punch-card ranking for one punch card. onPrepareData sets up a skinned title bar with
 * a back button, and on first creation it reads the punch-card id string from the intent and
 * passes it to the ranking fragment added into the container.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.activity

import android.os.Bundle
import android.view.View

import com.common.module.facade.base.ui.BaseActivity
import com.common.module.skin.SkinResources
import com.ixravel.core.function.Consumer

import kotlinx.android.synthetic.main.activity_punch_card_ranking.*

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.fragment.PunchCardRankingFragment

class PunchCardRankingActivity : BaseActivity() {

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_punch_card_ranking)
        titleView.setTitleColor(SkinResources.getInstance().getColor2(R.color.com_title_color))
        titleView.setTitleText(R.string.punch_personal_detail_calendar_title)
        titleView.showBackBtn().setBackBtnOnClick(Consumer<View> { finish() })

        // fragment
        if (savedInstanceState == null) {
            // Read under EXTRA_PUNCH_CARD_ID; getStringExtra yields null when the intent has no
            // such extra, and that value goes to the fragment unchanged.
            val punchCardId = intent.getStringExtra(EXTRA_PUNCH_CARD_ID)
            val fragment = PunchCardRankingFragment.newInstance(punchCardId)
            supportFragmentManager.beginTransaction()
                    .add(skin.support.design.R.id.container, fragment, PunchCardRankingFragment::class.java.simpleName)
                    .commit()
        }
    }

    companion object Launcher {
        /** 打卡id */
        private const val EXTRA_PUNCH_CARD_ID: String = "PUNCH_CARD_ID"

    }
}
