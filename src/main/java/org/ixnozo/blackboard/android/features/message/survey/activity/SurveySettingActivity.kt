/*
 * Lets the user view and change a survey message's deadline. The message comes from the intent,
 * and its surveyV2 expiredTime is shown as yyyy-MM-dd HH:mm, or as the no-limit text when it is
 * not positive. Tapping the end-time row opens a bottom dialog with a time selector: Cancel sends
 * 0 and Save sends the chosen future time. updateExpiredTime checks the value and calls
 * MessageFacade.modifySurveyExpiry. On a reply it updates the label, the held message and the
 * activity result, so a caller that used startActivityForResult gets the changed message back.
 */
package org.ixnozo.blackboard.android.features.message.survey.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.view.ToastHelper
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener.ValueListenerBase
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.ui.widget.PublicTimerSelectorView
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.StringHelper
import java.util.Calendar
import java.util.Date

class SurveySettingActivity : BaseActivity() {
    /**
     * Set in onPrepareData. updateExpiredTime changes its surveyV2 in place and returns it as the
     * activity result.
     */
    private var message: Message? = null

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.survey_setting_activity)
        message = intent.getSerializableExtra("message") as Message
        initViews()
    }

    private fun initViews() {
        this.findViewById<TitleView>(R.id.title_view).apply {
            setTitleText(R.string.survey_settings)
            showBackBtn().setBackBtnOnClick(Consumer<View> { this@SurveySettingActivity.finish() })
        }
        refreshEndTime()
        findViewById<RelativeLayout>(R.id.rl_chat_end_time).setOnClickListener { v ->
            EventDispatcher.onViewClick(v)
            showTimerPopup()
        }
    }

    private fun refreshEndTime() {
        // A missing message, a missing survey or a zero time all fall to 0, which shows the
        // no-limit text.
        val currentTimeMillis = message?.surveyV2?.expiredTime ?: 0L
        if (currentTimeMillis > 0) {
            findViewById<TextView>(R.id.tv_chat_end_time).text = (DateUtils.formatDate(Date(currentTimeMillis), "yyyy-MM-dd HH:mm"))
        } else {
            findViewById<TextView>(R.id.tv_chat_end_time).setText(R.string.no_limit_time)
        }
    }

    private fun showTimerPopup() {
        val context: Activity = this@SurveySettingActivity
        val roundedWrapPopupWindow = ContentUtils.createBottomDialog(context)
        val noLimitTimeStr = MainApplication.getAppInstance().getString(R.string.no_limit_time)
        val created = PublicTimerSelectorView(this)
        created.setInitSelection(true, 0, Calendar.getInstance().get(Calendar.HOUR_OF_DAY))
        created.setLeftTime(noLimitTimeStr)
        created.setTitle(MainApplication.getAppInstance().getString(R.string.msg_add_time_send))
        created.setViewType(1)
        // Cancel clears the deadline
        created.getTvCancel().setOnClickListener { v ->
            EventDispatcher.onViewClick(v)
            this@SurveySettingActivity.updateExpiredTime(0)
            roundedWrapPopupWindow.dismiss()
        }
        created.getTvSave().setOnClickListener { v ->
            EventDispatcher.onViewClick(v)
            val dateStr = created.getFormattedTime()
            // The parsed selection is checked against the current time. A past choice, such as an
            // hour earlier today, keeps the dialog open and only shows the timing error.
            if (StringHelper.parseDateText(dateStr) >= System.currentTimeMillis()) {
                roundedWrapPopupWindow.dismiss()
                this@SurveySettingActivity.updateExpiredTime(StringHelper.parseDateText(dateStr))
            } else {
                ToastHelper.ToastUtils.show(R.string.timing_error)
            }
        }
        roundedWrapPopupWindow.setContentView(created)
        roundedWrapPopupWindow.showAtBottom(context)
    }

    private fun updateExpiredTime(expiredTime: Long) {
        // A value of 0 means no limit and passes this check. A positive time that is already past
        // is rejected here, before any network call.
        if (expiredTime > 0 && expiredTime < System.currentTimeMillis()) {
            ToastHelper.ToastUtils.show(R.string.timing_error)
            return
        }
        MessageFacade.getInstance().modifySurveyExpiry(message?.id ?: "", message?.surveyV2?.id ?: "", expiredTime).subscribe(object : ValueListenerBase<BooleanResponse>() {
            override fun onValue(booleanResponse: BooleanResponse?) {
                booleanResponse as BooleanResponse?
                if (expiredTime > 0) {
                    // The label uses the value that was sent, not anything read from the response.
                    findViewById<TextView>(R.id.tv_chat_end_time).setText(DateUtils.formatDate(Date(expiredTime), "yyyy-MM-dd HH:mm"))
                } else {
                    findViewById<TextView>(R.id.tv_chat_end_time).setText(getString(R.string.no_limit_time))
                }
                ToastHelper.ToastUtils.show(R.string.update_success)
                val message1 = message
                // This writes into the same Message object that refreshEndTime reads.
                message1?.surveyV2?.expiredTime = expiredTime
                // Hand the updated message back to the caller
                val intent = Intent()
                intent.putExtra("message", message1)
                // -1 is Activity.RESULT_OK. The result is set without finishing, so the caller
                // receives it when the user later leaves through the back button.
                setResult(-1, intent)
            }
        })
    }

    companion object Launcher {
        fun start(fragment: Fragment, message: Message, i: Int) {
            val intent = Intent(fragment.context, SurveySettingActivity::class.java)
            intent.putExtra("message", message)
            // A positive request code starts the activity for a result, so the fragment gets the
            // edited message in onActivityResult. Otherwise no result comes back.
            if (i > 0) {
                fragment.startActivityForResult(intent, i)
            } else {
                fragment.startActivity(intent)
            }
        }
    }
}
