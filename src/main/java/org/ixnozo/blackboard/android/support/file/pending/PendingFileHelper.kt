package org.ixnozo.blackboard.android.support.file.pending

import org.ixnozo.blackboard.android.features.MainApplication
import java.io.File

/**
 * Files left pending in the app's cache folder "pending" by an earlier run; the main screen's
 * startup task clears them once its setup has finished.
 */
class PendingFileHelper {

    fun clearPending() {
        File(MainApplication.gContext.cacheDir, "pending").listFiles()?.forEach { it.deleteRecursively() }
    }

    companion object {
        @JvmStatic
        val instance = PendingFileHelper()
    }
}
