/*
 * Shows a centered dialog with invite text that the user can copy. Copying puts the tv_content
 * text on the clipboard, shows a toast and dismisses the dialog. It then opens the app that
 * matches the share platform given at construction. Cancel only dismisses.
 */
package org.ixnozo.blackboard.android.ui.dialog

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import cn.ixravel.onekeyshare.SharePlatform
import com.common.module.view.ToastHelper
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.ClipboardUtils
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.ScreenUtils

class MemberInviteDialog(context: Context, private val platform: SharePlatform) : AlertDialog(context, R.style.generalDialogStyle), View.OnClickListener {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.dialog_class_member_invite)
    setupWindow()
  }

  private fun setupWindow() {
    // Edits the window's attribute object in place, then assigns it back so the window applies the
    // full screen width and centered gravity.
    window.attributes.apply {
      width = ScreenUtils.getScreenWidth(context)
      gravity = Gravity.CENTER
    }.also {
      window.attributes = it
    }

    findViewById<TextView>(R.id.tv_copy).setOnClickListener(this)
    findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
  }

  override fun onClick(v: View) {
    when (v.id) {
      R.id.tv_cancel -> dismiss()

      R.id.tv_copy -> {
        ClipboardUtils.copyToClipboard(context, findViewById<TextView>(R.id.tv_content).text.toString())
        ToastHelper.show(R.string.message_copy_successful)
        dismiss()

        // Both WeChat platforms open WeChat and QQ opens QQ; any other platform stops after the
        // copy.
        when (platform) {
          SharePlatform.WECHAT, SharePlatform.WECHAT_MOMENTS -> ContentUtils.openWechat()

          SharePlatform.QQ -> ContentUtils.openQq()

          else -> {}
        }
      }
    }
  }
}
