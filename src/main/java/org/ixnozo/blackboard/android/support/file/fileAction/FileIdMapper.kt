/*
 * Maps a FileDescriber to its id; the fragment uses it to turn a file list into the id list of a
 * move request.
 */
package org.ixnozo.blackboard.android.support.file.fileAction

import com.ixravel.logic.model.media.FileDescriber
import org.ixnozo.blackboard.android.callback.Transformer

internal object FileIdMapper : Transformer<FileDescriber, String> {
    override fun transform(t: FileDescriber): String = t.id
}
