package org.ixnozo.blackboard.android.support.media.selector.entity

import java.io.Serializable

/** One folder of the media picker: its name and media; checked while it is the one shown. */
class LocalMediaFolder(val name: String) : Serializable {
    var images: MutableList<LocalMedia>? = ArrayList()
    var isChecked: Boolean = false
}
