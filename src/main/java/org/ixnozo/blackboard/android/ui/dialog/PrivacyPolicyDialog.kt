/*
 * Shows a modal agreement dialog whose body is the user agreement text from MiscFacade. Back
 * presses and outside taps cannot close it. The agree and disagree buttons hand the dialog to the
 * caller's Listener instead of dismissing it. Two links open the register page constant and the
 * server-configured privacy policy URL through an ACTION_VIEW intent. After showing, the window is
 * resized relative to the display.
 */
package org.ixnozo.blackboard.android.ui.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.ixravel.commons.AppConfig
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.facade.MiscFacade
import kotlinx.android.synthetic.main.dialog_private_policy.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.model.IConstant

class PrivacyPolicyDialog(
        private val context: Context,
        private val listener: Listener?
) : AlertDialog(context, R.style.generalDialogStyle) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_private_policy)

        setupViews()
    }

    private fun setupViews() {
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        //填充内容
        tv_content.text = MiscFacade.getInstance().getUserAgreement()

        btn_privatePolicy_disagree.setOnClickListener {
            EventDispatcher.onViewClick(it)
            // The dialog is passed, not dismissed, so closing it is up to the listener; with a
            // null listener both buttons do nothing.
            listener?.onDisagree(this)
        }

        btn_privatePolicy_agree.setOnClickListener {
            EventDispatcher.onViewClick(it)
            listener?.onAgree(this)
        }

        tv_userAgreement.setOnClickListener {
            EventDispatcher.onViewClick(it)
            openUrl(IConstant.BLACKBOARD_REGISTER)
        }
        tv_privatePolicy.setOnClickListener {
            EventDispatcher.onViewClick(it)
            val config = AppConfig.instance.serverConfig()
            val url = config.getPrivacyPolicyUrl()
            openUrl(url)
        }
    }

    /**
     * If no installed app handles the intent, startActivity throws ActivityNotFoundException.
     */
    private fun openUrl(url: String) {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        context.startActivity(intent)
    }

    /**
     * Sizes the window after super.show(). For example, a 1080 by 1920 display gives 874 by 1152
     * pixels, since 1080 × 0.81 = 874.8 is truncated by toInt.
     */
    override fun show() {
        super.show()
        val window = window
        if (window != null) {
            val d = window.windowManager.defaultDisplay // 获取屏幕宽、高用
            val p = window.attributes // 获取对话框当前的参数值
            p.width = (d.width * 0.81).toInt() // 宽度设置为屏幕的0.81
            p.height = (d.height * 0.6).toInt()
            window.attributes = p
        }

    }

    interface Listener {
        fun onAgree(dialog: PrivacyPolicyDialog)
        fun onDisagree(dialog: PrivacyPolicyDialog)
    }

    companion object
}
