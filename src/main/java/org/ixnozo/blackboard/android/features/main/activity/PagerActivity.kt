/*
 * A base screen with a title bar and a LoadingLayout, into which subclasses' content layouts are
 * inflated. onCreate sets R.layout.activity_pager through super.setContentView, wires the back
 * button to finish and reload to finishRefresh, and sets status 4. It then mirrors every state
 * posted to the LoadStateObserver's stateLiveData onto the LoadingLayout. The overridden
 * setContentView adds later layouts into fl_container instead of replacing the screen.
 */
package org.ixnozo.blackboard.android.features.main.activity

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.view.LoadingLayout
import com.ixravel.core.function.Consumer
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.observer.LoadStateObserver
import org.ixnozo.blackboard.android.ui.widget.TitleView

open class PagerActivity<T> : BaseActivity() {

  val titleView get() = findViewById<TitleView>(R.id.titleView)

  private val valueHolder = LoadStateObserver<T>()

  fun showEmpty2(): LoadStateObserver<T> {
    return valueHolder
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // super is needed here, because the override below looks up fl_container, which does not exist
    // before this layout is set.
    super.setContentView(R.layout.activity_pager)
    findViewById<TitleView>(R.id.titleView).showBackBtn().setBackBtnOnClick(object : Consumer<View> {
      override fun accept(t: View?) {
        finish()
      }
    })
    findViewById<LoadingLayout>(R.id.loadingLayout).setOnReloadListener(object : LoadingLayout.OnReloadListener{
      override fun onReload(view: View?) {
        finishRefresh()
      }
    })
    showLoadingStatus(4)
    valueHolder.stateLiveData.observe(this, Observer{
      // Null states are ignored and leave the current status unchanged.
      it?.let {
        showLoadingStatus(it)
      }
    })
  }

  fun setTitle(text: String) {
    findViewById<TitleView>(R.id.titleView).setTitleText(text)
  }


  open fun finishRefresh() {
    showLoadingStatus(4)
  }


  private fun showLoadingStatus(status: Int) {
    val ll = this@PagerActivity.findViewById<LoadingLayout>(R.id.loadingLayout)
    ll.setStatus(status)
  }

  protected fun setLoading(loading: Boolean) {
    val ll = this@PagerActivity.findViewById<LoadingLayout>(R.id.loadingLayout)
    // Maps true to the same status 4 set in onCreate and false to 0.
    ll.setStatus(if (loading) 4 else 0)
  }


  final override fun onPrepareData(savedInstanceState: Bundle?) {
    super.onPrepareData(savedInstanceState)
  }

  override fun setContentView(layoutResId: Int) {
    val view = layoutInflater.inflate(layoutResId, findViewById<FrameLayout>(R.id.fl_container), false)
    findViewById<FrameLayout>(R.id.fl_container).addView(view)
  }
}
