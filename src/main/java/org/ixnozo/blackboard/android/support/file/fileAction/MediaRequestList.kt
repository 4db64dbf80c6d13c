/*
 * List of upload requests that skips adding any request equal to one already held, returning
 * false.
 */
package org.ixnozo.blackboard.android.support.file.fileAction

import com.ixravel.logic.http.request.file.MediaFileRequest

internal class MediaRequestList : ArrayList<MediaFileRequest>() {
    override fun add(element: MediaFileRequest): Boolean {
        return if (!this.contains(element)) super.add(element) else false
    }
}
