/*
 * Declares the callback through which the folder popup reports a picked folder's name and media.
 */
package org.ixnozo.blackboard.android.support.media.selector.adapter

import org.ixnozo.blackboard.android.support.media.selector.entity.LocalMedia

/** What the picker's folder list reports. */
interface MediaSelectionEvents {

    interface MediaSelectListener {
        fun onFolderChanged(folderName: String, images: List<LocalMedia>)
    }
}
