/*
 * Shows a screen with a titled back button and two entries: ll_complain opens
 * EducationLink.getReportLink() and ll_comment opens EducationLink.getCommentLink(), both in
 * BridgeWebActivity. The page is set up in onPrepareData, and each click subscription is handed to
 * addDisposable.
 */
package org.ixnozo.blackboard.android.features.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.rx.ViewClicks
import com.ixravel.logic.entity.EducationLink
import com.ixravel.core.function.Consumer
import kotlinx.android.synthetic.main.activity_education_advice.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.web.BridgeWebActivity

class EducationAdviceActivity : BaseActivity() {

    companion object {

        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, EducationAdviceActivity::class.java))
        }
    }

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        // The layout is set before titleView and the synthetic views are used below.
        setContentView(R.layout.activity_education_advice)
        titleView.setTitleText(R.string.complation_advice)
        titleView.showBackBtn().setBackBtnOnClick(object : Consumer<View> {
            override
            fun accept(view: View?) {
                finish()
            }
        })
        addDisposable(ViewClicks.setClickListener(ll_complain, Consumer<View> {
            BridgeWebActivity.open(this, EducationLink.getReportLink(), true)
        }))
        addDisposable(ViewClicks.setClickListener(ll_comment, Consumer<View> {
            BridgeWebActivity.open(this, EducationLink.getCommentLink(), true)
        }))
    }

}
