/*
 * Source that starts uploading the comment request on each subscribe and delivers the Boolean
 * result through UploadResultCallback. The upload's future is queued on the lifetime as a cancel
 * task, so ending the lifetime can cancel it.
 */
package org.ixnozo.blackboard.android.support.imageEdit.homework

import com.ixravel.core.network.MessageContentUploader
import com.ixravel.core.observable.Source
import com.ixravel.core.observable.Subscriber
import com.ixravel.core.observable.TaskQueue
import com.ixravel.logic.http.request.message.CommentRequest

internal class UploadOnSubscribe(private val request: CommentRequest)
    : Source<Boolean> {

    override fun subscribe(subscriber: Subscriber<Boolean>, lifeTime: TaskQueue) {
        val future = MessageContentUploader().upload(request,
                UploadResultCallback(lifeTime, subscriber))
        lifeTime.add(CancelFutureTask(future))
    }
}
