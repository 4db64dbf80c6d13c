/*
 * Shows three punch mode options and returns the one tapped to the caller. Each option layout is
 * tagged with its mode, and onClick reads that tag back. It then puts the mode in a "punch_mode"
 * extra with RESULT_OK and finishes. Leaving through the back button finishes without setting a
 * result.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.core.function.Consumer
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.PunchCard
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ui.widget.TitleView

class SwitchPunchModeActivity : BaseActivity(), View.OnClickListener {

    /**
     * Filled from the launch extra, or COMMON when that extra is absent.
     */
    private var punchMode: PunchCard.PunchMode = PunchCard.PunchMode.COMMON

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)

        setContentView(R.layout.activity_switch_punch_mode)

        punchMode = intent.getSerializableExtra("punch_mode") as? PunchCard.PunchMode
            ?: PunchCard.PunchMode.COMMON


        findViewById<TitleView>(R.id.title_view).setTitleText(R.string.switch_punch_mode)
        findViewById<TitleView>(R.id.title_view).showBackBtn()
        findViewById<TitleView>(R.id.title_view).setBackBtnOnClick(Consumer { finish() })


        // Each option carries its mode as the view tag, read back in onClick
        val commonPunchLayout = findViewById<LinearLayout>(R.id.parent_common_punch)
        commonPunchLayout.tag = PunchCard.PunchMode.COMMON
        val selectionPunchLayout = findViewById<LinearLayout>(R.id.parent_selection_punch)
        selectionPunchLayout.tag = PunchCard.PunchMode.SELECT
        val blankPunchLayout = findViewById<LinearLayout>(R.id.parent_blank_punch)
        blankPunchLayout.tag = PunchCard.PunchMode.BLANK


        findViewById<LinearLayout>(R.id.parent_common_punch).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.parent_selection_punch).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.parent_blank_punch).setOnClickListener(this)
    }

    /**
     * A null view, or a view without a PunchMode tag, yields COMMON.
     */
    override fun onClick(v: View?) {
        EventDispatcher.onViewClick(v)

        val mode = v?.tag as? PunchCard.PunchMode
            ?: PunchCard.PunchMode.COMMON

        val data = Intent()
        data.putExtra("punch_mode", mode)
        // Uses the same "punch_mode" key that SendPunchActivity reads from its intent and saved
        // state.
        setResult(Activity.RESULT_OK, data)

        finish()
    }


    companion object {

        /**
         * A result comes back only when context is an Activity and requestCode is positive. Any
         * other call starts the screen plainly, and the chosen mode reaches no caller.
         */
        fun launch(context: Context, mode: PunchCard.PunchMode, requestCode: Int) {
            val intent = Intent(context, SwitchPunchModeActivity::class.java)
            intent.putExtra("punch_mode", mode)
            if (context is Activity && requestCode > 0) {
                context.startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent)
            }
        }
    }
}
