/*
 * Shows the confirmation screen after an exercise submission, keyed by the exercise id that start
 * puts in the intent. Both buttons finish this screen, after optionally opening the next one.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.common.module.facade.base.ui.ActivityStack
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.logic.facade.MessageFacade
import kotlinx.android.synthetic.main.activity_submit_success.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.view.click

class SubmitSuccessActivity : BaseActivity() {
    private var exerciseId: String? = null
    override fun onPrepareData(bundle: Bundle?) {
        super.onPrepareData(bundle)
        setContentView(R.layout.activity_submit_success)
        exerciseId = intent.getStringExtra(KEY_EXERCISE_ID)
        title_view.setTitleText(R.string.oral_calculate_submit_success)
        title_view.showBackBtn().setBackBtnOnClick { finish() }
        tv_back.click {
            // Opens the detail screen only when none is already on the activity stack and the
            // message for this id is found; otherwise it just finishes.
            if (ActivityStack.getInstance().findActivity(OralCalculationDetailActivity::class.java) == null) {
                val message =
                    MessageFacade.getInstance().getMessageById(exerciseId)
                if (message != null) {
                    OralCalculationDetailActivity.start(this, message)
                }
            }
            finish()
        }
        tv_continue.click {
            // Inside run, this is the exercise id. With no id, the photo screen is skipped but
            // this screen still finishes.
            exerciseId?.run { TakePhotoActivity.start(this@SubmitSuccessActivity, this) }
            finish()
        }
    }

    companion object Launcher {
        private const val KEY_EXERCISE_ID = "KEY_EXERCISE_ID"
        /**
         * 启动拍照口算结果界面
         */
        @JvmStatic
        fun start(context: Context, exerciseId: String) {
            val intent = Intent(context, SubmitSuccessActivity::class.java)
            intent.putExtra(KEY_EXERCISE_ID, exerciseId)
            context.startActivity(intent)
        }
    }
}
