/*
 * Displays the text carried in the QRCODE_TEXT extra and lets the user copy it to the clipboard,
 * confirmed by a toast.
 */
package org.ixnozo.blackboard.android.support.scan

import android.content.Context
import android.os.Bundle
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.view.ToastHelper
import kotlinx.android.synthetic.main.activity_show_qrcode_text.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.ClipboardUtils

/**
 * 显示二维码文字的Activity
 */
class ShowQRCodeTextActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_qrcode_text)

        this.titleView.setTitleText(R.string.qrcode_title_text)
        this.titleView.showBackBtn().setBackBtnOnClick { finish() }

        // Read once here; the copy listener captures this value, so a copy always uses the text
        // shown at creation.
        val qrcodeText = intent.getStringExtra("QRCODE_TEXT")
        contentTv.text = qrcodeText
        copyTv.setOnClickListener { copyText(it.context, qrcodeText) }
    }

    /**
     * Copies through ClipboardUtils, then shows the success toast without checking any outcome of
     * the copy.
     */
    private fun copyText(context: Context, text: String) {
        ClipboardUtils.copy(context, text)
        ToastHelper.show(R.string.message_copy_successful)
    }

    companion object {
    }
}
