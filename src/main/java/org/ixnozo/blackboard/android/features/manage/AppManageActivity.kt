/*
 * Hosts MyAppsFragment in a FrameLayout built in code. The frame's id is kept in the saved state,
 * so a recreated activity rebuilds the frame with that same id and the restored fragment can
 * reattach to it.
 */
package org.ixnozo.blackboard.android.features.manage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.common.module.facade.base.ui.BaseActivity

class AppManageActivity : BaseActivity() {

  companion object {
    fun launch(context: Context) {
      val i = Intent(context, AppManageActivity::class.java)
      context.startActivity(i)
    }
  }

  /**
   * The container has no XML id, so this value must be saved to stay stable across recreation.
   */
  private var containerId = View.NO_ID

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putInt("container_id", containerId)
  }

  override fun onPrepareData(saveState: Bundle?) {
    super.onPrepareData(saveState)
    val container = FrameLayout(this).apply {
      // Both missing saved state and a saved NO_ID fall back to a freshly generated id.
      id = saveState?.getInt("container_id", View.NO_ID)?.takeIf { it != View.NO_ID }
          ?: View.generateViewId()
    }
    containerId = container.id
    setContentView(container)

    // The fragment is added only when none was restored with saved state.
    if (supportFragmentManager.findFragmentByTag("MyAppsFragment") == null) {
      supportFragmentManager.beginTransaction()
          .add(container.id, MyAppsFragment.newInstance(), "MyAppsFragment")
          .commit()
    }
  }
}
