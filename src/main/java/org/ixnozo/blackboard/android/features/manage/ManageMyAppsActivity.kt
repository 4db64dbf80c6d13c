package org.ixnozo.blackboard.android.features.manage

import android.content.Context
import android.content.Intent
import android.os.Bundle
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

    // The fragment goes into the content frame, whose id stays stable across recreation. Runs
    // only on first creation; after recreation the fragment manager restores the fragment.
    if (saveState == null) {
      supportFragmentManager.beginTransaction()
          .add(android.R.id.content, ManageMyAppsFragment.create(), "ManageMyAppsFragment")
          .commit()
    }
  }
}
