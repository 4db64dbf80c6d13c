/*
 * Adapts a nullable Action to Task: execute runs the action, or does nothing when it is null.
 */
package org.ixnozo.blackboard.android.features.message.homework.presenter

import com.ixravel.commons.Task
import com.ixravel.core.observable.Action

internal class PublishTask(private val action: Action?) : Task {

    override fun execute() {
        action?.run()
    }
}
