/*
 * An ARouter service at "/common/service/inputDialog" that returns a new InputDialogBuilder per
 * context. The companion fetches one service instance from ARouter on first access and caches it
 * in a volatile field, locking on the class only while it is still null.
 */
package com.common.module.facade.service.impl

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.common.module.facade.service.IDialogService
import com.common.module.view.dialog.InputDialog.InputDialogBuilder

@Route(path = "/common/service/inputDialog")
class InputDialogService : IDialogService<InputDialogBuilder> {
    override fun init(context: Context?) {
    }

    fun createDialog(context: Context): InputDialogBuilder {
        return InputDialogBuilder(context)
    }

    companion object {
        @JvmStatic
        fun peekInstance(): InputDialogService = instance

        /**
         * Volatile makes a value written under the lock visible to the unlocked read in instance.
         */
        @Volatile
        private var service: InputDialogService? = null

        @JvmStatic
        val instance: InputDialogService
            get() {
                if (service == null) {
                    synchronized(InputDialogService::class.java) {
                        // The inner check ensures that only one thread navigates, even when
                        // several reach the lock together.
                        if (service == null) {
                            service = ARouter.getInstance()
                                    .build("/common/service/inputDialog").navigation() as InputDialogService
                        }
                    }
                }
                return service!!
            }

    }
}
