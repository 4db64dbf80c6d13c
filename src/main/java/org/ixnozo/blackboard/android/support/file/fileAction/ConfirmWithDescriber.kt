/*
 * Holds one confirmed upload: local path or remote describer, the typed text and sort.
 */
package org.ixnozo.blackboard.android.support.file.fileAction

import com.ixravel.logic.model.media.FileDescriber

data class ConfirmWithDescriber(val path: String?, val describe: FileDescriber?,
                                val content: String?, val sort: Int)
