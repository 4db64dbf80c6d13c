package com.common.module.view.dialog

import com.common.module.view.dialog.module.ItemBean

/**
 * An item of a GridSelectionDialog was picked; text is the title of its group.
 */
interface OnConfirmListener {

    fun onConfirm(item: ItemBean?, text: String?)
}
