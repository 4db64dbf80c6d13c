package com.common.module.view.dialog.module

import java.io.Serializable

/**
 * A titled group of selectable items; Serializable so it can be passed in a Bundle.
 */
class GridItemBean(
    var groupTitle: String,
    var itemChildList: List<ItemBean>
) : Serializable {

}
