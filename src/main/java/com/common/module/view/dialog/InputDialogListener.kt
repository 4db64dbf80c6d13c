package com.common.module.view.dialog

/**
 * A button of an InputDialog was pressed; input is the text typed.
 */
fun interface InputDialogListener {

    fun onInput(dialog: InputDialog, input: String)
}
