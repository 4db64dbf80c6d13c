/*
 * Message notification settings screen. It shows the device brand and two checkboxes that mirror
 * the voice and vibration flags stored in `AppPreferences`, plus a row that opens the system
 * notification settings. After setting up the views, it requests a brand-specific notice guide
 * from `MiscFacade`. The "set notification way" row gets a click handler only when a non-null
 * guide response arrives. The subscription is registered with the activity's disposables.
 */
package org.ixnozo.blackboard.android.features.user.activity

import android.os.Build
import android.os.Bundle
import com.common.module.helper.NotificationHelper
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.facade.MiscFacade
import com.ixravel.logic.http.response.OpenNoticeGuideResponse
import kotlinx.android.synthetic.main.activity_msg_notice.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.AppPreferences
import org.ixnozo.blackboard.android.utils.LinkUtils

class MsgNoticeActivity : BaseActivity() {
    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        // The layout must be set before `initViews`, because the synthetic view references are
        // looked up in this content view.
        setContentView(R.layout.activity_msg_notice)
        initViews()


        loadNoticeGuide()

    }

    private fun initViews() {

        title_view.setTitleText(R.string.msg_notice)

        title_view.showBackBtn().setBackBtnOnClick(Consumer {
            finish()
        })
        tv_brand.text = String.format(getString(R.string.me_setting_brand), Build.BRAND)

        val isVoice = AppPreferences.getInstance(this).isVoice
        val isShock = AppPreferences.getInstance(this).isShock

        // Only click listeners, not check-change listeners, are attached, so these initial
        // assignments never write back to preferences.
        cb_setting_voice.isChecked = isVoice
        cb_setting_shock.isChecked = isShock

        cb_setting_voice.setOnClickListener {
            EventDispatcher.onViewClick(it)
            // A `CheckBox` toggles itself before its click listener runs, so `isChecked` already
            // holds the new state that gets saved.
            if (cb_setting_voice.isChecked) {
                AppPreferences.getInstance(this).setVoice(true)
            } else {
                AppPreferences.getInstance(this).setVoice(false)
            }
        }
        cb_setting_shock.setOnClickListener {
            EventDispatcher.onViewClick(it)
            if (cb_setting_shock.isChecked) {
                AppPreferences.getInstance(this).setShock(true)
            } else {
                AppPreferences.getInstance(this).setShock(false)
            }
        }

        ll_open_notification.setOnClickListener {

            EventDispatcher.onViewClick(it)

            NotificationHelper.openNotificationSettings(this@MsgNoticeActivity)

        }
    }

    private fun loadNoticeGuide() {
        // The brand is sent lowercased, for example "Xiaomi" becomes "xiaomi", using the default
        // locale's case rules.
        val brandLow = Build.BRAND.toLowerCase()
        val disposable = MiscFacade.getInstance().authorizeNotice(brandLow).subscribe(object : ValueListener.Base<OpenNoticeGuideResponse>() {
            override fun onValue(value: OpenNoticeGuideResponse?) {
                onGuideResponse(value as OpenNoticeGuideResponse?)
            }

            fun onGuideResponse(resp: OpenNoticeGuideResponse?) {
                // A null response leaves the row without a click handler, so tapping it does
                // nothing.
                if (resp != null) {
                    ll_set_notification_way.setOnClickListener {
                        EventDispatcher.onViewClick(it)
                        LinkUtils.openLink(this@MsgNoticeActivity, resp.url)
                    }
                }
            }
        })
        this@MsgNoticeActivity.addDisposable(disposable)
    }
}
