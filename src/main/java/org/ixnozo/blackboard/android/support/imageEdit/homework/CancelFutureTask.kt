/*
 * Task that cancels the wrapped future when executed. UploadOnSubscribe queues it on a
 * subscription lifetime.
 */
package org.ixnozo.blackboard.android.support.imageEdit.homework

import com.ixravel.commons.Task
import com.ixravel.core.network.CancellableFuture

internal class CancelFutureTask(private val future: CancellableFuture) : Task {
    override fun execute() {
        future.cancel()
    }
}
