package com.common.module.view.dialog.adapter

/**
 * The row at position of a single-choice list was pressed.
 */
interface OnSingleItemClickListener {

    fun onSingleItemClick(position: Int)
}
