/*
 * Puts up a screen that starts and stops speech recognition through AsrManager and shows the
 * outcome in one text view. Results appear one alternative per line, and errors show the
 * description text. Volume updates are ignored. Any recognition still running is cancelled when
 * the screen is destroyed.
 */
package org.ixnozo.blackboard.android.support.asr

import android.os.Bundle
import android.view.View
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.rx.ViewClicks
import com.ixravel.core.function.Consumer
import kotlinx.android.synthetic.main.activity_asr_display.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.support.asr.listener.AsrListener

/**
 * Test page of the hidden settings rows: speaks into AsrManager and shows what the engine
 * recognised, or its error message.
 */
class AsrDisplayActivity : BaseActivity() {

    private val listener = object : AsrListener {
        override fun onResults(results: Array<String>, recogResult: RecogResult) {
            // Each recognised alternative gets its own line, in the order the engine gave them.
            tv_asr_result.text = results.joinToString("\n")
        }

        override fun onVolumeChanged(db: Int, sample: Int) {
        }

        override fun onError(type: Int, code: Int, descMessage: String, recogResult: RecogResult?) {
            tv_asr_result.text = descMessage
        }
    }

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_asr_display)
        titleView.setTitleText(R.string.asr_display_title)
        titleView.showBackBtn().setBackBtnOnClick(object : Consumer<View> {
            override fun accept(view: View?) {
                finish()
            }
        })
        addDisposable(ViewClicks.setClickListener(tv_asr_start, Consumer<View> {
            // This activity is passed as the context, and the same listener instance serves every
            // start.
            AsrManager.start(this, listener = listener)
        }))
        addDisposable(ViewClicks.setClickListener(tv_asr_stop, Consumer<View> {
            AsrManager.stop()
        }))
    }

    override fun onDestroy() {
        // Cancels before the base teardown, so a recognition still running is stopped when the
        // screen closes.
        AsrManager.cancel()
        super.onDestroy()
    }
}
