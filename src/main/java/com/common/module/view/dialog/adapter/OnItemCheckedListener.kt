package com.common.module.view.dialog.adapter

/**
 * The row at position of a multi-level list was checked.
 */
interface OnItemCheckedListener {

    fun onItemChecked(position: Int)
}
