package com.common.module.view.dialog.module

import java.io.Serializable

/**
 * A selectable item; isChecked defaults to false.
 */
class ItemBean(var name: String, var isChecked: Boolean = false) : Serializable {
}
