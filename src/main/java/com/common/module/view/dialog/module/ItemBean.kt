/*
 * Serializable selectable entry: a name plus a checked flag that defaults to false.
 */
package com.common.module.view.dialog.module

import java.io.Serializable

open class ItemBean(open var name: String, open var isChecked: Boolean = false) : Serializable {
}
