package com.common.module.view.dialog

import com.common.module.view.dialog.module.ItemBean

/**
 * An item of a SingleSelectDialog was picked.
 */
interface SingleSelectListener {

    fun onItemSelected(item: ItemBean?)
}
