/*
 * Serializable group that pairs a title with its list of items.
 */
package com.common.module.view.dialog.module

import java.io.Serializable

open class GridItemBean(
    open var groupTitle: String,
    open var itemChildList: List<ItemBean>
) : Serializable {

}
