package com.common.module.view.dialog

/**
 * A button of a WheelDialog was pressed; positions holds the selected item of each wheel.
 */
interface WheelDialogListener {

    fun onSelected(dialog: WheelDialog, positions: ArrayList<Int>)
}
