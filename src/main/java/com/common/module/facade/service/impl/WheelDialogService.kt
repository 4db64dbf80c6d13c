/*
 * An ARouter service at "/common/service/wheelDialog" that returns a new WheelDialogBuilder per
 * context. The companion lazily resolves one service instance through ARouter under a lock and
 * caches it in a volatile field, and peekInstance returns that instance.
 */
package com.common.module.facade.service.impl

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.common.module.facade.service.IDialogService
import com.common.module.view.dialog.WheelDialog.WheelDialogBuilder

@Route(path = "/common/service/wheelDialog")
class WheelDialogService : IDialogService<WheelDialogBuilder> {
    override fun init(context: Context?) {
    }

    fun createDialog(context: Context): WheelDialogBuilder {
        return WheelDialogBuilder(context)
    }

    companion object {
        @JvmStatic
        fun peekInstance(): WheelDialogService = instance

        /**
         * Volatile so the unlocked first check never sees a partly constructed service.
         */
        @Volatile
        private var service: WheelDialogService? = null

        val instance: WheelDialogService
            get() {
                if (service == null) {
                    synchronized(CommonDialogService::class.java) {
                        // Checked again under the lock so that a thread that waited does not
                        // navigate a second time.
                        if (service == null) {
                            service = ARouter.getInstance()
                                    .build("/common/service/wheelDialog").navigation() as WheelDialogService
                        }
                    }
                }
                return service!!
            }

    }
}
