package org.ixnozo.blackboard.android.support.media.selector.entity

import java.io.Serializable

/**
 * A picture or video on the device as the media picker lists it: its path, MIME type
 * ([pictureType], e.g. "video/mp4") and type key ([mimeType], see MediaTypeUtils), size in bytes,
 * pixel size, length (ms) and thumbnail.
 */
class LocalMedia : Serializable {
    var path: String = ""
    var pictureType: String? = null
    var mimeType: Int = 0
    var thumbnail: String? = null
    var width: Int = 0
    var height: Int = 0
    var size: Long = 0
    var duration: Long = 0
    /** Whether the picture goes out compressed (the picker's original box unchecked). */
    var isCompressed: Boolean = false
}
