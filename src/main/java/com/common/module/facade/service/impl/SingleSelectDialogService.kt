/*
 * An ARouter service at "/common/service/singleDialog" that creates a new
 * SingleSelectDialogBuilder for each context. Its companion lazily resolves and caches one service
 * instance through ARouter with double-checked locking, and both peekInstance and instance are
 * static for Java callers.
 */
package com.common.module.facade.service.impl

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.common.module.facade.service.IDialogService
import com.common.module.view.dialog.SingleSelectDialog.SingleSelectDialogBuilder

@Route(path = "/common/service/singleDialog")
class SingleSelectDialogService : IDialogService<SingleSelectDialogBuilder> {
    /**
     * Empty: the builder needs only the context passed to createDialog.
     */
    override fun init(context: Context?) {
    }

    fun createDialog(context: Context): SingleSelectDialogBuilder {
        return SingleSelectDialogBuilder(context)
    }

    companion object {
        @JvmStatic
        fun peekInstance(): SingleSelectDialogService = instance

        /**
         * Volatile so a non-null value read outside the lock refers to a fully initialised
         * service.
         */
        @Volatile
        private var service: SingleSelectDialogService? = null

        @JvmStatic
        val instance: SingleSelectDialogService
            get() {
                if (service == null) {
                    synchronized(SingleSelectDialogService::class.java) {
                        // Re-checked inside the lock so that two threads racing past the first
                        // check navigate only once.
                        if (service == null) {
                            service = ARouter.getInstance()
                                    .build("/common/service/singleDialog").navigation() as SingleSelectDialogService
                        }
                    }
                }
                return service!!
            }

    }
}
