/*
 * An ARouter service at "/common/service/gridDialog" that builds a new
 * GridSelectionDialog.GridDialogBuilder per context. The companion lazily resolves one service
 * instance through ARouter navigation with double-checked locking, and peekInstance returns that
 * same instance.
 */
package com.common.module.facade.service.impl

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.common.module.facade.service.IDialogService
import com.common.module.view.dialog.GridSelectionDialog

@Route(path = "/common/service/gridDialog")
class GridSelectDialogService : IDialogService<GridSelectionDialog.GridDialogBuilder> {
    override fun init(context: Context?) {
    }

    fun createDialog(context: Context): GridSelectionDialog.GridDialogBuilder {
        return GridSelectionDialog.GridDialogBuilder(context)
    }

    companion object {
        @JvmStatic
        fun peekInstance(): GridSelectDialogService = instance

        /**
         * Volatile so the first, unlocked check sees either null or a fully constructed service.
         */
        @Volatile
        private var service: GridSelectDialogService? = null

        val instance: GridSelectDialogService
            get() {
                if (service == null) {
                    synchronized(GridSelectDialogService::class.java) {
                        // Checked again under the lock because another thread may have finished
                        // navigation while this one waited.
                        if (service == null) {
                            service = ARouter.getInstance()
                                    .build("/common/service/gridDialog").navigation() as GridSelectDialogService
                        }
                    }
                }
                return service!!
            }

    }
}
