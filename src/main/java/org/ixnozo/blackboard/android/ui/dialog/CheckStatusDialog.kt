/*
 * Shows a bottom-sheet dialog where the user chooses between needing a check and not needing one,
 * then confirms. needCheck starts from the constructor value and is changed by the two row click
 * handlers. It is passed to callback only when the commit button is pressed. Optional
 * accessibility descriptions come from string resource ids in keyList.
 */
package org.ixnozo.blackboard.android.ui.dialog

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.ContentUtils

class CheckStatusDialog(context: Context, private var needCheck: Boolean, private val keyList: ArrayList<Int>) : AlertDialog(context, R.style.generalDialogStyle) {
  var callback: ((needCheck: Boolean) -> Unit)? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.dialog_class_invate_check)

    window?.let {
      it.setWindowAnimations(R.style.DialogAnimStyle)
      val params = it.attributes
      // Stretches the window to the app's screen width and pins it to the bottom, so the dialog
      // appears as a sheet.
      params.width = ContentUtils.getScreenWidthOfApp()
      params.gravity = Gravity.BOTTOM
      it.attributes = params
    }


    bindListeners()
    bindDescriptions()
  }

  private fun bindListeners() {
    findViewById<CheckBox>(R.id.cb_need_check).isChecked = needCheck

    findViewById<CheckBox>(R.id.cb_not_check).isChecked = !needCheck

    findViewById<TextView>(R.id.tv_cancel).setOnClickListener { this@CheckStatusDialog.dismiss() }
    // The two rows act as a radio pair: each click sets needCheck, ticks its own box and clears
    // the other.
    findViewById<RelativeLayout>(R.id.rl_no_check).setOnClickListener {
      needCheck = false
      findViewById<CheckBox>(R.id.cb_not_check).isChecked = true
      findViewById<CheckBox>(R.id.cb_need_check).isChecked = false
    }
    findViewById<LinearLayout>(R.id.ll_need_check).setOnClickListener {
      needCheck = true
      findViewById<CheckBox>(R.id.cb_not_check).isChecked = false
      findViewById<CheckBox>(R.id.cb_need_check).isChecked = true
    }
    // Cancel never reports a choice; only commit passes the current needCheck to callback, which
    // may be null, and then closes the dialog.
    findViewById<TextView>(R.id.tv_commit).setOnClickListener {
      callback?.run { this(needCheck) }
      dismiss()
    }
  }

  private fun bindDescriptions() {
    // Needs at least four ids, read in the order cancel, commit, no-check row, need-check row.
    // With three or fewer ids, no description is set, and ids beyond the fourth are ignored.
    if (keyList.size < 4) {
      return
    }

    findViewById<TextView>(R.id.tv_cancel).contentDescription = context.getString(keyList[0])
    findViewById<TextView>(R.id.tv_commit).contentDescription = context.getString(keyList[1])
    findViewById<RelativeLayout>(R.id.rl_no_check).contentDescription = context.getString(keyList[2])
    findViewById<LinearLayout>(R.id.ll_need_check).contentDescription = context.getString(keyList[3])
  }
}
