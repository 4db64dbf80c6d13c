/*
 * An ARouter service at "/common/service/commonDialog" whose createDialog, createBuilder and
 * newDialog each return a new CommonDialogBuilder for the given context. The companion resolves
 * and caches the single service instance through ARouter on first access, guarded by a volatile
 * field and a class-level lock.
 */
package com.common.module.facade.service.impl

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.common.module.facade.service.IDialogService
import com.common.module.view.dialog.CommonDialog.CommonDialogBuilder

@Route(path = "/common/service/commonDialog")
class CommonDialogService : IDialogService<CommonDialogBuilder> {
    override fun init(context: Context?) {
    }

    fun createDialog(context: Context): CommonDialogBuilder {
        return CommonDialogBuilder(context)
    }

    /** Same as createDialog. */
    fun createBuilder(context: Context): CommonDialogBuilder = createDialog(context)

    /** Same as createDialog. */
    fun newDialog(context: Context): CommonDialogBuilder = createDialog(context)

    companion object {
        @JvmStatic
        fun peekInstance(): CommonDialogService = instance

        // Volatile keeps the unlocked null check in instance from seeing a partly published
        // service.
        @Volatile
        private var service: CommonDialogService? = null

        @JvmStatic
        val instance: CommonDialogService
            get() {
                if (service == null) {
                    synchronized(CommonDialogService::class.java) {
                        // This re-check under the lock lets only the first of several racing
                        // callers perform the ARouter navigation.
                        if (service == null) {
                            service = ARouter.getInstance()
                                    .build("/common/service/commonDialog").navigation() as CommonDialogService
                        }
                    }
                }
                // The cast to the non-null service type has already rejected a null navigation
                // result, so service is set here.
                return service!!
            }

    }
}
