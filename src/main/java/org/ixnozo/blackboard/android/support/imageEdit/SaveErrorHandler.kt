/*
 * Handles a failed bitmap save by showing a save-failed toast, without rethrowing or closing
 * anything.
 */
package org.ixnozo.blackboard.android.support.imageEdit

import com.common.module.view.ToastHelper

import io.reactivex.functions.Consumer

import org.ixnozo.blackboard.android.R

internal object SaveErrorHandler : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            ToastHelper.show(R.string.save_failed)
        }
    }
