/*
 * Pairs a file describer with a parent id string that may be null.
 */
package org.ixnozo.blackboard.android.support.file.fileAction

import com.ixravel.logic.model.media.FileDescriber

data class FileDescribeWithParentId(val parentId: String?, val describe: FileDescriber)
