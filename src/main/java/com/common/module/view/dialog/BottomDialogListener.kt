package com.common.module.view.dialog

/**
 * An item of a BottomDialog was pressed.
 */
fun interface BottomDialogListener {

    fun onClick(dialog: BottomDialog)
}
