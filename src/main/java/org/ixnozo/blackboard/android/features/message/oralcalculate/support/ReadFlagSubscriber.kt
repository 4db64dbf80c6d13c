/*
 * Emits the stored isOralTopicPreviewFirstEnterAgain flag, then sets it to false, so only the
 * first subscription after it is set sees true. showHintPopup relies on this to show once.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.support

import com.ixravel.core.observable.Source
import com.ixravel.core.observable.Subscriber
import com.ixravel.core.observable.TaskQueue
import org.ixnozo.blackboard.android.utils.AppPreferences

/**
 * 读取首次进入的标示位并将其清除
 */
internal object ReadFlagSubscriber : Source<Boolean> {
    override fun subscribe(subscriber: Subscriber<Boolean>, q: TaskQueue) {
        subscriber.onNext(AppPreferences.getInstance().isOralTopicPreviewFirstEnterAgain)
        AppPreferences.getInstance().isOralTopicPreviewFirstEnterAgain = false
    }
}
