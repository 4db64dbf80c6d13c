/*
 * Shows a short toast with the unwrapped message of an error delivered to an RxJava error
 * consumer.
 */
package org.ixnozo.blackboard.android.features.xp.weex.module

import android.widget.Toast
import com.common.module.facade.base.ui.BaseActivity
import io.reactivex.functions.Consumer
import org.ixnozo.blackboard.android.utils.ContentUtils

class ErrorToastHandler<T : Any>(private val activity: BaseActivity) : Consumer<T> {
    override fun accept(e: T) {
        // The type parameter is only nominal: any value that is not a Throwable fails this cast
        // with a ClassCastException.
        showError(e as Throwable)
    }

    private fun showError(e: Throwable) {
        Toast.makeText(
            activity, ContentUtils.unwrapThrowable(e).message, Toast.LENGTH_SHORT
        ).show()
    }
}
