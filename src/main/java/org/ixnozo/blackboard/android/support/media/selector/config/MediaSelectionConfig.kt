package org.ixnozo.blackboard.android.support.media.selector.config

import java.io.Serializable

/**
 * What MediaSelector hands to the picker screen. Type keys as in MediaTypeUtils; the limits are
 * per type key, 0 standing for every type together.
 */
class MediaSelectionConfig : Serializable {
    var sessionKey: Int = -1
    var mimeType: Int = MediaTypeUtils.allMediaType()
    var isEnableDirectory: Boolean = false
    var isEnableSmallBag: Boolean = false
    var isMultiFormat: Boolean = true
    var showOriginal: Boolean = false
    var originalEnabled: Boolean = true
    var showCamera: Boolean = false
    var singleSelect: Boolean = false
    var preview: Boolean = false
    var spanCount: Int = 4
    val maxSelectNums: HashMap<Int, Int> = HashMap()
    val minSelectNums: HashMap<Int, Int> = HashMap()
    /** Only the folder of this name is listed; null lists every folder. */
    var folderFilter: String? = null
    var loaderId: Int = 0
}
