/*
 * Shows the app's about screen: the installed version, a newer version when one is flagged as
 * available, and entries for updating, rating in a market, sharing, an intro web page and a
 * WebView pool switch. Upgrade state is read once in onCreate and captured by the click handler,
 * so later changes are not seen until the screen is recreated. The share entry builds a bottom
 * dialog holding a OneKeyShareView whose selection listener sends the link and closes the dialog.
 * The companion's launch opens this screen from another activity.
 */
package org.ixnozo.blackboard.android.features.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView

import cn.ixravel.onekeyshare.SharePlatform
import cn.ixravel.onekeyshare.ShareLauncher
import cn.ixravel.onekeyshare.params.ShareImage

import com.baidu.mobstat.StatService
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.view.ToastUtils
import com.ixravel.commons.DeviceDependence
import com.ixravel.core.function.Consumer
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.facade.MiscFacade

import kotlinx.android.synthetic.main.activity_about_app.*

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.main.app.AppUpdateChecker
import org.ixnozo.blackboard.android.features.web.BridgeWebActivity
import org.ixnozo.blackboard.android.features.web.pool.WebViewPool
import org.ixnozo.blackboard.android.support.share.OneKeyShareView
import org.ixnozo.blackboard.android.support.share.ShareBean
import org.ixnozo.blackboard.android.support.share.ShareHelper
import org.ixnozo.blackboard.android.utils.AppPreferences
import org.ixnozo.blackboard.android.utils.AppUtils
import org.ixnozo.blackboard.android.utils.ContentUtils

class AboutAppActivity : BaseActivity() {

    /**
     * Holds the update checker created by the latest version click, so it stays referenced while
     * its check runs; each click replaces it.
     */
    private var updateDialog: AppUpdateChecker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_app)

        title_view.setTitleText(R.string.about_app)
        title_view.showBackBtn().setBackBtnOnClick(object : Consumer<View> {
            override fun accept(view: View?) {
                finish()
            }
        })

        tv_current_version.text = AppUtils.getVersionName(this)

        val upgradedAppVersion = MiscFacade.get().upgradedAppVersion
        val isUpgradeAvailable = MiscFacade.get().isUpgradeAvailable
        // The new version row only gets its text and visibility when an upgrade is flagged;
        // otherwise it keeps its layout state.
        if (isUpgradeAvailable) {
            tv_new_version.visibility = View.VISIBLE
            tv_new_version.text = upgradedAppVersion.versionName
        }
        ll_new_version.setOnClickListener {
            EventDispatcher.onViewClick(it)
            // Both conditions are required, so a null version shows the latest version toast even
            // when an upgrade is flagged.
            if (upgradedAppVersion != null && isUpgradeAvailable) {
                updateDialog = AppUpdateChecker(this, upgradedAppVersion, true)
                updateDialog?.checkUpdate()
            } else {
                ToastUtils.show(R.string.me_latest_version_tips)
            }
        }
        ll_encourage_app.setOnClickListener {
            EventDispatcher.onViewClick(it)
            ContentUtils.openMarketOrWeb(this)
        }
        ll_share_app.setOnClickListener {
            EventDispatcher.onViewClick(it)
            showSharePopup()
        }
        ll_understand_app_in_seconds.setOnClickListener {
            EventDispatcher.onViewClick(it)
            StatService.onEvent(this, "me_aboutxhb_clk_xhbpreview", resources.getString(R.string.me_aboutxhb_clk_xhbpreview))
            // Read at click time, so the URL comes from whatever server config is current then.
            val helloUrl = DeviceDependence.current.serverConfig.quickFigureOutUrl
            BridgeWebActivity.open(this, helloUrl)
        }

        val appPreferences = AppPreferences.getInstance(this)
        val isWebviewPoolSetting = appPreferences.isWebviewPoolSetting
        // The stored value is applied before the listener is attached, so restoring the switch
        // neither writes the preference back nor clears the pool.
        webViewPoolSetting.isChecked = isWebviewPoolSetting
        webViewPoolSetting.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                EventDispatcher.onCheckedChange(this, buttonView, isChecked)
                val appPreferences = AppPreferences.getInstance(this@AboutAppActivity)
                appPreferences.setWebviewPoolSetting(isChecked)
                // Turning the pool off also empties it; turning it on only stores the flag.
                if (!isChecked) {
                    WebViewPool.clear()
                }
            }
        })
    }

    private fun showSharePopup() {
        val bottomPopup = ContentUtils.createBottomDialog(this)
        val oneKeyShareView = OneKeyShareView(this)
        val title = resources.getString(R.string.share_record_to)
        oneKeyShareView.shareTitle = title
        // Offers the four listed platforms in the order given.
        val platforms = ShareHelper.buildShareItems(this,
                SharePlatform.WECHAT,
                SharePlatform.WECHAT_MOMENTS,
                SharePlatform.QQ,
                SharePlatform.QQ_ZONE)
        oneKeyShareView.addDefaultAndShareBeans(platforms)
        oneKeyShareView.popupWindow = bottomPopup
        oneKeyShareView.setOnShareViewListener(object : OneKeyShareView.ShareViewListener {
            override fun onShareBeanSelected(bean: ShareBean) {
                val inputContent = resources.getString(R.string.app_slogan)
                val title = resources.getString(R.string.app_slogan_1)
                // Shares the download link with the slogan strings as body and title and a fixed
                // logo image, then dismisses the dialog so each pick shares once.
                ShareLauncher.shareLink(this@AboutAppActivity, bean.platform, downloadAppUrl, inputContent, title, ShareImage(url = "https://share.example/Public/images/app_logo.png"))
                bottomPopup.dismiss()
            }

            override fun onShareButtonClicked(bottomTab: TextView) {
            }
        })
        // The content view is set before showAtBottom, so the dialog opens with the share view
        // already in it.
        bottomPopup.contentView = oneKeyShareView
        bottomPopup.showAtBottom(this)
    }

    companion object {

        /**
         * Read once, when the class is initialized, so every share in the process uses the
         * download URL from the server config current at that moment.
         */
        private val downloadAppUrl = DeviceDependence.current.serverConfig.downloadAppUrl

        @JvmStatic
        fun launch(activity: Activity) {
            val intent = Intent(activity, AboutAppActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
