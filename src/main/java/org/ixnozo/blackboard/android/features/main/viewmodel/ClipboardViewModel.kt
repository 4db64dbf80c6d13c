/*
 * Exposes the share token returned for a code as LiveData: requestToken asks MiscFacade for it and
 * posts each non-null value to token.
 */
package org.ixnozo.blackboard.android.features.main.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.MiscFacade
import com.ixravel.logic.http.response.ClipboardToken

class ClipboardViewModel : ViewModel() {

  private val _token = MutableLiveData<ClipboardToken.XiaoTokenBean>()
  val token: LiveData<ClipboardToken.XiaoTokenBean> = _token

  fun requestToken(code: String) {
    MiscFacade.getInstance().fetchShareToken(code).subscribe(object : ValueListener<ClipboardToken.XiaoTokenBean> {

      override fun onComplete() {

      }

      override fun onError(e: Throwable) {

      }

      override fun onValue(value: ClipboardToken.XiaoTokenBean?) {
        handleToken(value)
      }

      private fun handleToken(token: ClipboardToken.XiaoTokenBean?) {
        token?.let {
          // setValue must run on the main thread, and LiveData observers receive only the newest
          // value.
          _token.setValue(it)
        }
      }

    })
  }
}
