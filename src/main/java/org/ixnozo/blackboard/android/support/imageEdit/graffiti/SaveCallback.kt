package org.ixnozo.blackboard.android.support.imageEdit.graffiti

/** The outcome of saving an edited image: its local path, or the error (null when refused). */
interface SaveCallback {
    fun onSaved(localPath: String)

    fun onError(e: Throwable?)
}
