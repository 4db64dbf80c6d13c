/*
 * Hosts one SurveyDetailFragment that shows the survey message passed in the intent under the key
 * "message". Launcher.start builds that intent. onPrepareData inflates the container layout and
 * adds the fragment. Activity results that arrive here are forwarded to the fragment instance this
 * activity holds.
 */
package org.ixnozo.blackboard.android.features.message.survey.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.survey.fragment.SurveyDetailFragment

class SurveyDetailActivity : BaseActivity() {
    private var fragment: SurveyDetailFragment? = null

    override fun onPrepareData(bundle: Bundle?) {
        super.onPrepareData(bundle)
        setContentView(R.layout.container)
        // The fragment is added only on first creation. After a recreation the fragment manager
        // restores it, so adding it again would put a second copy in the container.
        if (bundle == null) {
            val message = intent.getSerializableExtra("message") as Message
            this.fragment = SurveyDetailFragment.newInstance(message)
            supportFragmentManager.beginTransaction().add(skin.support.design.R.id.container, this.fragment!!, "SurveyDetailFragment").commit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        fragment?.onActivityResult(requestCode, resultCode, data)
    }

    companion object Launcher {
        fun start(activity: Activity, message: Message) {
            val intent = Intent(activity, SurveyDetailActivity::class.java)
            intent.putExtra("message", message)
            activity.startActivity(intent)
        }
    }
}
