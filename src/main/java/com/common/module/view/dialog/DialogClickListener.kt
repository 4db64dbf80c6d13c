package com.common.module.view.dialog

/**
 * A button of a CommonDialog was pressed.
 */
fun interface DialogClickListener {

    fun onClick(dialog: CommonDialog)
}
