/*
 * Shows R.layout.empty_activity, whose R.id.btn button reports clicks to EventDispatcher, with an
 * XpHookObserver attached to the activity's lifecycle; start opens it from any Context.
 */
package org.ixnozo.blackboard.android.features.main.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.xp.helper.XpHookObserver

class EmptyActivity : BaseActivity() {

  private val lifecycleHelper = XpHookObserver(this, this)

  companion object Companion {
    fun start(context: Context) {
      context.startActivity(
        Intent(context, EmptyActivity::class.java)
      )
    }
  }

  private object TrackingClickListener : View.OnClickListener{
    override fun onClick(v: View?) {
      EventDispatcher.onViewClick(v)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // Registered before super.onCreate, so it is already present when the base class's creation
    // logic and the ON_CREATE event run.
    lifeCycle.addObserver(lifecycleHelper)
    super.onCreate(savedInstanceState)
    this.setContentView(R.layout.empty_activity)
    this.findViewById<Button>(R.id.btn).setOnClickListener(TrackingClickListener)
  }
}
