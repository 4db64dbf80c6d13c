/*
 * An ARouter service at "/common/service/bottomDialog" that hands out a new BottomDialogBuilder
 * for each context. The companion caches one service instance, obtained lazily by navigating to
 * that same route under double-checked locking. peekInstance just reads instance, so it too
 * creates the service on first use.
 */
package com.common.module.facade.service.impl

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.common.module.facade.service.IDialogService
import com.common.module.view.dialog.BottomDialog.BottomDialogBuilder

@Route(path = "/common/service/bottomDialog")
class BottomDialogService : IDialogService<BottomDialogBuilder> {
    /**
     * Nothing to set up; each builder gets its context from createDialog instead.
     */
    override fun init(context: Context?) {
    }

    fun createDialog(context: Context): BottomDialogBuilder {
        return BottomDialogBuilder(context)
    }

    companion object {
        @JvmStatic
        fun peekInstance(): BottomDialogService = instance

        @Volatile
        private var service: BottomDialogService? = null

        @JvmStatic
        val instance: BottomDialogService
            get() {
                if (service == null) {
                    synchronized(BottomDialogService::class.java) {
                        // The second check inside the lock stops two threads that both passed the
                        // first check from navigating twice.
                        if (service == null) {
                            service = ARouter.getInstance()
                                    .build("/common/service/bottomDialog").navigation() as BottomDialogService
                        }
                    }
                }
                return service!!
            }
    }
}
