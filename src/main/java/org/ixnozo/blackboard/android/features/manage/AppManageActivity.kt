package org.ixnozo.blackboard.android.features.manage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.common.module.facade.base.ui.BaseActivity

class AppManageActivity : BaseActivity() {

  /**
   * Launches with no extras, so the screen needs no arguments.
   */
  companion object {
    fun launch(context: Context) {
      val i = Intent(context, AppManageActivity::class.java)
      context.startActivity(i)
    }
  }

  override fun onPrepareData(saveState: Bundle?) {
    super.onPrepareData(saveState)
    // A generated id gives the fragment a container without a layout file.
    val container = FrameLayout(this).apply {
      id = View.generateViewId()
    }
    setContentView(container)

    // The fragment is added on every call, including recreation with saved state.
    supportFragmentManager.beginTransaction()
        .replace(container.id, MyAppsFragment.newInstance(), "MyAppsFragment")
        .commit()
  }
}
