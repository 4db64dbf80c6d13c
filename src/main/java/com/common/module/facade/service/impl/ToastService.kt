/*
 * Returns a new ToastBuilder for each context. Unlike the dialog services, it has no route
 * annotation or companion-held instance, and init does nothing.
 */
package com.common.module.facade.service.impl

import android.content.Context
import com.common.module.facade.service.IToastService
import com.common.module.view.toast.ToastBuilder

class ToastService : IToastService {
    override fun init(context: Context?) {
    }

    fun createToast(context: Context): ToastBuilder {
        return ToastBuilder(context)
    }
}
