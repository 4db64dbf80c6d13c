package org.ixnozo.blackboard.android.features.xp.helper

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import com.common.module.facade.base.ui.ActivityStack
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.a.ForegroundTracker
import com.common.module.secureprefs.loader.SecureLoader
import com.common.module.secureprefs.loader.SecureOptions
import com.ixravel.CommonUtils
import com.ixravel.commons.Callback
import com.ixravel.commons.Logger2
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.Action
import com.ixravel.core.observable.ValueListener
import com.ixravel.coremedia.core.Starter
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.facade.MiscFacade
import com.ixravel.logic.model.XpVersionInfo
import org.ixnozo.blackboard.android.features.main.activity.MainActivity
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.NativeRouterUtils

object XpForegroundHandler {
    /**
     * Last clipboard text handled; identical text is ignored, so a link is offered once until the
     * text changes.
     */
    private var lastText: String? = null
    private var cancelAction: Action? = null
    /**
     * Holds at most one parked popup; a newer one replaces it.
     */
    private var pending: PendingPopup? = null
    /**
     * Set from the dialog helper's callback; while true, new popups are skipped rather than
     * parked.
     */
    private var dialogShowing = false

    fun register() {
        ForegroundTracker.getInstance().addForegroundCallback(object : ForegroundTracker.ForegroundCallback {
            override fun onForeground() {
                // Reads the clipboard 500 ms after returning; empty text does nothing.
                ContentUtils.postDelayed2({
                    val clip = ContentUtils.getClipboardText()
                    if (StringUtils.isNotEmpty(clip)) {
                        onTextChanged(clip.toString())
                    }
                }, 500L)
            }

            override fun onBackground() {
                val last = lastText
                if (StringUtils.isNotEmpty(last)) {
                    // Only xp links are cleared, so other clipboard content stays; lastText is not
                    // reset, so copying the same link again is still seen as no change.
                    val params = CommonUtils.getParamsAfterPrefix(last!!, "xp://")
                    if (StringUtils.isNotEmpty(params)) {
                        // Clear the xp link so it is not picked up again on the next return to foreground
                        val clipboard = Starter.getContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                        clipboard?.setPrimaryClip(ClipData.newPlainText(null, null))
                    }
                }
            }
        })

        ForegroundTracker.getInstance().addActivityCallback(object : ForegroundTracker.SimpleActivityCallback() {
            override fun onCreated(activity: Activity?, savedInstanceState: Bundle?) {
                // pending is cleared before showing, so a parked popup is used at most once.
                if (activity?.javaClass == MainActivity::class.java) {
                    SecureLoader.forActivity(activity).onLoaded({
                        val pending = this@XpForegroundHandler.pending
                        this@XpForegroundHandler.pending = null
                        if (pending != null) {
                            showAfterForeground(pending.xpVersionInfo, pending.text)
                        }
                    }).start(SecureOptions().withDefaults().build())
                }
            }
        })
    }

    /**
     * The returned Action cancels whichever fetch is current when it runs, not necessarily the one
     * this call started.
     */
    fun onTextChanged(text: String): Action {
        if (lastText != text) {
            Logger2.logInfo("become foreground text changed " + text)
            lastText = text
            val currentAction = cancelAction
            if (currentAction != null) {
                // Cancelling the previous fetch keeps its result from popping up for outdated
                // text.
                currentAction.run()
            }
            val params = CommonUtils.getParamsAfterPrefix(text, "xp://")
            if (StringUtils.isNotEmpty(params)) {
                val newAction = MiscFacade.getInstance().fetchXpVersionInfo(params!!, CommonUtils.extractParamsPart(text))
                cancelAction = newAction.addListener(object : ValueListener.ValueListenerBase<XpVersionInfo>() {
                    override fun onValue(value: XpVersionInfo?) {
                        val xpVersionInfo = value as XpVersionInfo
                        // Checked again because the result may arrive after the clipboard has
                        // moved on.
                        if (StringUtils.equalsNullSafe(lastText, text)) {
                            Logger2.logInfo("become foreground prepare to pop")
                            // Without a live MainActivity the popup waits in pending until one is
                            // created.
                            if (ActivityStack.getInstance().isActivityAlive(MainActivity::class.java)) {
                                showAfterForeground(xpVersionInfo, text)
                            } else {
                                pending = PendingPopup(text, xpVersionInfo)
                            }
                        }
                    }
                })
            }
        }
        return Action {
            val a = cancelAction
            if (a != null) {
                a.run()
            }
        }
    }

    /**
     * While a dialog is open the new link is dropped, not parked.
     */
    private fun showAfterForeground(xpVersionInfo: XpVersionInfo, text: String) {
        if (dialogShowing) {
            return
        }
        val tracker = ForegroundTracker.getInstance()
        if (tracker.isForeground()) {
            // The dialog goes on whatever activity is on top after 500 ms; if there is none,
            // nothing is shown or parked.
            ContentUtils.postDelayed2({
                val activity = BaseActivity.getTopActivity()
                if (activity != null) {
                    showPopup(activity, xpVersionInfo, text)
                }
            }, 500L)
        } else {
            // Parked popups are only picked up when a MainActivity is created, not on a plain
            // return to the foreground.
            pending = PendingPopup(text, xpVersionInfo)
        }
    }

    private fun showPopup(activity: BaseActivity, xpVersionInfo: XpVersionInfo, text: String) {
        // Clicking opens the page at scale 1; routing exceptions are logged, not rethrown.
        XpVersionDialogHelper.showVersionDialog(activity, xpVersionInfo, Callback<Boolean> { result -> dialogShowing = result }, View.OnClickListener { view ->
            EventDispatcher.onViewClick(view)
            try {
                NativeRouterUtils.openXpVersionScaled(activity, xpVersionInfo.appId, xpVersionInfo, text, 1f)
            } catch (e: Exception) {
                Logger2.logStackTrace(e)
            }
        })
    }

    private data class PendingPopup(val text: String, val xpVersionInfo: XpVersionInfo)
}
