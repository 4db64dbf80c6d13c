/*
 * Declares an IDialogService over Any with an empty init and an empty companion object; it has no
 * route or builder factory.
 */
package com.common.module.facade.service.impl

import android.content.Context
import com.common.module.facade.service.IDialogService

class MultiSelectDialogService : IDialogService<Any> {
    override fun init(context: Context?) {
    }

    companion object
}
