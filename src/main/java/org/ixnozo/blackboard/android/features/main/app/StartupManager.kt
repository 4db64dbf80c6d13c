/*
 * Each loadScreenInfo call fetches start-up screen info and applies it: the tip image and web URLs
 * are stored in AppPreferences, and the response's path is opened through RouterHelper. Every
 * subscription is held by a PresenterHolder on the single shared instance, and cancel releases
 * them.
 */
package org.ixnozo.blackboard.android.features.main.app

import com.common.module.a.PresenterHolder
import com.google.common.base.Strings
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.MiscFacade
import com.ixravel.logic.http.response.StartUpScreenInfoResponse
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.support.arouter.RouterHelper
import org.ixnozo.blackboard.android.utils.AppPreferences

class StartupManager private constructor() {

  private val loader = PresenterHolder()

  companion object {
    // obtain returns this same object, exposed to Java callers as a static method.
    val instance = StartupManager()

    @JvmStatic
    fun obtain(): StartupManager {
      return instance
    }
  }

  fun loadScreenInfo() {
    loader.addPresenters(MiscFacade.getInstance().fetchStartUpScreenInfo().subscribe(StartupCallback()))
  }

  fun cancel() {
    this.loader.release()
  }

  private class StartupCallback : ValueListener.Base<StartUpScreenInfoResponse>() {

    override fun onValue(info: StartUpScreenInfoResponse?) {
      applyResponse(info)
    }

    private fun applyResponse(resp: StartUpScreenInfoResponse?) {
      resp?.let {
        // Null fields are stored as empty strings via Strings.nullToEmpty; a null response changes
        // nothing.
        AppPreferences.getInstance(MainApplication.getAppInstance()).setTipsImageUrl(Strings.nullToEmpty(it.tipUrl))
        AppPreferences.getInstance(MainApplication.getAppInstance()).setTipsWebUrl(Strings.nullToEmpty(it.redirectUrl))
        RouterHelper.open(MainApplication.getAppInstance(), it.path, it.widthRatio)
      }
    }
  }

}
