package org.ixnozo.blackboard.android.features.manage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.common.module.facade.base.ui.BaseActivity

class ManageMyAppsActivity : BaseActivity() {

  /**
   * Starts the editing screen with no extras; the fragment needs no arguments.
   */
  companion object {
    fun launch(context: Context) {
      val i = Intent(context, ManageMyAppsActivity::class.java)
      context.startActivity(i)
    }
  }

  override fun onPrepareData(saveState: Bundle?) {
    super.onPrepareData(saveState)

    // The frame gets a generated id so the fragment transaction can target it.
    val container = FrameLayout(this).apply {
      id = View.generateViewId()
    }
    setContentView(container)

    // Runs on every call, also after recreation with saved state.
    supportFragmentManager.beginTransaction()
        .replace(container.id, ManageMyAppsFragment.newInstance(), "ManageMyAppsFragment")
        .commit()
  }
}
