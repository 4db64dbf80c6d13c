/*
 * Dialog button handler that removes the adapter row at a position fixed when the dialog was
 * built, then closes the dialog.
 */
package org.ixnozo.blackboard.android.features.classroom.activity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener

class ConfirmDeleteListener(private val adapter: BaseQuickAdapter<*, *>, private val position: Int) : DialogClickListener {

    override fun onClick(dialog: CommonDialog) {
        adapter.remove(position)
        dialog.dismissDialog()
    }
}
