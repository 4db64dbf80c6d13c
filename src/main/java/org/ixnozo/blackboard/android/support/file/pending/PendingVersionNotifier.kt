/*
 * Shows a version-too-low dialog for a version string that may arrive while the app is in the
 * background. Versions come from MiscFacade's toast-message observable or from direct calls and
 * are kept in pendingVersion. A dialog task is posted only while the app is in the foreground, and
 * a foreground callback retries once the app returns. The flags are process-wide state that keep
 * listeners from being registered twice and allow at most one queued task.
 */
package org.ixnozo.blackboard.android.support.file.pending

import com.common.module.facade.base.ui.BaseActivity
import com.common.module.a.ForegroundTracker
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.MiscFacade
import org.ixnozo.blackboard.android.ui.dialog.VersionTooLowDialog
import org.ixnozo.blackboard.android.utils.ContentUtils

object PendingVersionNotifier {

    private var initialized = false
    private var dialogScheduled = false
    private var versionListenerAdded = false

    private var pendingVersion: String? = null

    fun scheduleVersion(version: String?) {
        initialize()

        // A later call overwrites a version that has not been shown yet, so a queued task shows
        // the latest one; a null or empty value leaves nothing pending.
        pendingVersion = version
        // The dialog is only shown while the app is in the foreground
        if (hasPending() && !dialogScheduled) {
            if (ForegroundTracker.getInstance().isForeground()) {
                dialogScheduled = true
                // The task runs after 500 ms, and dialogScheduled blocks further posts until it
                // has run.
                ContentUtils.postDelayed2(ShowDialogTask, 500L)
            }
        }
    }

    private object ShowDialogTask : Runnable {
        override fun run() {
            val activity = BaseActivity.getTopActivity()
            if (activity != null && pendingVersion != null) {
                try {
                    // If showing the dialog throws, clear is skipped, so the version stays pending
                    // and the next foreground event tries again.
                    VersionTooLowDialog(activity).showMessage(pendingVersion!!)
                    clear()
                } catch (ignore: Exception) {
                }

            }
            // This is reset even when no activity was on top, which leaves the version pending for
            // the foreground callback.
            dialogScheduled = false
        }
    }

    private fun hasPending(): Boolean {
        return StringUtils.isNotEmpty(pendingVersion)
    }

    private fun initialize() {
        if (!initialized) {
            initialized = true
            ForegroundTracker.getInstance().addForegroundCallback(foregroundCallback)
        }
        if (!versionListenerAdded) {
            versionListenerAdded = true
            MiscFacade.getInstance()
                    .observeToastMessage()
                    .addListener(VersionListener())
        }
    }

    private fun clear() {
        // Resetting initialized means the next scheduleVersion registers the callback again; the
        // VersionListener stays registered.
        initialized = false
        pendingVersion = null
        ForegroundTracker.getInstance().removeForegroundCallback(foregroundCallback)
    }

    private val foregroundCallback = object : ForegroundTracker.ForegroundCallback {
        override fun onForeground() {
            if (hasPending()) {
                scheduleVersion(pendingVersion)
            }
        }

        override fun onBackground() {
        }
    }

    class VersionListener : ValueListener.ValueListenerBase<String>() {
        override fun onValue(value: String?) {
            scheduleVersion(value as String)
        }

    }
}
